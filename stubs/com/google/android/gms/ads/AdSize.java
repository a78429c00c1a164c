// Stand-in for the ad service's banner sizes: the two the screens name.
package com.google.android.gms.ads;

public class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize();
	public static final AdSize LARGE_BANNER = new AdSize();
}
