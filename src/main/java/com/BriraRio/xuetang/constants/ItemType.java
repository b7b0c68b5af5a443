package com.BriraRio.xuetang.constants;

/**
 * Three integer item type codes, numbered one to three.
 */
public class ItemType {
    public final static int typeOne = 1;
    public final static int typeTwo = 2;
    public final static int typeThree = 3;
}
