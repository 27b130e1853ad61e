/*
 * Sends a restore-factory command and reports its outcome by broadcast to destination. reset
 * builds the command through ResetAction on a new thread, caches it and sends it under the "rs"
 * key. handleMsg resends on code 38 while "rs" is pending, and on code 39 either reconnects or
 * broadcasts 256. receive broadcasts the reply's byte 7, or after a reconnect result resends the
 * cached command or broadcasts the failure code. Each path that broadcasts a result also
 * unregisters the receiver.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

import org.apache.mina.core.buffer.IoBuffer;

public class RestoreFactoryAction extends BaseAction{
	
	private static final String TAG = "RestoreFactoryAction";
	private ReconnectAction reconnectAction; //重连机制
	private Context context;
	private byte[] cmd; 				   //缓存重连前的指令
	private String destination; 	 	   //广播的目标
	/**
	 * Allows one reconnect on code 39; cleared after a successful reconnect, so a second 39
	 * broadcasts 256 instead.
	 */
	private boolean isReconnect; 		   //是否重连
	
	public RestoreFactoryAction(Context context) {
		super();
		this.context = context;
		reconnectAction = new ReconnectAction(context);
	}

	public void reset(final int restoreFlag, String destination, boolean isReconnect) {
		this.destination = destination;
		this.isReconnect = isReconnect;
		new Thread() {
			public void run() {
				unRegisterReceiver(context);
				registerReceiver(context, "rs");
				// Auto-expand lets a request longer than 9 bytes fit; the position after the put
				// is the request length.
				IoBuffer rsCmdOut = IoBuffer.allocate(9);
				rsCmdOut.setAutoExpand(true);
				new ResetAction().getRSCmd(restoreFlag, rsCmdOut); //获取恢复出厂的命令
				// Position must be read before flip, which resets it to 0 and sets the limit to
				// the written length.
				byte[] cmd = new byte[rsCmdOut.position()];
				rsCmdOut.flip();
				rsCmdOut.get(cmd);
				// Kept so the same bytes can be resent after a successful reconnect.
				RestoreFactoryAction.this.cmd = cmd;
				sendMsg(cmd, "rs");
				send(cmd);
			}
		}.start();
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// A 38 arriving after receive removed "rs" is ignored.
		if (what == 38 && hasWhat("rs")) {
			send(cmd);
		} else if (what == 39) {
			if (isReconnect) {
				reconnectAction.reconnect("rs", 2);
			} else {
				BroadcastUtil.sendBroadcast(context, 256, 
						150, destination);
				unRegisterReceiver(context);
			}
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播flag[" + flag + "],buf[" + buf + "]");
		if (flag == 255 && buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			LogUtil.d(TAG, "receive()-接收到广播-是否在caoshi超时时间内[" + hasWhat(cmd) + "]");
			if ("rs".equals(cmd)) {
				removeMsg(cmd);
				// Unsigned status byte, broadcast as is.
				int result = buf[7] & 0xFF;
				LogUtil.d(TAG, "receive()-result[" + result + "]");
				BroadcastUtil.sendBroadcast(context, result, 
						150, destination);
				unRegisterReceiver(context);
			}
		}else if(flag == 133){ //重连返回结果
			LogUtil.i(TAG, "返回重连结果[" + event + "]");
			if (event == 0) { //重连成功
				isReconnect = false; //下次不需要重连
				sendMsg(cmd, "rs"); //重新发送caoshi
				send(cmd);
			} else {
				BroadcastUtil.sendBroadcast(context, event, 
						150, destination);
				unRegisterReceiver(context);
			}
		}

	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
	}

}
