package com.crypto.box;

/**
 * The substitution tables of the TMS4 ciphers. Their data is the vendor's and is not in this
 * tree, so the four boxes are empty.
 */
public final class SubstitutionTables {
	public static final SubstitutionTables instance = new SubstitutionTables();

	/**
	 * All four entries are null, so indexing into one throws NullPointerException.
	 */
	public final int[][] boxes = new int[4][];

	private SubstitutionTables() {
	}
}
