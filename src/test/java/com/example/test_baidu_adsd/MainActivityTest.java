/*
 * Drives the app that PedometerRun launches through its buttons, broadcasts and sensor. After each
 * action it checks the screen, the service's state and the accelerometer listener. Anything passed
 * between the activity and the service arrives only after the main looper is idled, so most checks
 * come after a click or an idle. The drawing test swaps in its own SurfaceView shadow and native
 * graphics so that pixels can be read back. The last two tests feed WaveDetecter and WaveFilter
 * directly.
 */
package com.example.test_baidu_adsd;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioButton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final PedometerRun app = new PedometerRun();

	@Before
	public void launch() {
		app.launch();
	}

	/** A walk of the given number of steps on the y axis: a swing of 2 m/s² every 500 ms. */
	private void walk(int steps) {
		// 25 samples at 20 ms make one 500 ms sine cycle per step, which is longer than the 300 ms
		// walk-mode period that assertPeriods expects.
		for (int i = 0; i < steps * 25; i++) {
			app.sample(0, 9.8f + 2 * (float)Math.sin(2 * Math.PI * i / 25), 0);
		}
	}

	private String text(int id) {
		return app.activity.getString(id);
	}

	@Test
	public void launchShowsBothTabsAndStartsTheService() {
		// Robolectric's TabActivity hands out a TabHost of its own, which keeps the tabs as a list.
		ShadowTabHost tabs = shadowOf(app.activity.getTabHost());
		assertEquals(R.id.tab1, shadowOf(tabs.getSpecByTag("tabspec1")).getContentViewId());
		assertEquals(R.id.tab4, shadowOf(tabs.getSpecByTag("tabspec4")).getContentViewId());
		assertEquals("0000", app.shown(R.id.stepcount));
		assertEquals("0000", app.shown(R.id.caloriecount));
		assertEquals("0000", app.shown(R.id.distacecount));
		assertEquals(text(R.string.BUTTON_START), app.label());
		assertEquals(PedometerService.class.getName(), app.started.getComponent().getClassName());
		// The service answers the activity's questions: it records in walk mode.
		app.activity.getServiceStatus();
		app.activity.getServiceRecordMod();
		// Idles so that the service's replies are delivered before the radio button is read.
		app.idle();
		assertTrue(((RadioButton)app.activity.findViewById(R.id.radioButton2)).isChecked());
	}

	@Test
	public void startRegistersTheAccelerometer() {
		app.click(R.id.button_start_pause);
		assertEquals(PedometerService.SERVICE_START_STATUS, app.service.status);
		assertTrue(shadowOf(app.sensors).hasListener(app.service));
		assertEquals(text(R.string.BUTTON_PAUSE), app.label());
		// A service destroyed while recording lets go of the accelerometer and of its receiver.
		app.service.onDestroy();
		assertFalse(shadowOf(app.sensors).hasListener(app.service));
		assertTrue(shadowOf(app.activity.getApplication())
				.getReceiversForIntent(new Intent("com.healthy.pedometer.STEPCOUNT_CTRL")).isEmpty());
	}

	@Test
	public void pauseUnregistersTheAccelerometer() {
		app.click(R.id.button_start_pause);
		app.click(R.id.button_start_pause);
		assertEquals(PedometerService.SERVICE_STOP_STATUS, app.service.status);
		assertFalse(shadowOf(app.sensors).hasListener(app.service));
		assertEquals(text(R.string.BUTTON_START), app.label());
	}

	@Test
	public void walkIsCountedAndShown() {
		app.click(R.id.button_start_pause);
		walk(5);
		assertEquals("5", app.shown(R.id.stepcount));
		assertEquals("15", app.shown(R.id.caloriecount));
		assertEquals("4", app.shown(R.id.distacecount));
	}

	/** Stands in for the display surface: its holder hands out a canvas over one bitmap. */
	@Implements(SurfaceView.class)
	public static class CanvasSurfaceView extends ShadowSurfaceView {
		/**
		 * Static, so every holder the shadow hands out draws on the same bitmap that the test
		 * reads, and what was drawn stays from one frame to the next.
		 */
		static final Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);

		@Implementation
		protected SurfaceHolder getHolder() {
			return new FakeSurfaceHolder() {
				@Override
				public Canvas lockCanvas() {
					return new Canvas(bitmap);
				}
			};
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = CanvasSurfaceView.class)
	public void sampleIsDrawnAndWrapsAtTheViewsWidth() {
		SurfaceView wave = app.activity.findViewById(R.id.gravitywave);
		int mid = wave.getHeight() / 2;
		Intent sample = new Intent("com.healthy.pedometer.SENSOR_CHANGEED");
		sample.putExtra("step_status", PedometerService.SERVICE_START_STATUS);
		sample.putExtra("sensor_value", new float[] {0, 1.5f, 0});
		app.activity.sendBroadcast(sample);
		app.idle();
		// A step goes from the midline to 20 px a unit below it (the y value is doubled), in red; the
		// line's edge pixels are partly transparent.
		assertEquals(Color.RED, CanvasSurfaceView.bitmap.getPixel(0, mid + 30) | Color.BLACK);

		// Without step_status, the following samples are not marked as steps.
		sample.removeExtra("step_status");
		sample.putExtra("sensor_value", new float[] {0, 0, 0});
		// Sends one flat sample for every 4 px of width, which is meant to bring the trace back to
		// column 0 so that it draws over the red.
		for (int x = 0; x < wave.getWidth(); x += 4) {
			app.activity.sendBroadcast(sample);
			app.idle();
		}
		assertNotEquals(Color.RED, CanvasSurfaceView.bitmap.getPixel(0, mid + 30) | Color.BLACK);
	}

	@Test
	public void clearZeroesTheCountersAndTheServiceCount() {
		app.click(R.id.button_start_pause);
		walk(3);
		app.click(R.id.button_clear);
		assertEquals("0", app.shown(R.id.stepcount));
		assertEquals("0", app.shown(R.id.caloriecount));
		assertEquals("0", app.shown(R.id.distacecount));
		// Two steps after clearing show 2, so the clear also reset the service's count, not only
		// the labels.
		walk(2);
		assertEquals("2", app.shown(R.id.stepcount));
	}

	private void assertPeriods(int period) throws Exception {
		for (String axis : new String[] {"x", "y", "z"}) {
			// Reads the service's private detectors by field name, so renaming step_detection_x,
			// _y or _z breaks this check.
			Field detector = PedometerService.class.getDeclaredField("step_detection_" + axis);
			detector.setAccessible(true);
			assertEquals(period, ((WaveDetecter)detector.get(app.service)).period_threshold);
		}
	}

	@Test
	public void runAndWalkModesReachTheDetectorsAndComeBack() throws Exception {
		// The run radio button gives all three axes a 100 ms period, and walk mode puts 300 back.
		app.click(R.id.radioButton1);
		assertPeriods(100);
		app.activity.setServiceRecordMod(PedometerService.SERVICEWALKMOD);
		app.activity.getServiceRecordMod();
		app.idle();
		assertPeriods(300);
		assertTrue(((RadioButton)app.activity.findViewById(R.id.radioButton2)).isChecked());
	}

	@Test
	public void isServiceRunningFindsThePedometerService() {
		// Robolectric's ActivityManager lists no running services until setServices gives it some.
		assertFalse(app.activity.isServiceRunning());
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = new ComponentName(app.activity, PedometerService.class);
		shadowOf((ActivityManager)app.activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
		assertTrue(app.activity.isServiceRunning());
		// Robolectric records started services for the whole app, so a start from this second
		// activity would show up here; it must start none while the service is listed as running.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(app.activity).getNextStartedService());
	}

	@Test
	public void statusReplySetsTheButton() {
		// Sets the service's status directly, without using the button, before the activity asks
		// for it.
		app.service.processControl(PedometerService.SERVICESTART);
		app.activity.getServiceStatus();
		app.idle();
		assertEquals(text(R.string.BUTTON_PAUSE), app.label());
	}

	@Test
	public void adCallbacksLog() {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The original stream is restored in finally even if a callback throws.
		System.setOut(new PrintStream(log, true));
		try {
			app.activity.onAdClick(null);
			app.activity.onAdFailed(null);
			app.activity.onAdReady(null);
			app.activity.onAdShow(null);
			app.activity.onAdSwitch();
			app.activity.onVideoFinish();
			app.activity.onVideoStart();
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the check holds whether lines end in \n or \r\n.
		assertEquals(List.of("onAdClick", "onAdFailed", "onAdReady", "onAdShow", "onAdSwitch", "onVideoFinish",
				"onVideoStart"), List.of(log.toString().split("\\R")));
	}

	/** Feeds the values 20 ms apart and counts the steps found. */
	private int steps(WaveDetecter detecter, float... values) {
		int steps = 0;
		for (float value : values) {
			if (detecter.isDetect(value) == PedometerService.SERVICE_START_STATUS) {
				steps++;
			}
			// Advancing the main looper also advances SystemClock uptime, which is the clock that
			// WaveDetecter's period check reads.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return steps;
	}

	@Test
	public void detectorNeedsASwingOverTheThresholdAndAPeriodBetweenSteps() {
		WaveDetecter detecter = new WaveDetecter(0.10f, 300);
		// Starting from rest at 0, the rise to 0.08 and then the fall make a peak of only 0.08,
		// which is not above 0.10.
		assertEquals(0, steps(detecter, 0.08f, 0));
		// The first fall is a step; the second peak ends 40 ms after it, under the 300 ms period,
		// so it is not counted.
		assertEquals(1, steps(detecter, 1, 0, 1, 0));
		// Waiting 300 ms lets the next peak count again.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, steps(detecter, 1, 0));
	}

	@Test
	public void stillPhoneFiltersToAboutZero() {
		WaveFilter filter = new WaveFilter();
		for (int i = 0; i < 100; i++) {
			// With samples alternating around 9.81, the slow average settles there and the output
			// stays within ±0.05. The first sample only seeds gravity, so the output starts at 0.
			assertEquals(0, filter.computeValue(i % 2 == 0 ? 9.83f : 9.79f), 0.05);
		}
	}
}
