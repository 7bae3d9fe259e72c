package com.obbetix.horror.in.phone.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.obbetix.horror.in.phone.MainActivity;
import com.obbetix.horror.in.phone.R;
import com.obbetix.horror.in.phone.ScareActivity;
import com.obbetix.horror.in.phone.ScareType;

/**
 * Started by MainActivity's alarm for the call and phone-move modes. It listens to the proximity
 * sensor (CALL) or the accelerometer (PHONE_MOVE), launches ScareActivity once on a near reading
 * or a clear move, and stops itself.
 */
public class SensorService extends Service implements SensorEventListener {

    /**
     * Change in m/s², summed over the three axes between two readings, that counts as a move. A
     * phone lying still stays well below it.
     */
    public static final float MOVE_THRESHOLD = 3f;

    private SensorManager sensorManager;
    private int mImageId, mSoundId, mType;
    private float[] lastValues;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mImageId = intent.getIntExtra(ScareActivity.KEY_IMAGE, R.drawable.p1);
            mSoundId = intent.getIntExtra(ScareActivity.KEY_SOUND, R.raw.s1);
            mType = intent.getIntExtra(MainActivity.EXTRA_TYPE, ScareType.CALL);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(mType == ScareType.CALL ? Sensor.TYPE_PROXIMITY : Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mType == ScareType.CALL) {
            // A proximity sensor reports its maximum range while nothing is near.
            if (event.values[0] < event.sensor.getMaximumRange()) {
                scare();
            }
            return;
        }
        if (lastValues != null) {
            float change = 0;
            for (int i = 0; i < 3; i++) {
                change += Math.abs(event.values[i] - lastValues[i]);
            }
            if (change > MOVE_THRESHOLD) {
                scare();
                return;
            }
        }
        lastValues = event.values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void scare() {
        sensorManager.unregisterListener(this);
        Intent intent = new Intent(this, ScareActivity.class);
        intent.putExtra(ScareActivity.KEY_IMAGE, mImageId);
        intent.putExtra(ScareActivity.KEY_SOUND, mSoundId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
