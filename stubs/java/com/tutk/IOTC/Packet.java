package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC library's byte helper (com.tutk.IOTC.Packet): reads a little-endian
 * int, as the camera's IO-control payloads carry them.
 */
public class Packet {

	public static int byteArrayToInt_Little(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}
}
