// Stand-in for Play services' result codes: the one the screens compare against.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
