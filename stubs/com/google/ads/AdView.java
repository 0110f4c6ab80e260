// Stand-in for the ad SDK's banner view, written from the app's callers: the ad service is not
// rebuilt here, so it never serves an ad and reports no fill to its listener.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	/**
	 * Reports the failure as soon as a listener is set, unlike the SDK, which reports after an ad
	 * load.
	 */
	public void setAdListener(AdListener listener) {
		listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
