// Stand-in for the old ad SDK's AdView, which can't be had: a plain placeholder ad with a word
// on it. A tap on it reports, in this order, onPresentScreen, onLeaveApplication and
// onDismissScreen to the listener, as the user opening the ad and coming back would.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xFF, 0xD0, 0x40));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPresentScreen(AdView.this);
					listener.onLeaveApplication(AdView.this);
					listener.onDismissScreen(AdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports onReceiveAd at once and fetches nothing, where the SDK loads the ad over the network
	 * and reports later.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}
}
