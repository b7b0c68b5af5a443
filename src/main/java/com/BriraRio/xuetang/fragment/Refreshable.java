/*
 * Declares one no-argument, void refresh method for implementing types to supply.
 */
package com.BriraRio.xuetang.fragment;

public interface Refreshable {
    public void refresh();
}
