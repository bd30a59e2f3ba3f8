/*
 * Stand-in for the ad service's request (outside code that can't be had here): it only carries
 * the testing flag that the app sets.
 */
package com.google.ads;

public class AdRequest {
	private boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
