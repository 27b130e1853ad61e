package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBindInfo;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.SceneBindDao;
import cn.by88990.smarthome.dao.SceneDao;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 情景：运行情景、把设备移出情景。
 * A scene runs as one "dc" scene recall (Order.SCENE_CMD) sent to the scene's group with its
 * scene id; the gateway then has each device bound to the scene (table 6) do its action. The
 * frames are written into the caller's buffers and sent by the caller (DcAction, TableManageAction).
 */
public class SceneAction {
	private static final String TAG = "SceneAction";
	/** 不能加入情景的装置：红外遥控、红外转发器、情景面板、可视对讲、门锁、窗帘控制面板及另两种 */
	private static final int[] NOT_IN_SCENE = { 6, 10, 12, 13, 14, 32, 33, 254, 1632 };
	private Context context;

	public SceneAction(Context context) {
		this.context = context;
	}

	/** 该装置能否加入情景（传感器和上面的装置不能） */
	public static boolean isAddScene(int appDeviceId) {
		for (int id : NOT_IN_SCENE) {
			if (id == appDeviceId) {
				return false;
			}
		}
		return !DeviceTool.isSensor(appDeviceId);
	}

	/**
	 * 运行情景：sceneBuf写入发给情景组的情景调用
	 * @return 0 成功，其他同ZCLAction.getZCL
	 */
	public int sceneControl(Scene scene, IoBuffer sceneBuf) {
		LogUtil.d(TAG, "sceneControl()-sceneNo[" + scene.getSceneNo() + "]");
		return new ZCLAction(context).getZCL(Order.SCENE_CMD, scene.getSceneId(), 0, scene.getGroupId(), sceneBuf);
	}

	/**
	 * 把设备移出情景。sceneBuf写入发给设备的"dc"移除情景命令（红外设备不存情景，不写），tableBuf写入删除该设备在情景中
	 * 各绑定行的"tm"命令。order是调用者所移的动作；设备的全部绑定一起移出。
	 */
	public void removeDeviceFromScene(int sceneNo, int deviceInfoNo, IoBuffer sceneBuf, IoBuffer tableBuf, String order)
			throws Exception {
		Scene scene = new SceneDao(context).selSceneBySceneNo(sceneNo);
		DeviceInfo deviceInfo = new DeviceInfoDao(context).selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
		if (!DeviceTool.isIrDevice(deviceInfo.getDeviceType())) {
			ZCLBase zcl = new ZCLBase();
			zcl.setDevice(deviceInfo.getExtAddr(), deviceInfo.getEndPoint());
			// Remove Scene：组号（2字节，低位在前）、情景号
			zcl.setCommand(Cluster.C_SCENES_CLUSTER, 0x02, scene.getGroupId(), scene.getGroupId() >> 8, scene.getSceneId());
			sceneBuf.put(zcl.getFrame());
		}
		List<Integer> nos = new ArrayList<Integer>();
		for (SceneBindInfo info : new SceneBindDao(context).selSceneBindInfosBySceneNo(sceneNo)) {
			if (info.getDeviceInfoNo() == deviceInfoNo) {
				nos.add(info.getSceneBindNo());
			}
		}
		tableBuf.put(new TableManagementReq().getTableManagementReq(0, 2, 6, nos));
	}
}
