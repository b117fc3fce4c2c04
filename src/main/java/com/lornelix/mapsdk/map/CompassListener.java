/*
 * Turns orientation sensor readings into a smoothed rotation for a RotateZoomImageView. start()
 * registers for the orientation sensor at UI rate and turns on the view's compass flag. stop()
 * unregisters and turns the flag off. The state field makes repeated start or stop calls do
 * nothing. Each reading is blended with the view's current rotation and applied only while the
 * view reports its compass as enabled.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lornelix.mapsdk.Log;

class CompassListener implements SensorEventListener {
    
	private static final String TAG = "CompassListener";
	
	private enum State {
        ACTIVE,
        INACTIVE
    }

    private SensorManager sensorManager;
    private State state;
    private RotateZoomImageView view;

    public CompassListener(RotateZoomImageView view) {
        this.view = view;
        this.sensorManager = (SensorManager) view.getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        
        this.state = State.INACTIVE;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }

    private static final float ALPHA_FACTOR = 0.5f;
    

    @Override
    public void onSensorChanged(SensorEvent event) {
    	float angle = event.values[0];
        float currentAngle = view.getRotation();
        // When the reading is more than 180° from the current rotation, it is shifted down by 360
        // so the blend goes the short way. For example, current 20 and reading 350 give -10, which
        // blends to 5.
        if (Math.abs(angle - currentAngle) > 180) {
            angle -= 360;
        }
        // ALPHA_FACTOR 0.5 makes this a plain average of the old rotation and the new reading.
        float value = currentAngle*(1 - ALPHA_FACTOR) + angle*ALPHA_FACTOR;
        
    	// A negative blend falls back to the raw reading. For example, current 350 and reading 5
    	// shift to -355 and blend to -2.5, so 5 is used.
    	if (value < 0.0f) {
    		value = event.values[0];
    	}
    	if( view.compassEnabled() ) view.setRotation( value );
    }

    /**
     * The listener is marked active and the view's compass enabled even when no orientation sensor
     * exists; in that case only the log shows it.
     */
    void start() {
    	
        if (this.state == State.INACTIVE) {
            Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            } else {
                Log.i( TAG, "compass does not supported" );
            }
            this.state = State.ACTIVE;
            view.setCompassEnabled( true );
        }
    }

    void stop() {
        if (this.state == State.ACTIVE) {
            this.sensorManager.unregisterListener(this);
            this.state = State.INACTIVE;
            view.setCompassEnabled( false );
        }
    }
    
    /**
     * Only checks that a default orientation sensor exists; nothing is registered.
     */
    boolean isAvailable()
    {
        Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if( sensor != null )
        	return true;
        else
        	return false;
    }
}
