package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' "services not available" error.
 */
public class b extends Exception {
}
