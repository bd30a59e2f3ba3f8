/*
 * Stand-in for the ad service's request (outside code that can't be had here): it takes the
 * testing flag that the app sets, and with no ad service there is nothing to test against.
 */
package com.google.ads;

public class AdRequest {
	public void setTesting(boolean testing) {
	}
}
