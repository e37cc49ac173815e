package com.google.android.gms.common;

/** Stand-in for Google Play services common: ConnectionResult, the status code of a connection. */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
