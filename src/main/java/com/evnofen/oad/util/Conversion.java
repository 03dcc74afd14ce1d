package com.evnofen.oad.util;

/**
 * Byte helpers for the little-endian 16-bit fields of the OAD header and blocks.
 */
public class Conversion {

	public static byte loUint16(short v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(short v) {
		return (byte) ((v >> 8) & 0xFF);
	}

	// Unsigned, so lengths of 0x8000 and more stay positive.
	public static int buildUint16(byte hi, byte lo) {
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}
}
