// Stand-in for the ad service's listener: callbacks that do nothing until a screen overrides them.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdClosed() {}
	public void onAdOpened() {}
	public void onAdLeftApplication() {}
}
