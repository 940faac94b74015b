// Stand-in for the ad SDK's ad view: a plain type that AdViewListener's onAdReady names. The real SDK
// can't be had here; this shows no ads.
package com.baidu.mobads;

public class AdView {
}
