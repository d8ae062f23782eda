/*
 * Shares one sensor reader that turns device orientation into a compass heading in degrees and
 * delivers it to registered listeners. It prefers the rotation-vector sensor and falls back to the
 * legacy orientation sensor. The sensor is registered when the first listener arrives and
 * unregistered when the last one leaves. Magnetic declination is computed only when the first
 * listener is added with a location, and is added to every heading. Callers should check
 * hasSensor, because the arrays are allocated only when a sensor exists.
 */
package pl.meltadex.app.map;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArraySet;

public class OrientationSensor implements SensorEventListener
{
	public SensorManager sensorManager;
	public CopyOnWriteArraySet<OrientationListener> listeners;
	public Sensor sensor;
	/**
	 * Sixteen floats form a 4x4 matrix, a size getRotationMatrixFromVector accepts.
	 */
	public float[] rotationMatrix;
	/**
	 * Holds azimuth, pitch and roll in radians. Only the azimuth feeds the heading.
	 */
	public float[] orientation;
	/**
	 * Declination in degrees, added to the magnetic azimuth. It keeps its last value, or 0 if it
	 * was never computed.
	 */
	public float declination;

	public interface OrientationListener
	{
		void onHeadingChanged(float heading);
	}

	public static volatile OrientationSensor instance;

	public OrientationSensor(Context context)
	{
		listeners = new CopyOnWriteArraySet<>();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			if (sensor == null) {
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			}
			if (sensor != null) {
				rotationMatrix = new float[16];
				orientation = new float[3];
			}
		}
	}

	public static OrientationSensor getInstance(Context context)
	{
		if (instance == null) {
			synchronized (OrientationSensor.class) {
				if (instance == null) {
					// The application context is stored so that the shared instance does not hold
					// on to an Activity.
					instance = new OrientationSensor(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public boolean hasSensor()
	{
		return sensor != null;
	}

	public synchronized void addListener(OrientationListener listener, @Nullable Location location)
	{
		// Only the first listener registers with the sensor and sets declination. Later locations
		// are ignored until every listener has been removed.
		if (listeners.isEmpty()) {
			if (location != null) {
				GeomagneticField geomagneticField = new GeomagneticField(
						(float) location.getLatitude(),
						(float) location.getLongitude(),
						(float) location.getAltitude(),
						location.getTime());
				declination = geomagneticField.getDeclination();
			}
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		listeners.add(listener);
	}

	public synchronized void removeListener(OrientationListener listener)
	{
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		switch (sensorEvent.sensor.getType()) {
		case Sensor.TYPE_ROTATION_VECTOR:
			SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
			SensorManager.getOrientation(rotationMatrix, orientation);
			break;
		case Sensor.TYPE_ORIENTATION:
			// The legacy sensor reports degrees. Converting them to radians lets both branches
			// share the conversion below.
			orientation[0] = (float) Math.toRadians(sensorEvent.values[0]);
			orientation[1] = (float) Math.toRadians(sensorEvent.values[1]);
			orientation[2] = (float) Math.toRadians(sensorEvent.values[2]);
			break;
		default:
			return;
		}
		// Example: an azimuth of 0.5 rad is about 28.6°, and with declination 5 the heading is
		// about 33.6°. The value is not normalised, so it can fall outside 0..360.
		final float heading = (float) (Math.toDegrees(orientation[0]) + declination);
		// The copy-on-write set lets listeners remove themselves during dispatch without breaking
		// this loop.
		for (OrientationListener listener : listeners) {
			listener.onHeadingChanged(heading);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
