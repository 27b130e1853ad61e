package com.syronor.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.syronor.sdk.xmlrpc.XMLRPCClient;
import com.syronor.sdk.xmlrpc.XMLRPCException;
import com.syronor.sdk.xmlrpc.XMLRPCFault;

import java.net.URI;

import org.apache.http.conn.HttpHostConnectException;

/**
 * 该类提供登录操作。
 * 使用该类提供手机终端账号和密码登录家居室内机。
 */
public final class LoginToIndoor {
	private static final String DEBUG_TAG = "LoginToIndoor"; //调试TAG
	private static LoginToIndoor instance = null; // 单例
	private Context mContext; //上下文
	/** 服务器URI */
	private URI mServerUri; 
	/** XMLRPCClient 实例对象 */
	private XMLRPCClient client;
	/** 提供登录成功后对应事件的监听器接口 */
	private onLoginListener mListener;
	/**	手机Mac地址（唯一标示） */
	private String mMacAddres;
	/**	手机IP地址 */
	private int mIpAddress;
	/** 家居室内机回调信息 */
	private LoginResultInfo mResultInfo;
	/** 端口号 */
	private static final int SUBCRIBE_PORT = 8889;

	/**
	 * @param context
	 * @param inDoor 家居室内机IP地址
	 * @return 返回LoginToIndoor实例
	 */
	public static LoginToIndoor init(Context context, String inDoor) {
		// Each call replaces the instance. A call already running on an older instance still
		// reports to that instance's listener.
		if(instance != null){
			instance = null;
		}
		instance = new LoginToIndoor(context, inDoor);
		return instance;
	}

	/**
	 * @param context 上下文
	 * @param indoorIp 家居室内机IP地址
	 */
	@SuppressWarnings("unused")
	private LoginToIndoor(Context context, String indoorIp) {
		mContext = context;
		// The listener can only come from the Context. Without it, login still runs but the result
		// is not delivered anywhere.
		if (context instanceof onLoginListener) {
			mListener = (onLoginListener) context;
		} else {
			mListener = null;
			Log.e(DEBUG_TAG, " not implement onLoginListener interface.");
		}
		String mUri = "http://" + indoorIp + ":8010/RPC2";

		// The IP is inserted verbatim, and URI.create throws IllegalArgumentException if the
		// resulting text is not a valid URI.
		mServerUri = URI.create(mUri);
		client = new XMLRPCClient(mServerUri);
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		/**
		 * 获得当前连接Info
		 */
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		mMacAddres = mWifiInfo.getMacAddress();
		/**
		 * 获得手机IP地址
		 */
		mIpAddress = mWifiInfo.getIpAddress();
		instance = this;
	}

	/**
	 * 供外部激活登陆
	 * @param number 当前APP账号
	 * @param password 当前APP密码
	 */
	public static void login(String number, String password) {
		// Before init, this does nothing and no callback follows.
		if (instance != null) {
			instance.loginInternal(number, password);
		}
	}
	/**
	 * 登陆内部实现
	 * @param number 当前APP账号
	 * @param password 当前APP密码
	 */
	private void loginInternal(String number, String password) {
		final String number2 = number;
		final String password2 = password;
		//回调端口
		final int subcribePort = SUBCRIBE_PORT;
		//回调IP地址
		final String subcribeIp = ipIntToString(mIpAddress);
		final String macString = mMacAddres;
		XMLRPCMethod method = new XMLRPCMethod("LoginToRoom", new XMLRPCMethodCallback() {

			@Override
			public void callFinished(Object result) {
				if (null != result) {
					// The result must be an Object[] with at least five elements, otherwise this
					// throws ClassCastException or ArrayIndexOutOfBoundsException. Elements 0–4
					// become account, server IP, server port, device number and device name.
					Object[] mObjects = (Object[]) result;
					mResultInfo = new LoginResultInfo (mObjects[0].toString(), mObjects[1].toString(), mObjects[2].toString(),
							mObjects[3].toString(), mObjects[4].toString());
				} else {
					mResultInfo = null;
				}
				
				if (mListener != null) {
					mListener.loginFinished(mResultInfo);
				}
			}
		});
		// The server reads these by position, so their order must not change.
		Object[] params = {
				macString, //传入手机Mac地址, 用于标识用户
				number2,
				password2,
				subcribeIp,
				subcribePort //回调地址的监听端口
		};
		Log.e(DEBUG_TAG, " number = " + number);
		method.call(params);
	}

