/*
 * Rank id and name, read-only; the id stays -1 when no value is supplied.
 */
package com.BriraRio.data;

/**
 * 用户等级
 */
public class UserRank {

    private int id = -1;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
