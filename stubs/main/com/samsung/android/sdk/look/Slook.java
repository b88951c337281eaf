/*
 * Stand-in for the Samsung Look SDK class of the same name, which no public registry serves.
 * It holds only the members this project calls; on this stand-in every device supports Look.
 */
package com.samsung.android.sdk.look;

public class Slook {
	public Slook() {
	}
}
