// Stand-in for Play services' availability check: it answers SUCCESS, so the screens' ad code runs
// against the ad stand-ins.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability instancia = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return instancia;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}
}
