/*
 * Integer constants for the watermark code: error codes and policy identifiers. TMWService passes
 * the policy identifiers as the first argument of TMWTextPolicy.setPolicy, with TEXT_POSITION,
 * TEXT and TEXT_SIZE among them.
 */
package com.dalvilia.tmw;

public class TMWDefine {

	/***********************
	 * ERROR
	 ***********************/
	public static final int TMW_ERR_NONE = 0;

	/**
	 * Every error code below is negative, so none can be confused with the zero of TMW_ERR_NONE.
	 */
	public static final int TMW_ERR_UNKNOWN = -10000;
	public static final int TMW_ERR_CORE_INIT = -100;

	public static final int TMW_ERR_TIME_EXPIRED = -1000;
	public static final int TMW_ERR_UNSUPPORTED_OS_VERSION = -1001;

	/***********************
	 * POLICY
	 ***********************/
	public static final int TMW_POLICY_ALPHA = 0;
	/**
	 * Policy identifiers run from 0 (alpha) to 20 without gaps or duplicates, so any new policy
	 * should take 21 to keep the values distinct.
	 */
	public static final int TMW_POLICY_TEXT_SPACING = 1;
	public static final int TMW_POLICY_TEXT_SIZE = 2;
	public static final int TMW_POLICY_TEXT = 3;

	public static final int TMW_POLICY_IMAGE = 4;

	public static final int TMW_POLICY_GLOBAL = 5;
	public static final int TMW_POLICY_REPETITION = 6;

	public static final int TMW_POLICY_TEXT_ANGLE = 7;
	public static final int TMW_POLICY_IMAGE_ANGLE = 8;

	/**
	 * onBind passes a single int with this identifier, as in values 5, 1, 7 and 8, rather than an
	 * x and y pair.
	 */
	public static final int TMW_POLICY_TEXT_POSITION = 9;
	public static final int TMW_POLICY_IMAGE_POSITION = 10;

	public static final int TMW_POLICY_TEXT_VISIBLE = 11;
	public static final int TMW_POLICY_IMAGE_VISIBLE = 12;
	public static final int TMW_POLICY_GOOGLEUSER_VISIBLE = 13;

	public static final int TMW_POLICY_IP_VISIBLE = 14;
	public static final int TMW_POLICY_DATE_VISIBLE = 15;
	public static final int TMW_POLICY_SCREEN_CAPTURE = 16;

	public static final int TMW_POLICY_TEXT_COLOR = 17;
	public static final int TMW_POLICY_TEXT_BORDER = 18;
	public static final int TMW_POLICY_MAC_VISIBLE = 19;
	public static final int TMW_POLICY_TIME_VISIBLE = 20;
}
