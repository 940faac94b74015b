/*
 * Tracks whether the signal is rising or falling from one sample to the next, and reports a step
 * on the first falling sample after a peak. Every sample returns one status value. The period rule
 * reads SystemClock uptime, so tests advance the looper clock between samples.
 */
package com.example.test_baidu_adsd;

import android.os.SystemClock;

/**
 * Finds steps in one filtered accelerometer axis. A step is a peak that stands more than the
 * threshold above the lowest value since the last step, at least period_threshold milliseconds
 * after that step.
 */
public class WaveDetecter {

	private static final int WAVE_UP = 1;				// The wave is rising
	private static final int WAVE_DOWN = 2;				// The wave is falling

	public int period_threshold;						// Shortest time between two steps, in ms
	private float threshold;							// Smallest swing from the low to a peak
	private float last_value = 0;
	private float trough = 0;							// Lowest value since the last step
	private int phase = WAVE_DOWN;
	/**
	 * Half of Long.MIN_VALUE keeps now minus this from overflowing while still lying far enough
	 * back for any period.
	 */
	private long last_step_time = Long.MIN_VALUE / 2;	// No step yet: the first peak is not held back

	public WaveDetecter(float threshold, int period) {
		this.threshold = threshold;
		this.period_threshold = period;
	}

	/**
	 * Follows the wave by one sample.
	 * @return PedometerService.SERVICE_START_STATUS on the sample after a step's peak, else the phase
	 */
	public int isDetect(float value) {
		// A flat sample, equal to the last one, keeps the old phase.
		int result = phase;
		if (value > last_value) {
			result = WAVE_UP;
		}
		else if (value < last_value) {
			result = WAVE_DOWN;
			// Falling after a rise: the last sample was a peak.
			long now = SystemClock.uptimeMillis();
			// With threshold 0.10, the samples 0, 1, 0 give a step on the second 0: the phase is
			// up and 1 - 0 > 0.10.
			if (phase == WAVE_UP && last_value - trough > threshold && now - last_step_time >= period_threshold) {
				last_step_time = now;
				trough = last_value;					// The next swing is measured from the low after it
				result = PedometerService.SERVICE_START_STATUS;
			}
		}
		phase = (result == WAVE_UP) ? WAVE_UP : WAVE_DOWN;
		trough = Math.min(trough, value);
		last_value = value;
		return result;
	}
}
