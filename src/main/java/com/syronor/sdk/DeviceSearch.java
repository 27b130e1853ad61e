/*
 * Finds devices on the local network over UDP. init creates one shared instance, which binds a
 * receive socket on port 8088 and starts a background thread that parses each reply until a
 * receive times out or the socket is closed. startSearch then sends one request by broadcast and
 * one by multicast, each from a short-lived socket. Replies that carry a name become DeviceIndoor
 * entries in a copy-on-write list that getDevList returns. isFinished turns true once the thread
 * stops, so init must come first, and the request should follow soon after.
 */
package com.syronor.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 该类提供对设备的搜索功能。
 * 使用广播和组播的方式通知所有在线设备，并接收回复获得设备信息。
 */
public final class DeviceSearch {
	private static final String DEBUG_TAG = "DeviceSearch";//调试TAG
	private static DeviceSearch instance = null; // 单例
	private Context mContext; //上下文
	/**
	 * Each blocking receive waits at most 5000 ms, and the first timeout ends the receive thread.
	 * Collection therefore stops 5 s after the last reply, or 5 s after init if no reply arrives.
	 */
	private static final int RECEIVE_TIMEOUT = 5000; // 接收数据超时时间
	/**
	 * The receive socket binds to this port, and packetSendMessage also writes it into the request
	 * so that devices know where to answer.
	 */
	private static final short RECEIVE_PORT = 8088; // 接收UDP包的端口号
	private static final Short BROADCAST_PORT = 5001; //广播端口
	private static final short MULTICAST_PORT = 5000; //组播端口

	private static final String GROUP_IP = "224.2.2.100"; // 组播IP
	private static final short MESSAGE_SEND_DATA_LEN = 12; // 发送数据体长度
	/**
	 * Header and body together make a 16-byte request: a 4-byte header followed by a 12-byte body.
	 */
	private static final int MESSAGE_HEADER_LEN = 4;//消息头部长度

	private DatagramSocket mDatagramSocket;//UDP套接字
	private ReceiveWaitThread mWaitThread; // 接收回应消息的线程
	/**
	 * The receive thread clears this on any IOException, and doDestroy clears it too. The loop
	 * checks it before every receive.
	 */
	private boolean isRunning = true; // 接收回应消息的线程执行标志
	/**
	 * Volatile, so isFinished, called on another thread, sees the receive thread's final write.
	 */
	private volatile boolean searchFinished = false;
	/** 广播模式  */
	private static final int SEARCH_MODE_BROADCAST = 0;
	/** 组播模式 */
	@SuppressWarnings("unused")
	private static final int SEARCH_MODE_MULTICAST = 1;
	private static final short deviceType = 0x01; // 设备类型
	private static final short OnlineDevReq = 0x0100; // 在线设备查询请求
	private static int mSearchMode = SEARCH_MODE_BROADCAST;

	private String mMacAddress; // 手机Mac地址
	private WifiManager.MulticastLock mMulticastLock;  //组播锁
	/** 设备信息集合  */
	private List<DeviceIndoor> mDeviceIndoors = new CopyOnWriteArrayList<DeviceIndoor>();

	/**
	 * The MAC address is read once here and reused for every request. If the port cannot be bound,
	 * no thread starts and searchFinished stays false.
	 */
	private DeviceSearch(Context context) {
		mContext = context;
		if (!mDeviceIndoors.isEmpty()) {
			mDeviceIndoors.clear();
		}
		// 获得wifi的mac地址
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		mMacAddress = mWifiInfo.getMacAddress();
		//创建一个WifiManager.MulticastLock对象
		mMulticastLock = mWifiManager.createMulticastLock("sip-phone-multi-lock");
		try {
			mDatagramSocket = new DatagramSocket(RECEIVE_PORT);
			mDatagramSocket.setReuseAddress(true);
			// Without this timeout, receive would block until the socket is closed.
			mDatagramSocket.setSoTimeout(RECEIVE_TIMEOUT);
		} catch (SocketException e) {
			//创建套接字失败（例如端口被占用）
			mDatagramSocket = null;
			Log.e(DEBUG_TAG, " create datagrame socket failed, e=" + e);
		}
		if (null != mDatagramSocket) {
			mWaitThread = new ReceiveWaitThread();
			mWaitThread.start();
		}
	}

