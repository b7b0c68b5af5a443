package com.BriraRio.data;

/**
 * 余额.
 */
public class BalanceModel extends BaseModel {
    public String balance;
}
