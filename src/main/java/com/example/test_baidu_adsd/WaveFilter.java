/*
 * Keeps two running averages per sample: a slow one follows gravity and a fast one smooths what is
 * left after gravity is taken away.
 */
package com.example.test_baidu_adsd;

/**
 * Filters one accelerometer axis: it smooths the samples and takes their constant part (gravity)
 * away, so that a phone held still gives about 0 and a walk swings around 0.
 */
public class WaveFilter {

	private float gravity = Float.NaN;		// Slow average of the samples: the constant part
	private float value = 0;				// Fast average of what is left

	public float computeValue(float sample) {
		// The first sample seeds the constant part, so that the filter starts at rest.
		if (Float.isNaN(gravity)) {
			gravity = sample;
		}
		gravity = gravity * 0.98f + sample * 0.02f;
		// Held still at 9.8 after seeding, gravity stays 9.8 and value stays 0.
		value = value * 0.6f + (sample - gravity) * 0.4f;
		return value;
	}
}