	/**
	 * 获取 DeviceSearch 单例
	 * @return DeviceSearch instance 已经 init(Context) 后成功
	 */
	private static DeviceSearch getInstance() {
		// Null before init and after doDestroy.
		return (instance != null) ? instance : null;
	}
	/**
	 * DeviceSearch 应用程序初始化入口,获得实例
	 * @return DeviceSearch instance
	 */
	public static DeviceSearch init(Context c) {
		// Later calls return the existing instance and ignore c until doDestroy resets it.
		return (instance != null) ? instance : (instance = new DeviceSearch(c));
	}

	/**
	 * 启动广播搜索内部实现方法
	 * @throws IOException
	 */
	private static void broadcastSearch() throws IOException {
		if (null == instance) {
			Log.e(DEBUG_TAG, "DeviceSearch is not initialized yet.");
			return;
		}

		// Sends from port 5001 to port 5001. The finally block closes the socket even when the
		// send throws.
		DatagramSocket mBroadSocket = new DatagramSocket(BROADCAST_PORT); 
		try {
			InetAddress mBroadAddress = InetAddress.getByName("255.255.255.255");

			// 封装待发送的消息
			byte[] mSendData = instance.packetSendMessage();
			// 创建消息包
			DatagramPacket mSendPacket = new DatagramPacket(mSendData,
					mSendData.length, mBroadAddress, BROADCAST_PORT);
			// 发送消息包
			mBroadSocket.send(mSendPacket);
		} finally {
			mBroadSocket.close();
		}
	}

	/**
	 * 启动组播搜索内部实现方法
	 * @throws IOException
	 */
	private static void multicastSearch() throws IOException {
		if (null == instance) {
			Log.e(DEBUG_TAG, "DeviceSearch is not initialized yet.");
			return;
		}

		MulticastSocket mSocket = new MulticastSocket(MULTICAST_PORT);
		try {
			// In Java, true disables loopback, so this phone does not receive its own request.
			mSocket.setLoopbackMode(true);
			InetAddress groupAddress = InetAddress.getByName(GROUP_IP);
			mSocket.joinGroup(groupAddress);

			// 封装待发送的UDP消息体
			instance.mMulticastLock.acquire();
			// The lock is held only around the send, and the finally block releases it even if
			// packing or sending throws.
			try {
				byte[] mSendData = instance.packetSendMessage();
				DatagramPacket mSendPacket = new DatagramPacket(mSendData, mSendData.length, groupAddress, MULTICAST_PORT);
				mSocket.send(mSendPacket);
			} finally {
				instance.mMulticastLock.release();
			}
		} finally {
			mSocket.close();
		}
	}

