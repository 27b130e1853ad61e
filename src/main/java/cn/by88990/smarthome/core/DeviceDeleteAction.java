/*
 * Deletes a batch of devices one at a time, each round taking the first value of deviceNosSA.
 * Ordinary devices are removed with an "rd" command and direct deletes from the local device,
 * remote-bind, scene-bind, crontab, status and join tables, and then the next round starts at
 * once. Device types 0x05, 0x06 and 0x1F, and numbers of 10000 or more (cameras), go through a
 * "tm" table-management request instead. For those, the chain pauses until receive accepts a
 * matching reply or the handler's what 22 message fires. The static deviceInfoNo and DELETE_TYPE
 * hold the step in flight and are shared by every instance.
 */
package cn.by88990.smarthome.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import cn.by88990.smarthome.bo.Company;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.dao.CompanyDao;
import cn.by88990.smarthome.dao.CrontabDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceJoinInDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.dao.RemoteBindDao;
import cn.by88990.smarthome.dao.SceneBindDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.req.RemoveDeviceReq;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.Msg;
import cn.by88990.smarthome.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Description: 删除设备操作
 * </p>
 */
public class DeviceDeleteAction {

	private static String TAG = "DeviceDeleteAction";
	private Context context;
	private MyReceiver receiver;
	private DeviceInfoDao deviceInfoDao;

	/**
	 * 保存设备编号的SparseArray
	 */
	private SparseArray<Integer> deviceNosSA;

	/**
	 * 哪个界面调用的删除设备
	 */
	private String des;
	/**
	 * 当前正在删除的设备编号
	 */
	private static int deviceInfoNo;

