package com.BriraRio;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import storeserver.StoreServer;

/** A test class that runs against the store stand-in: started before its tests, stopped after them. */
public abstract class StoreTest {
    protected static StoreServer server;

    @BeforeClass
    public static void startStore() throws Exception {
        server = StartSupport.startStore();
    }

    @AfterClass
    public static void stopStore() {
        server.stop();
    }
}