	/**
	 * 启动设备搜索，包括广播和组播两种方式
	 */
	public static void startSearch() {
		// 广播搜索
		try {
			// Each send has its own try, so a broadcast failure still lets the multicast request
			// go out.
			Log.e(DEBUG_TAG, " BroadcastSearh called.");
			broadcastSearch();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 组播搜索
		try {
			Log.e(DEBUG_TAG, " MulticastSearch called.");
			multicastSearch();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断设备搜索是否结束
	 * @return 如果设备搜索结束，返回true
	 */
	public static boolean isFinished() {
		// This dereferences instance directly, so calling it before init, or after doDestroy,
		// throws NullPointerException.
		Log.e(DEBUG_TAG, " isFinished = " + instance.searchFinished);
		return instance.searchFinished;
	}
	/**
	 * 销毁DeviceSearch实例 
	 */
	public static void doDestroy() {
		if (instance != null) {
			instance.isRunning = false;
			if (instance.mDatagramSocket != null) {
				// Closing the socket makes the blocked receive throw, which ends the thread's
				// loop.
				instance.mDatagramSocket.close();
			}
		}
		instance = null;
	}
	/**
	 * 得到当前局域网内在线设备列表 
	 * @return  List&lt;DeviceIndoor></br>
	 * public static void doSomething() {</br>
	 *		List&lt;DeviceIndoor> mDevList = DeviceSearch.getDevList(); </br>
	 *		// TODO something &hellip;</br>
	 * }</br>
	 */
	public static List<DeviceIndoor> getDevList() {
		// Returns the live list, not a copy. Because it is copy-on-write, callers can iterate
		// while the thread adds entries without a ConcurrentModificationException.
		return (getInstance() != null) ? getInstance().mDeviceIndoors : null;
	}

	/** 接收数据 */
	@SuppressWarnings("unused")
	private class ReceiveWaitThread extends Thread {
		// 以循环的方式接收UDP包，超时后结束
		@Override
		public void run() {
			while (isRunning) {
				// A fresh buffer each time means no bytes from an earlier reply remain, because
				// parsing reads the whole buffer. Datagrams longer than 1024 bytes are cut off.
				byte[] mRecvData = new byte[1024]; // 接收回应消息包（应该会大于12）
				DatagramPacket mRecvPacket = new DatagramPacket(mRecvData, mRecvData.length);
				try {
					// 阻塞接收data数据
					mDatagramSocket.receive(mRecvPacket);
					mDatagramSocket.setReuseAddress(true);
					// 拆包解析（解安装收到的数据）
					unpackReceiveMessage(mRecvPacket);
					Log.e(DEBUG_TAG, " >>> received a reponse packet!!!");
				} catch (IOException e) {
					// A timeout (SocketTimeoutException) and a closed socket both land here and
					// stop the loop. So does a short read inside unpackReceiveMessage.
					isRunning = false;
					Log.e(DEBUG_TAG, " Device Search finished");
				}
			}
			Log.e(DEBUG_TAG, "Stop searching thread");
			mDatagramSocket.close();
			// Set only after the socket is closed, so once isFinished is true, port 8088 has been
			// released.
			searchFinished = true;
		};
	}
	
	//发送数据
	private byte[] packetSendMessage() {
		// Bytes 0–1 hold the command {0x01,0x00}, bytes 2–3 the length {0x00,0x0C}, and bytes 4–5
		// the type {0x00,0x01}. Bytes 6–7 stay zero, bytes 8–13 hold the MAC, and bytes 14–15 hold
		// port 8088 = 0x1F98 = {0x1F,0x98}.
		int position = 0;
		byte[] mSendData = new byte[MESSAGE_SEND_DATA_LEN + MESSAGE_HEADER_LEN];
		// 待发送的数据Data
		byte[] temp = shortToBytes(OnlineDevReq);	
		/** 构建发送数据协议包头（命令 + 数据长度 + 设备类型） */
		// 操作命令
		System.arraycopy(temp, 0, mSendData, position, temp.length);
		position += temp.length;
		// 数据长度
		temp = shortToBytes(MESSAGE_SEND_DATA_LEN);
		System.arraycopy(temp, 0, mSendData, position, temp.length);
		position += temp.length;
		// 设备类型
		temp = shortToBytes(deviceType);
		System.arraycopy(temp, 0, mSendData, position, temp.length);
		position += (temp.length + 2);// 另跳过 2 字节
		// 手机MAC地址
		temp = getMacAddress(mMacAddress);
		System.arraycopy(temp, 0, mSendData, position, temp.length);
		position += temp.length;
		// UDP端口号
		temp = shortToBytes(RECEIVE_PORT);
		System.arraycopy(temp, 0, mSendData, position, temp.length);
		position += temp.length;
		return mSendData;
	}
	//接收数据
	private void unpackReceiveMessage(DatagramPacket mDatagramPacket) throws IOException {
		// getData returns the whole 1024-byte buffer, not just the received length. Fields past
		// the datagram's end are read as zeros.
		byte[] mRecvData = mDatagramPacket.getData();
		// 拆包解析（解安装收到的数据）
		Log.d(DEBUG_TAG, " unpack --- mRecvData.length = " + mRecvData.length);
		DataInputStream mInputStream = new DataInputStream(new ByteArrayInputStream(mRecvData));
		// 跳过 4 + 32 + 4 字节数据
		mInputStream.skip(4 + 32 + 4);

		byte[] macAddress = new byte[6];
		// The layout is a 40-byte skipped prefix, a 6-byte MAC, a 2-byte big-endian code, and,
		// unless the code is 1, a 32-byte number, a 4-byte IP and a 128-byte name. That is 212
		// bytes in all.
		mInputStream.read(macAddress, 0, 6);
		int validPosition = 0;
		for (int i = 0; i < macAddress.length; i++) {
			if (macAddress[i] == 0) {
				validPosition = i;
				break;
			}
		}
		String macString = new String(macAddress, 0, validPosition);
		Log.d(DEBUG_TAG, "macString = " + macString);
		short faultCode = mInputStream.readShort();
		// Only code 1 drops the reply. Every other value is parsed further.
		if (faultCode != 1) { //可连接
			byte[] devNum = new byte[32];
			mInputStream.read(devNum, 0, 32);
			// The default is the full length, so a 32-byte number with no zero terminator is kept
			// whole.
			validPosition = devNum.length;
			for (int i = 0; i < devNum.length; i++) {
				if (devNum[i] == 0) {
					validPosition = i;
					break;
				}
			}
			String  mDevNum = new String(devNum, 0, validPosition);
			Log.d(DEBUG_TAG, " unpack --- mDevNum = " + mDevNum);


			int devIpInt = mInputStream.readInt();
			String devIPString = intToIPString(devIpInt);
			Log.d(DEBUG_TAG, " string mDeviceIp = " + devIPString);

			byte[] devName = new byte[128];
			mInputStream.read(devName, 0, 128);
			validPosition = devName.length;
			for (int i = 0; i < devName.length; i++) {
				if (devName[i] == 0) {
					validPosition = i;
					break;
				}
			}
			// The name is decoded as UTF-8, while the number and MAC use the platform default
			// charset.
			String mDevName = new String(devName, 0, validPosition, "UTF-8" );
			Log.d(DEBUG_TAG, " unpack --- mDevName = " + mDevName);

			// Replies with an empty name are dropped. Nothing removes duplicates, so the same
			// device answering twice is added twice.
			if (mDevName != null && mDevName.length() > 0) {
				DeviceIndoor mIndoor = new DeviceIndoor(mDevNum, devIPString, mDevName);
				mDeviceIndoors.add(mIndoor);
			}
			mInputStream.close();
		} else {
			mInputStream.close();
		}
	}

	/**
	 * 短整型转字节数组 
	 * @param n, 短整型
	 * @return bytes数组
	 */
	private byte[] shortToBytes(short n) {
		byte[] b = new byte[2];
		b[1] = (byte) (n & 0xff);
		// Big-endian order: 0x0100 becomes {0x01,0x00}.
		b[0] = (byte) (n >> 8 & 0xff);
		return b;
	}

	/**
	 * int转点分IP字符串
	 * @param intIP, int类型的IP
	 * @return 点分IP字符串
	 */
	private String intToIPString(int intIP) {
		// The unsigned shift keeps the top octet in 0–255. For example, 0xC0A8010A gives 192, 168,
		// 1, 10.
		return String.valueOf(intIP >>> 24) + "." 
		+ String.valueOf((intIP & 0x00FFFFFF) >>> 16) +  "."
		+ String.valueOf((intIP & 0x0000FFFF) >>> 8) + "."
		+ String.valueOf((intIP & 0x000000FF));
	}

	/**
	 * 用":"分隔的Mac地址字符串转Bytes数组
	 * @param mMac, ":"分隔的Mac地址
	 * @return bytes数组
	 */
	private byte[] getMacAddress(String mMac) {
		byte[] macAddress = new byte[6];
		// Each ':'-separated hex pair fills one byte. Fewer than six parts leave trailing zeros,
		// and more than six throw ArrayIndexOutOfBoundsException. A null string throws
		// NullPointerException.
		String[] mMacArr = mMac.split(":");
		for (int i = 0; i < mMacArr.length; i++) {
			macAddress[i] = (byte) Integer.parseInt(mMacArr[i], 16);
		}
		return macAddress;
	}

	/** 设备信息类  */
	public class DeviceIndoor {
		/** 设备号 */
		private String deviceNum;
		/** 设备IP */
		private String deviceIp;		
		/** 设备名称 */
		private String deviceName;

		/**
		 * As an inner class, each entry keeps a reference to its DeviceSearch.
		 */
		public DeviceIndoor(String num, String ip, String name){
			deviceNum = num;
			deviceIp = ip;
			deviceName = name;
		}
		/**
		 * @return the deviceIp
		 */
		public String getDeviceIp() {
			return deviceIp;
		}
		/**
		 * @return the deviceNum
		 */
		public String getDeviceNum() {
			return deviceNum;
		}
		/**
		 * @return the deviceName
		 */
		public String getDeviceName() {
			return deviceName;
		}
	}
}
