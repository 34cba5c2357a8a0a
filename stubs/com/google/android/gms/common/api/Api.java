package com.google.android.gms.common.api;

/** Stand-in for Google Play services' API token (not the service). */
public final class Api<O> {
}
