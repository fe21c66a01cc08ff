package com.garrotor.advert.collect;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

/**
 * Listens to the accelerometer and the magnetometer and reports a heading after every reading from
 * either sensor. Callers must call stop() to unregister both listeners.
 */
class OrientationSensor implements SensorEventListener {

    static class OrientationData {
        double azimuth;
        double trueAzimuth;
        double fieldX;
        double fieldY;
        double fieldZ;
    }

    interface OrientationListener {
        void onOrientation(OrientationData data);
    }

    private final OrientationListener listener;

    private final SensorManager sensorManager;
    private final Sensor accelerometerSensor;
    private final Sensor magnetometerSensor;

    private final float[] accelerometerValues = new float[3];
    private final float[] magnetometerValues = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];

    private GeomagneticField geomagneticField;
    /**
     * Stays -1 until a geomagnetic field exists, which never happens when no location was given.
     */
    private double magneticX = -1;
    private double magneticY = -1;
    private double magneticZ = -1;

    /**
     * Throws when either sensor is missing, before any listener is registered. The location is
     * used once, only to build the field for declination.
     */
    OrientationSensor(Context ctx, OrientationListener listener, Location location) throws IllegalStateException {
        this.listener = listener;
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometerSensor == null || magnetometerSensor == null) {
            throw new IllegalStateException("Cannot find sensors");
        }
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        updateGeomagneticField(location);
    }

    void stop() {
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(this, accelerometerSensor);
        }
        if (magnetometerSensor != null) {
            sensorManager.unregisterListener(this, magnetometerSensor);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing here
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        try {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The filter updates accelerometerValues in place and returns that same array, so
                // the copy below writes back identical values.
                float[] values = lowPassFilter(event.values, accelerometerValues);
                accelerometerValues[0] = values[0];
                accelerometerValues[1] = values[1];
                accelerometerValues[2] = values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                float[] values = lowPassFilter(event.values, magnetometerValues);
                magnetometerValues[0] = values[0];
                magnetometerValues[1] = values[1];
                magnetometerValues[2] = values[2];
            }
        } catch (Exception ignore) {}

        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // getOrientation gives the azimuth in radians from -π to π, so after conversion normally
        // only the negative branch applies. For example, -90 becomes 270.
        double azimuth = Math.toDegrees(orientationAngles[0]);
        if (azimuth < 0) {
            azimuth += 360;
        } else if (azimuth > 360) {
            azimuth -= 360;
        }

        // Stays -1 without a location. The declination is added to the magnetic heading; for
        // example, 350 plus 15 gives 365, which wraps to 5.
        double trueAzimuth = -1;
        if (geomagneticField != null) {
            trueAzimuth = Math.toDegrees(orientationAngles[0]) + geomagneticField.getDeclination();
            magneticX = geomagneticField.getX();
            magneticY = geomagneticField.getY();
            magneticZ = geomagneticField.getZ();
            if (trueAzimuth < 0) {
                trueAzimuth += 360;
            } else if (trueAzimuth > 360) {
                trueAzimuth -= 360;
            }
        }

        if (listener != null) {
            OrientationData data = new OrientationData();
            data.azimuth = azimuth;
            data.trueAzimuth = trueAzimuth;
            data.fieldX = magneticX;
            data.fieldY = magneticY;
            data.fieldZ = magneticZ;
            listener.onOrientation(data);
        }
    }

    private void updateGeomagneticField(Location location) {
        if (location != null) {
            // The field is computed for the current time at construction and never refreshed.
            geomagneticField = new GeomagneticField((float)location.getLatitude(),
                    (float)location.getLongitude(), (float)location.getAltitude(), System.currentTimeMillis());
        }
    }

    // Low-pass filter that smooths sensor readings in place
    private static float[] lowPassFilter(float[] input, float[] output) {
        // Both arrays must be non-null and of equal length.
        if (input == null || output == null) {
            throw new NullPointerException("input and prev float arrays must be non-NULL");
        }
        if (input.length != output.length) {
            throw new IllegalArgumentException("input and prev must be the same length");
        }

        // Each reading moves the output a quarter of the way toward the input. For example, an
        // output of 0 with an input of 8 becomes 2, and the next 8 makes it 3.5.
        final float ALPHA = 0.25f;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }
}
