/*
 * A task for ThreadPool.execute; action may throw any Throwable.
 */
package com.app.neuapps.nems.widgetmanager.thread;

public interface IThreadHandler {
    public void action() throws Throwable;
}
