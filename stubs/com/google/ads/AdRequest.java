package com.google.ads;

/** Stand-in for the ads SDK's request (no ad network). */
public class AdRequest {

	public enum ErrorCode {
	}
}
