/*
 * Base class for request/reply exchanges with the gateway. Frames broadcast locally under the
 * command-code actions a subclass registers, and resend or timeout messages posted through Msg on
 * a main-thread Handler, are both moved onto one static single-thread executor. That executor is
 * shared by every instance, so receive and handleMsg never run at the same time and run in the
 * order they were queued. Subclasses send with send or sendBroadcast, register pending messages
 * with sendMsg, and clear them with removeMsg or removeAllMsg.
 */
package cn.by88990.smarthome.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.util.Msg;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有与网关交互的action的基类。
 * 收到的帧(广播action=命令码，flag 255，receData)交给receive；重发/超时消息(Msg)到期交给handleMsg。
 * Both run on one worker thread shared by all actions, in the order they come, so subclasses may
 * touch the database and post to the UI through getHandler().
 */
public abstract class BaseAction {

	/**
	 * A single thread keeps the order across all actions. If it were widened to a pool, receive
	 * and handleMsg of one action could overlap.
	 */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

	/** 主线程Handler：重发与超时消息 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			// msg.obj holds the command bytes that were posted through sendMsg.
			final byte[] cmd = (byte[]) msg.obj;
			final int what = msg.what;
			WORKER.execute(new Runnable() {
				public void run() {
					handleMsg(cmd, what);
				}
			});
		}
	};

	/** 已注册的广播action */
	private final Set<String> actions = new LinkedHashSet<String>();
	private Context registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras are read on the main thread, and only the copied values go to the worker.
			final byte[] buf = intent.getByteArrayExtra("receData");
			final int flag = intent.getIntExtra("flag", -1);
			final int event = intent.getIntExtra("event", -1);
			WORKER.execute(new Runnable() {
				public void run() {
					receive(buf, flag, event);
				}
			});
		}
	};

	/** 超时或重发时调用，cmd为发送的命令 */
	public abstract void handleMsg(byte[] cmd, int what);

	/** 收到广播时调用 */
	public abstract void receive(byte[] buf, int flag, int event);

	/** 释放 */
	public abstract void mFinish();

	/** 注册广播监听(可重复调用) */
	public synchronized void registerReceiver(Context context, String action) {
		if (actions.contains(action)) {
			return;
		}
		// A registered receiver's filter cannot be extended, so it is unregistered and registered
		// again with every action collected so far.
		if (registered != null) {
			// Unregisters through the context that was used for registering, which may differ from
			// the one passed now.
			LocalBroadcastManager.getInstance(registered).unregisterReceiver(receiver);
		}
		actions.add(action);
		IntentFilter filter = new IntentFilter();
		for (String a : actions) {
			filter.addAction(a);
		}
		registered = context;
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	/** 注销广播监听(未注册时无操作) */
	public synchronized void unRegisterReceiver(Context context) {
		if (registered != null) {
			LocalBroadcastManager.getInstance(registered).unregisterReceiver(receiver);
			registered = null;
		}
		// Clears the action list even when nothing was registered, so the next registerReceiver
		// starts from an empty filter.
		actions.clear();
	}

	public int send(byte[] cmd) {
		return MinaService.send(cmd);
	}

	/** 局域网UDP广播 */
	public int sendBroadcast(byte[] cmd) {
		return MinaService.sendBroadcast(cmd);
	}

	/** 登记重发和超时消息 */
	public void sendMsg(byte[] cmd, String code) {
		Msg.send(handler, code, cmd);
	}

	/** code的超时消息是否还在等待 */
	public boolean hasWhat(String code) {
		return Msg.has(handler, code);
	}

	public void removeMsg(String code) {
		Msg.remove(handler, code);
	}

	public void removeAllMsg() {
		// Drops every pending message of this handler, whatever its code.
		handler.removeCallbacksAndMessages(null);
	}

	public Handler getHandler() {
		return handler;
	}
}
