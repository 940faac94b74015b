// Stand-in for the ad SDK's listener interface: the seven callbacks that MainActivity overrides. The real
// SDK can't be had here, so nothing calls them but a test.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onAdClick(JSONObject info);

	void onAdFailed(String reason);

	void onAdReady(AdView adView);

	void onAdShow(JSONObject info);

	void onAdSwitch();

	void onVideoFinish();

	void onVideoStart();
}