	/**
	 * 删除的时候设备的种类
	 */
	private static int DELETE_TYPE;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null) {
				return;
			}
			final byte[] cmd = (byte[]) msg.obj;
			final int what = msg.what;
			// handleMsg runs on its own thread because send may sleep 50 ms, which would otherwise
			// block the handler's looper thread.
			new Thread() {
				@Override
				public void run() {
					handleMsg(cmd, what);
				}
			}.start();
		}
	};

	public DeviceDeleteAction(Context context) {
		this.context = context;
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		// Registration lasts until mFinish; replies for the delete action arrive in MyReceiver and
		// are handled off the main thread by receive.
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.deviceManage_delete_action);
		deviceInfoDao = new DeviceInfoDao(context);
	}

	/**
	 * deviceNosSA is emptied as devices are handled, and 0 and 0 are broadcast to des when it is
	 * empty. Keys must equal their values: entries are read with valueAt(0) but dropped with
	 * remove(deviceInfoNo), which removes by key, so a mismatched entry would be picked again each
	 * round. A value of 0 ends the batch.
	 */
	public void delete(SparseArray<Integer> deviceNosSA, String des) {
		this.deviceNosSA = deviceNosSA;
		this.des = des;
		deleteNextDevice();
	}

	private void handleMsg(byte[] cmd, int what) {
		// A what 21 message resends the request only while a what 22 message is still queued; what
		// 22 moves on by calling deleteNextDevice.
		if (what == 21) {
			if (mHandler.hasMessages(22)) {
				send(cmd);
			}
		} else if (what == 22) {
			deleteNextDevice();
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "onReceive()-接收到广播");
			final int flag = intent.getIntExtra("flag", -1);
			final int event = intent.getIntExtra("event", -1);
			final byte[] buf = intent.getByteArrayExtra("receData");
			new Thread() {
				@Override
				public void run() {
					receive(buf, flag, event);
				}
			}.start();
		}
	}

	private void receive(byte[] buf, int flag, int event) {
		Log.d(TAG, "receive()");
		if (buf != null) {
			// 检查收到是否是对应的消息
			String what = StringUtil.bytesToString(buf, 2, 2);
			// Replies count only while a what 22 message is pending, so a reply that arrives after
			// it has fired is ignored.
			if ("tm".equals(what) && mHandler != null
					&& mHandler.hasMessages(22)) {
				Msg.remove(mHandler, "tm");
				int retResult = buf[7] & 0xff;
				// Results other than 0 and 250 leave the entry in the array, so when what 22
				// fires, deleteNextDevice picks the same device again.
				if (retResult == 0 || retResult == 250) {
					deviceNosSA.remove(deviceInfoNo);
					if (DELETE_TYPE == 1) {
						deviceInfoDao.delDeviceByDeviceNo(deviceInfoNo);
						// 设备删掉后查询所属公司，存在的话删掉公司
						try {
							CompanyDao companyDao = new CompanyDao(context);
							Company company = companyDao
									.selCompanyByDeviceInfoNo(deviceInfoNo);
							if (company != null) {
								// deviceInfoNo now holds the company number, and DELETE_TYPE 2
								// makes the next accepted reply delete that company row.
								deviceInfoNo = company.getCompanyNo();
								byte[] delCompanyCmd = new TableManagementReq()
										.getTableManagementReq(2,
												deviceInfoNo, "company");
								DELETE_TYPE = 2;
								Msg.send(mHandler, "tm", delCompanyCmd);
								send(delCompanyCmd);
							} else {
								deleteNextDevice();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (DELETE_TYPE == 2) {
						CompanyDao companyDao = new CompanyDao(context);
						companyDao.delCompanyByCompanyNo(deviceInfoNo);
						deleteNextDevice();
					} else if (DELETE_TYPE == 3) { // 删除的是摄像头
						CameraDao cameraDao = new CameraDao(context);
						// Camera entries are stored as camera number plus 10000, so 10003 deletes
						// camera 3.
						cameraDao.delCameraByCameraNo(deviceInfoNo - 10000);
						deleteNextDevice();
					}
				}

			}
		}
	}

	private void send(byte[] cmd) {
		// A nonzero return triggers one retry after 50 ms; the retry's result is not checked.
		int sendRet = MinaService.send(cmd);
		if (sendRet != 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			MinaService.send(cmd);
		}
	}

	private void deleteNextDevice() {
		deviceInfoNo = getNextDeleteDeviceNo();
		if (deviceInfoNo == 0) {
			// 所有设备都删除完成
			BroadcastUtil.sendBroadcast(context, 0,
					0, des);
		} else if (deviceInfoNo < 10000) {
			DeviceInfo deviceInfo = deviceInfoDao
					.selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
			// A number with no device row is dropped and skipped.
			if (deviceInfo == null) {
				// 跳过本次 继续删除下一个
				deviceNosSA.remove(deviceInfoNo);
				deleteNextDevice();
				return;
			}
			String extAddr = deviceInfo.getExtAddr();

			// 删除设备 如果是服务器，摄像头及云服务器，通过表管理命令删除
			int deviceType = deviceInfo.getDeviceType();
			if (deviceType == 0x05 || deviceType == 0x06 || deviceType == 0x1F) {
				// 摄像头和服务器
				DELETE_TYPE = 1;
				try {
					byte[] cmd = new TableManagementReq()
							.getTableManagementReq(2, deviceInfoNo, "deviceInfo");
					if (cmd != null) {
						Msg.send(mHandler, "tm", cmd);
						send(cmd);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Returning here leaves the chain waiting for receive or the what 22 message.
				return;
			}

			// DELETE_TYPE 0 marks the local path; receive handles no reply for it.
			DELETE_TYPE = 0;
			// 结点表
			byte[] DCCmd = removeDevice(extAddr);
			// The rd command is sent once without waiting for a reply, and the local rows below
			// are deleted whatever the outcome.
			MinaService.send(DCCmd);
			LogUtil.d(TAG, "deleteNextDevice()-删除设备表");
			// 设备表信息
			deviceInfoDao.delDeviceByExtAddr(extAddr);
			// 遥控器绑定表
			Log.d(TAG, "deleteNextDevice()-删除遥控器绑定表");
			RemoteBindDao remoteBindDao = new RemoteBindDao(context);
			remoteBindDao.delRemoteBindByDeviceInfoNo(deviceInfoNo);
			// 情景绑定表
			LogUtil.d(TAG, "deleteNextDevice()-删除情景绑定表");
			SceneBindDao sceneBindDao = new SceneBindDao(context);
			sceneBindDao.delSceneByDeviceIfoNo(deviceInfoNo);
			// 定时任务表
			CrontabDao crontabDao = new CrontabDao(context);
			Log.d(TAG, "deleteNextDevice()-删除定时任务表");
			crontabDao.delCrontabByeviceIfoNo(deviceInfoNo);
			try {
				// 设备状态表
				LogUtil.d(TAG, "deleteNextDevice()-删除设备状态表");
				DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
				deviceStatusDao.delDeviceStatusByDeviceNo(deviceInfoNo);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// 设备入网表
				LogUtil.d(TAG, "deleteNextDevice()-删除设备入网表");
				DeviceJoinInDao deviceJoinInDao = new DeviceJoinInDao(context);
				deviceJoinInDao.delDeviceJoinByExtAddr(extAddr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			deviceNosSA.remove(deviceInfoNo);
			// Each ordinary device adds one recursion level, so a long run of them nests that many
			// calls before a table-management device or the end of the array.
			deleteNextDevice();
		} else {
			// 摄像头
			DELETE_TYPE = 3;
			try {
				byte[] buf = new TableManagementReq().getTableManagementReq(2,
						deviceInfoNo - 10000, "camera");
				if (buf != null) {
					Msg.send(mHandler, "tm", buf);
					send(buf);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return;
		}

	}

	/**
	 * 获取下一个删除的设备编号
	 */
	private int getNextDeleteDeviceNo() {
		// Returns 0 for an empty array, which deleteNextDevice treats as the end of the batch.
		int no = 0;
		if (deviceNosSA.size() > 0) {
			no = deviceNosSA.valueAt(0);
		}
		return no;
	}

	/**
	 * 生成删除设备命令
	 * @param address
	 */
	private byte[] removeDevice(String address) {
		RemoveDeviceReq removeDeviceReq = new RemoveDeviceReq();
		removeDeviceReq.setCallbackId(0);
		removeDeviceReq.setCmd("rd");
		removeDeviceReq.setDeviceAddress(address);
		removeDeviceReq.setHead("hd");
		removeDeviceReq.setLen(18);
		removeDeviceReq.setRejoin(0);
		removeDeviceReq.setRemoveChildren(0);
		removeDeviceReq.setTimeOut(0);

		return removeDeviceReq.getReq();
	}

	public void mStopModify() {
		// Drops the pending "tm" messages and wakes any thread waiting on this object's monitor.
		Msg.remove(mHandler, "tm");
		synchronized (this) {
			this.notify();
		}
	}

	public void mFinish() {
		// After this, pending "tm" messages are gone and replies no longer reach receive.
		Msg.remove(mHandler, "tm");
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

}
