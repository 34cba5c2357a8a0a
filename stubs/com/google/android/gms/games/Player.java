package com.google.android.gms.games;

/** Stand-in for Play Games' player (not the service). */
public interface Player {
	String getDisplayName();
}
