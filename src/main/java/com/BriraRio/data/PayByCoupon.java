/*
 * Response carrying a credits value as text, readable and settable.
 */
package com.BriraRio.data;

public class PayByCoupon extends BaseModel {

    private String credits;

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }
}
