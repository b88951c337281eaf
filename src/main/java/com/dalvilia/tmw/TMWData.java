package com.dalvilia.tmw;

/**
 * Base of the watermark policy holders.
 */
public class TMWData {
}
