/*
 * Maps security-lock reports to bind orders and builds the ZCL commands that bind the lock to a
 * device or a scene. The static getLockBindInfo turns a ZCL cluster and a payload byte into an
 * order string and a value. getBindZCLCmd takes such an order, looks up the bound device by number
 * and rewrites type-specific orders into generic ones. It then passes a parameter map to ZCLBase
 * for the lock's own address and endpoint from the constructor.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.RemoteBind;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.secondLock.bo.LockBindBo;
import cn.by88990.smarthome.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 安全锁 数据上报
 */
public class LockBindAction {
	private Context context;
	private String extAddr;
	private int endPoint;
	private String TAG = "LockBindAction";
	/**
	 * Reused by getBindZCLCmd and cleared before each command is built.
	 */
	Map<String, Object> searchMap = new HashMap<String, Object>();
	private RemoteBind remoteBind;

	public LockBindAction(Context context, String extAddr, int endPoint) {
		this.context = context;
		this.extAddr = extAddr;
		this.endPoint = endPoint;
	}

	// 解析上报数据
	public static LockBindBo getLockBindInfo(byte[] payLoad, byte[] cluster,
			int endPoint, int deviceType) {

		LockBindBo lockBindBo = new LockBindBo();
		String order = "";
		// An unmatched cluster, or a payload value with no case, returns an empty order. Unmatched
		// clusters also keep the value -1.
		int val = -1;

		if (Arrays.equals(cluster, Cluster.C_ON_OFF_CLUSTER)) {
			val = payLoad[0] & 0xFF;
			if (val == 0) {

				order = "010008";

				if (deviceType == 70) {

					order = "010022";
				}

			}

			if (val == 1) {

				order = "010007";
				// On endpoint 2 of a type-8 device, payload 1 gives order 010008 with value 0
				// instead of 010007.
				if (deviceType == 8 && endPoint == 2) {
					order = "010008";
					val = 0;
				}

				if (deviceType == 70) {
					order = "010021";
				}
			}

			if (val == 2) {
				order = "010012";
			}
		} else if (Arrays.equals(cluster, Cluster.C_LEVEL_CONTROL_CLUSTER)) {
			order = "010001";
			// Level and colour values come from payload bytes 1 and 2, so those payloads need at
			// least 2 and 3 bytes.
			val = payLoad[1] & 0xFF;
		}

		else if (Arrays.equals(cluster, Cluster.C_COLOUR_CONTROL_CLUSTER)) {
			order = "010011";
			val = payLoad[2] & 0xFF;
		}

		else if (Arrays.equals(cluster, Cluster.C_NewCurtain_CLUSTER)) {

			val = payLoad[0] & 0xFF;
			if (val == 1) {
				order = "010018";
			}
			if (val == 0) {
				order = "010017";
			}

			if (val == 2) {
				order = "010019";
			}
		}

		else if (Arrays.equals(cluster, Cluster.C_LOCK_CLUSTER)) {
			val = payLoad[0] & 0xFF;
			if (val == 1) {
				order = "020003";
			}
			if (val == 0) {
				order = "020002";
			}
		}

		lockBindBo.setOrder(order);
		lockBindBo.setValue(val);

		return lockBindBo;
	}

	// 安全锁以及门磁绑定
	public byte[] getBindZCLCmd(String order, int bindedNo, int value,
			String begin,String end) {
		remoteBind = null;
		remoteBind = new RemoteBind();
		remoteBind.setOrder(order);
		remoteBind.setValue(value);

		byte[] buf = null;
		DeviceInfo bindedDeviceInfo;
		int deviceType = -1;

		// 场景
		boolean isScene = "020000".equals(order);
		// 打开API接口，进行数据库操作
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		// 按照编号返回设备信息
		bindedDeviceInfo = deviceInfoDao.selectDeviceInfoByDeviceInfoNo(bindedNo);

		// Order 020000 marks a scene, where bindedNo is a scene id. For any other order, the
		// device found by bindedNo supplies the type.
		if (!isScene) {
			LogUtil.d(TAG, "addToRemtoe()-bindedDeviceInfo=" + bindedDeviceInfo);
			deviceType = bindedDeviceInfo.getDeviceType();
		}
		// 类型5、6、31的设备不生成指令
		if (isScene
				|| !(deviceType == 5 || deviceType == 6 || deviceType == 31)) {

			// For a type-8 device given 010008, the bind is retargeted to endpoint 2 at the same
			// address with order 010007 and value 0. If no such device exists, the original target
			// and order stay.
			if (deviceType == 8
					&& "010008".equals(order)) {
				LogUtil.d(TAG, "addToRemtoe()-遥控器或按键面板选择了窗帘2路");
				// 设备的IEEE地址
				String extAddr = bindedDeviceInfo.getExtAddr();
				DeviceInfo curtain2 = null;
				// 根据设备IEEE地址查询第2路设备
				try {
					// The local extAddr in this block is the bound device's address. The ZCL calls
					// below use the field, which holds the lock's address.
					curtain2 = deviceInfoDao.selDeviceByAddressAndEndPoint(
							extAddr, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.d(TAG, "addToRemtoe()-窗帘2路：" + curtain2);
				if (curtain2 != null) {
					bindedDeviceInfo = curtain2;
					remoteBind.setBindDeviceIndex(bindedDeviceInfo
							.getDeviceInfoNo());
					remoteBind
							.setOrder("010007");
					remoteBind.setValue(0);
				}
			}

			if (deviceType == 70) {
				// 类型70设备的开关指令转换为通用开关指令

				if ("010021".equals(order)) {
					remoteBind
							.setOrder("010007");

				} else if ("010022".equals(order)) {

					remoteBind
							.setOrder("010008");
				}

			}

			// 产生控制指令
			if (isScene) {
				// Scene commands use action 50 and pass the scene id as a string. Device binds
				// below use action 48 and pass the RemoteBind with the target's address and
				// endpoint.
				int action = 50;
				// 门磁响应执行场景
				int callbackId = 0;
			
				searchMap.clear();
				if (remoteBind != null) {
					searchMap.put("sceneId", bindedNo + ""); 
					searchMap.put("begin",begin);
					searchMap.put("end",end);
					buf = new ZCLBase().getSecondLockControlZCL(action,
							callbackId, extAddr, endPoint, searchMap);
				}

				// 其他设备响应
			} else {

				int action = 48;
				// 门磁响应执行绑定动作
				int callbackId = 0;
				searchMap.clear();
				if (remoteBind != null) {
					searchMap.put("remoteBind", remoteBind);
					searchMap.put("bindDeviceExtAddr",
							bindedDeviceInfo.getExtAddr());
					searchMap.put("bindEndPoint",
							bindedDeviceInfo.getEndPoint() + "");
					searchMap.put("begin",begin);
					searchMap.put("end",end);
					buf = new ZCLBase().getSecondLockControlZCL(action,
							callbackId, extAddr, endPoint, searchMap);
				}


			}

		}
		return buf;
	}

}
