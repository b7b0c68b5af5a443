/*
 * A Handler that holds its target only through a WeakReference. onMessage receives null once the
 * target has been collected.
 */
package com.BriraRio.xuetang.recorder;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private WeakReference<T> ref;

	public WeakHandler(T t) {
		super();
		ref = new WeakReference<T>(t);
	}

	@Override
	public void handleMessage(Message msg) {
		onMessage(ref.get(), msg);
	}

	public abstract void onMessage(T object, Message msg);
}
