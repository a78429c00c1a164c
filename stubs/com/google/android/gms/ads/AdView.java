// Stand-in for the ad service's banner: a plain empty View that shows no ad and so takes no room.
// This machine reaches no ad network, so each load tells the listener, on the main thread, that it
// failed with a network error (code 2).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	private AdListener listener;

	public AdView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdSize(AdSize adSize) {}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		if(listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdFailedToLoad(2);
			}
		});
	}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}
