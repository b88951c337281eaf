package com.dalvilia.tmas.common;

/**
 * Base of the public TMAS entry point.
 */
public class TMASDefine {
}
