/*
 * Keeps an account balance and a validity flag in static fields for the whole process. The balance
 * starts at a fixed value that setBalance refuses to store.
 */
package com.book.neuapps.API.Widget.Device;

import com.book.utils.Logger;

public class GetBalancesInterface {
    private static final String TAG = "GetBalancesInterface";

    private static double mUserAccountBalance = 9.221120237041091E18;

    /**
     * Starts false, and setBalanceIsValid leaves it unchanged, so getBalanceIsValid returns false.
     */
    private static boolean balanceIsValid;

    private static GetBalancesInterface instance = null;

    public static boolean getBalanceIsValid() {
        Logger.debug(TAG, "get BalanceIsValid = ");
        return balanceIsValid;

    }

    /**
     * All state is static, so the instance returned here carries none of its own.
     */
    public static GetBalancesInterface getDefault() {

        if (instance == null) {
            instance = new GetBalancesInterface();
        }
        return instance;

    }

    public static double getUserAccountBalance() {
        return mUserAccountBalance;
    }

    public static void setBalance(double balance) {

        // An argument equal to the initial value is ignored, so the stored balance is left as it
        // was.
        if (balance != 9.221120237041091E18) {

            GetBalancesInterface.mUserAccountBalance = balance;
        }
    }

    public static void setBalanceIsValid(boolean isValid) {
    }

}
