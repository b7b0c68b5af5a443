package com.book.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用内事件总线的持有者
 */
public class BusHolder {

    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }

    public static class Bus {
        private final Set<Object> subscribers = Collections.synchronizedSet(new HashSet<Object>());

        public void unregister(Object subscriber) {
            subscribers.remove(subscriber);
        }
    }
}
