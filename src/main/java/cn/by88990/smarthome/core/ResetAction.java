/*
 * Builds a reset request into a caller's buffer and reads the status from a reset reply; the two
 * methods share no state.
 */
package cn.by88990.smarthome.core;

import android.util.Log;

import cn.by88990.smarthome.req.ResetReq;

import org.apache.mina.core.buffer.IoBuffer;

public class ResetAction {
	private String TAG = "ResetAction";
	
	
	/**
	 * 处理恢复出厂命令，返回第7字节的状态值
	 */
	public int dealRSCmd(byte[] inputBuf) {
		Log.d(TAG, "start dealRSCmd");
		int status = 0;
		// Masking reads byte 7 as unsigned, so 0xFE gives 254 rather than -2.
		status = inputBuf[7] & 0xff;
		return status;
	}

	/** 获取命令，写入rsCmdout */
	public int getRSCmd(int operateType, IoBuffer rsCmdout) {
		Log.d(TAG, "start getRSCmd");
		ResetReq resetReq = new ResetReq();
		resetReq.setCallbackId(0);
		resetReq.setOperateType(operateType);
		rsCmdout.put(resetReq.getReq());
		
		return 0;
	}

}
