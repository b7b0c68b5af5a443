/*
 * Logs a message tagged with the file name and line number of the calling code, found by scanning
 * the current thread's stack trace.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import com.book.utils.Logger;

public class SlsLog {
	public static void info1(String logString) {
		final Thread current;
		final StackTraceElement[] stack;
		boolean needNext = false;

		current = Thread.currentThread();
		stack = current.getStackTrace();
		// Skips frames until the first one whose class name starts with SlsLog's name, then logs
		// using the very next frame, which is the caller; if no such frame is found, nothing is
		// logged.
		for (int i = 0; i < stack.length; i++) {
			if (needNext) {
					Logger.info("SlsLog", "SL:" + logString + ".at (" + stack[i].getFileName() + ":" + stack[i].getLineNumber() + ")");
				break;
			} else {
				if (stack[i].getClassName().startsWith(SlsLog.class.getName())) {
					needNext = true;
					continue;
				}
			}
		}
	}

	public static void err(String logString) {
		final Thread current;
		final StackTraceElement[] stack;
		boolean needNext = false;

		current = Thread.currentThread();
		stack = current.getStackTrace();
		// Same scan as info1, logged at error level.
		for (int i = 0; i < stack.length; i++) {
			if (needNext) {
					Logger.error("SlsLog", "SL:" + logString + ".at (" + stack[i].getFileName() + ":" + stack[i].getLineNumber() + ")");
				break;
			} else {
				if (stack[i].getClassName().startsWith(SlsLog.class.getName())) {
					needNext = true;
					continue;
				}
			}
		}
	}
}
