package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.book.neuapps.API.common.Dummy;

import java.lang.ref.WeakReference;

/**
 * Feeds accelerometer readings into DeviceStateInfo's x/y/z axis values.
 */
public class AccelerometerInfo implements SensorEventListener {
    private final WeakReference<DeviceStateInfo> mOwner;
    private SensorManager mSensorManager;

    public AccelerometerInfo(WeakReference<DeviceStateInfo> owner) {
        mOwner = owner;
    }

    public void enable() {
        mSensorManager = (SensorManager) Dummy.context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        DeviceStateInfo owner = mOwner.get();
        if (owner == null) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            return;
        }
        owner.setAxis(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
