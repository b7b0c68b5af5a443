package com.BriraRio.data;

/**
 * 消费记录.
 */
public class BillModel {
    public String goods_name;
    public String goods_price;
    public String transaction_time;
}
