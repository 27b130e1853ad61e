package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the TUTK IOTC library's camera listener (com.tutk.IOTC.IRegisterIOTCListener).
 * A {@link Camera} calls these on its own thread; result codes: 1 connecting, 2 connected,
 * 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed.
 */
public interface IRegisterIOTCListener {

	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
