/*
 * Turns accelerometer and magnetometer readings into a heading sent through the RxBinder provider.
 * resume registers for both sensors once. Each reading is stored, and once one of each type has
 * arrived, every further reading rebuilds the rotation matrix and sends a new value. destroy
 * unregisters and forgets both readings.
 */
package com.pelvivio.endurance.spectatorapp.features.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvivio.endurance.spectatorapp.features.RxBinder;

/**
 * Device heading from the accelerometer and the magnetic field sensor. The value sent is the
 * rotation that turns the north-up dial to the way the device faces: 360 minus the azimuth, in
 * degrees 0..360, which Poi.computeAngle adds to a point's bearing (0 = straight ahead).
 */
public class CompassProvider extends RxBinder.Provider<Float> implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    /**
     * Both must be true before a heading is computed; destroy clears them so a restart waits for
     * fresh readings of each type.
     */
    private boolean mHasGravity;
    private boolean mHasGeomagnetic;
    /**
     * Prevents registering twice when resume is called again.
     */
    private boolean mListening;

    public CompassProvider(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void resume() {
        super.resume();
        if (mListening || mSensorManager == null) {
            return;
        }
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without either sensor nothing is registered, and no heading is ever sent.
        if (accelerometer == null || magnetometer == null) {
            return;
        }
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        mListening = true;
    }

    @Override
    public void destroy() {
        if (mListening) {
            mSensorManager.unregisterListener(this);
            mListening = false;
        }
        mHasGravity = false;
        mHasGeomagnetic = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            mHasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            mHasGeomagnetic = true;
        }
        if (!mHasGravity || !mHasGeomagnetic) {
            return;
        }
        float[] rotation = new float[9];
        // Skipped when the two readings give no usable rotation matrix.
        if (!SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        float azimuth = (float) Math.toDegrees(orientation[0]);
        // getOrientation gives an azimuth in -180..180 degrees: facing east (90) sends 270, facing
        // west (-90) sends 450 % 360 = 90, and facing north sends 0.
        notifyData((360f - azimuth) % 360f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
