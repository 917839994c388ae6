// Stand-in for Google Play services base (com.google.android.gms.common): ConnectionResult.
package com.google.android.gms.common;

/**
 * Result codes of Play services checks.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
