package com.book.neuapps.API.Widget.Device;

/**
 * JIL Widget.Device.AccountInfo: the phone user's account as shown to a widget.
 */
public class AccountInfo {
    public String phoneUserUniqueId;
    public String phoneMSISDN;
    public String phoneOperatorName;
    public String userSubscriptionType;
    public double userAccountBalance;
}
