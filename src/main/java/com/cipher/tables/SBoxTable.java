package com.cipher.tables;

/**
 * The substitution tables of the TMS4 ciphers. Their data is the vendor's and is not in this
 * tree, so the four boxes are empty.
 */
public final class SBoxTable {
	public static final SBoxTable INSTANCE = new SBoxTable();

	/**
	 * All four entries are null, so indexing into one throws NullPointerException.
	 */
	public final int[][] sBoxes = new int[4][];

	private SBoxTable() {
	}
}