	/**
	 * 远程过程调用
	 */
	class XMLRPCMethod extends Thread {
		private String mMethod;
		private Object[] mParams;
		private Handler mHandler;
		private XMLRPCMethodCallback mCallback;

		public XMLRPCMethod(String method, XMLRPCMethodCallback callback) {
			mMethod = method;
			mCallback = callback;
			// Handler() binds to the Looper of the thread that builds this object, so
			// loginInternal must run on a thread with a Looper, such as the main thread. The
			// callback runs back on that thread.
			mHandler = new Handler();
		}

		public void call() {
			call(null);
		}

		public void call(Object[] params) {
			mParams = params;
			// Uses Thread.start, so each XMLRPCMethod can be called only once; a second call
			// throws IllegalThreadStateException.
			start();
		}

		@Override
		public void run() {
			try {
				// The network call runs on this worker thread, and only the callback is posted
				// back.
				final Object result = client.callEx(mMethod, mParams);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.callFinished(result);
					}
				});

			} catch (final XMLRPCFault e) {
				// A server fault is logged with its string and code, and the caller receives null.
				mHandler.post(new Runnable() {			
					@Override
					public void run() {
						Log.e(DEBUG_TAG, " faultString = " + e.getFaultString() + " faultCode = " + e.getFaultCode());
						mCallback.callFinished(null);
					}
				});
			} catch (final XMLRPCException e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Throwable mCause = e.getCause();
						// A refused connection gets its own log line, but the caller still
						// receives null in both branches.
						if (mCause instanceof HttpHostConnectException) {
							Log.e(DEBUG_TAG, " can not connect to server.");
						} else {
							Log.e(DEBUG_TAG, " error, message = " + e.getMessage());
						}

						mCallback.callFinished(null);
					}
				});
			}
		}
	}

	/**
	 * 远程回调接口
	 */
	private interface XMLRPCMethodCallback {
		abstract void callFinished(Object result);
	}

	/**
	 * int类型转字符串IP
	 * @param ipAddress int类型的IP
	 * @return 字符串的IP
	 */
	private String ipIntToString(int ipAddress) {
		String  ipString = (ipAddress & 0xFF) + "." +
                (ipAddress >> 8 & 0xFF) + "." +
                (ipAddress >> 16 & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
		return ipString;
	}

	/**
	 * 登录成功后监听器接口
	 */
	public interface onLoginListener {
		/** 
		 * @param loginResultInfo 回调传过来的参数
		 */
		void loginFinished(LoginResultInfo loginResultInfo);
	}

	/** 登录之后家居室内机回调信息类 */
	public class LoginResultInfo {
		/** SIP服务器IP */
		private String sipServerIp;
		/** SIP服务器端口号 */
		private String sipServerPort;
		/** SIP账号 */
		private String sipAccount;
		/** 设备号 */
		private String deviceNum;
		/** 设备名称 */
		private String deviceName;

		/**
		 * @param account SIP账号
		 * @param server SIP服务器IP
		 * @param port SIP服务器端口号
		 * @param devNum 设备号
		 * @param devName 设备名称
		 */
		public LoginResultInfo(String account, String server, String port,
				String devNum, String devName) {
			// The constructor's parameter order (account, server, port, number, name) follows the
			// order of the server's reply array, not the order the fields are declared.
			sipAccount = account;
			sipServerIp = server;
			sipServerPort = port;
			deviceNum = devNum;
			deviceName = devName;
		}

		/**
		 * @return the sipAccount
		 */
		public String getSipAccount() {
			return sipAccount;
		}
		
		/**
		 * @return the sipServerIp
		 */
		public String getSipServer() {
			return sipServerIp;
		}

		/**
		 * @return the sipServerPort
		 */
		public String getSipPort() {
			return sipServerPort;
		}

		/**
		 * @return the deviceNum
		 */
		public String getDevNum() {
			return deviceNum;
		}

		/**
		 * @return the deviceName
		 */
		public String getDevName() {
			return deviceName;
		}
	}
}
