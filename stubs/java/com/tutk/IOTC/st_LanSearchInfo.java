package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC library's LAN search result (com.tutk.IOTC.st_LanSearchInfo): the UID
 * of a camera found on the LAN, NUL-padded to 20 bytes.
 */
public class st_LanSearchInfo {

	public byte[] UID = new byte[20];
}
