package com.google.ads;

/** Stand-in for the ads SDK's ad (no ad network). */
public interface Ad {
	boolean isReady();
}
