package com.stringcipher.tables;

/**
 * The substitution tables of the TMS4 ciphers. Their data is the vendor's and is not in this
 * tree, so the four boxes are empty.
 */
public final class SBoxTables {
	public static final SBoxTables instance = new SBoxTables();

	/**
	 * There are four slots, each null until assigned, so readers get null rows, not empty arrays.
	 */
	public final int[][] sBoxes = new int[4][];

	private SBoxTables() {
	}
}
