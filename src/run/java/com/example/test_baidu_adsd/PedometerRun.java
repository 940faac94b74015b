/*
 * Builds the app in a fixed order: the sensor first, then the activity, then the service for the
 * intent that the activity recorded. MainActivityTest reads the fields that this fills, through
 * package access. Each sample moves Robolectric's main-looper clock forward, and that clock is the
 * uptime that the step detector checks against its period.
 */
package com.example.test_baidu_adsd;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The start: runs the app in its host, Robolectric. It launches MainActivity, creates
 * PedometerService for the intent that the activity started (the system's part), with an
 * accelerometer in Robolectric's sensor manager, presses Start, replays the samples of the file
 * named by -Dsamples (one "x y z" line each, 20 ms apart) and prints what the screen shows.
 * Without a file it launches and prints the screen. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerRun {

	MainActivity activity;
	Intent started;
	PedometerService service;
	SensorManager sensors;
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	void launch() {
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the activity and service are built, so it is already in the
		// manager when they start.
		shadowOf(sensors).addSensor(accelerometer);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric records a startService call without running it; this takes that intent, and
		// gives null if the activity started none.
		started = shadowOf(activity).getNextStartedService();
		// Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would.
		service = Robolectric.buildService(PedometerService.class, started).create().startCommand(0, 1).get();
		idle();
	}

	void idle() {
		// Runs everything posted to the main thread, including the delivery of broadcasts.
		shadowOf(getMainLooper()).idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** One accelerometer sample, then 20 ms on the looper's clock. */
	void sample(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	String shown(int id) {
		return ((TextView)((TextSwitcher)activity.findViewById(id)).getCurrentView()).getText().toString();
	}

	String label() {
		return ((Button)activity.findViewById(R.id.button_start_pause)).getText().toString();
	}

	/**
	 * Robolectric's own ViewAnimator shadow keeps a displayed child of its own beside the real one,
	 * so a TextSwitcher shows a stale view; this one lets the real ViewAnimator run. It is named in
	 * robolectric.properties.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@Test
	public void run() throws Exception {
		launch();
		String samples = System.getProperty("samples");
		if (samples != null) {
			// Start is pressed first so that the service is listening before the samples arrive.
			click(R.id.button_start_pause);
			for (String line : Files.readAllLines(Paths.get(samples))) {
				// A blank line, or one with fewer than three numbers, throws and ends the run.
				String[] v = line.trim().split("\\s+");
				sample(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]));
			}
		}
		System.out.println("steps " + shown(R.id.stepcount) + ", calories " + shown(R.id.caloriecount)
				+ ", distance " + shown(R.id.distacecount) + ", button " + label());
	}
}
