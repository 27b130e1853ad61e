/*
 * Deletes devices of several kinds and the local rows tied to them, reporting the outcome to the
 * one listener set with setOnResultListener. Most paths show a progress dialog, record the kind of
 * step in tmType and start it with tableManage; the flag 132 case of onResult then deletes the
 * matching SQLite rows by tmType and either starts the next step or finishes. Multi-step deletions
 * keep their work queues in deviceInfos (a device, then any company row) and remoteBinds (one bind
 * per round, through tableManage or a ZCL unbind confirmed by flag 142). tmType, deviceInfoNo and
 * these queues are shared fields, so a second deletion started on the same instance before the
 * first ends overwrites them.
 */
package cn.by88990.smarthome.control;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Company;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.bo.RemoteBind;
import cn.by88990.smarthome.core.CmdManage;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ZCLBase;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.dao.CompanyDao;
import cn.by88990.smarthome.dao.DeleteDeviceDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.RemoteBindDao;
import cn.by88990.smarthome.fragment.SecurityFragment;
import cn.by88990.smarthome.healthy.dao.HealthDeviceDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.tutk.bo.CDeviceInfo;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteDeviceOperate extends TableOperate{
	private int deviceInfoNo;
	private static final String TAG="DeleteDeviceOperate",ME="DeleteDeviceOperate";
	private IOPerate ioPerate;
	private List<DeviceInfo> deviceInfos;
	private DeviceInfoDao deviceInfoDao;//虚拟红外设备，影音中心，一体机
	private int companyNo,dcType,tmType;//0红外,1设备,2厂商,3遥控绑定,4摄像机,5健康设备
	private RemoteBindDao remoteBindDao;
	private List<RemoteBind> remoteBinds;
	private Context context;
	private RemoteBind remoteBind;
	private Dialog progDialog;
	private DeviceInfo intercom;
	/** 要删除的摄像头行：网关删好时本地行也已删除，先读出 */
	private OCamera camera;
	private DcAction dcAction;
	/**
	 * Created on the thread that constructs this object, so message 0 closes the progress dialog
	 * on that thread's looper even when onResult(int) posts it from a worker thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				MyDialog.dismiss(progDialog);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One dialog is created here and reused by every deletion path, so all show and dismiss calls
	 * act on the same dialog.
	 */
	public DeleteDeviceOperate(Context context){
		super(context);
		this.context=context;
		progDialog = MyDialog.getMyDialog(context);
		deviceInfoDao = new DeviceInfoDao(context);//代替（一体机，虚拟红外设备，影音中心）表
		deviceInfos = new ArrayList<DeviceInfo>();
		dcAction = new DcAction(context);
	}
	/**
	 * 按地址删除设备并清除本地数据
	 * @param extAddr
	 */
	public void delDeviceinfo(final String extAddr){
		LogUtil.d(ME, "delDeviceinfo()-extAddr["+extAddr+"]");
		VibratorUtil.setVirbrator(context);
		MyDialog.show(context, progDialog);
		// The remove command and the DeleteDeviceDao cleanup run off the main thread;
		// onPostExecute then closes the dialog and reports 0 on the main thread without waiting
		// for any reply.
		AsyncTask<Void, Void, Void> task=new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				MinaService.send(CmdManage.getRemoveDeviceCmd(extAddr));
				new DeleteDeviceDao(context).deleteDeviceInfo(extAddr);
				return null;
			}
			protected void onPostExecute(Void result) {
				MyDialog.dismiss(progDialog);
				onResult(0);//通知页面
			};
		};
		task.execute();
	}
	/**
	 * 红外设备,影音中心
	 * @param deviceItem
	 */
	public void delIrDeviceInfo(DeviceItem deviceItem){
		LogUtil.d(ME, "delIrDeviceInfo()-deviceItem["+deviceItem+"]");
		deviceInfoNo = deviceItem.getDeviceNo();
		VibratorUtil.setVirbrator(context);
		MyDialog.show(context, progDialog,mHandler);
		tmType = 1;
		if(deviceInfos!=null){
			deviceInfos.clear();
		}else{
			deviceInfos = new ArrayList<DeviceInfo>();
		}
		// The queue holds only this device; the tmType 1 and 2 branches pop it after the device
		// row and any company row are deleted, then end with delete_success and onResult(0).
		deviceInfos.add(deviceInfoDao.selectDeviceInfoByDeviceInfoNo(deviceInfoNo));//把此设备信息输入得到的集合中
		// Table 3 with operation 2; when it completes, the flag 132 handler acts on tmType 1.
		tableManage(deviceInfoNo, 3, 2, "DeleteDeviceOperate");
	}
	/**
	 * 发送删除设备命令
	 * @param deviceItem
	 */
	public void delIr(DeviceItem deviceItem){
		LogUtil.d(ME, "delIr()-deviceItem["+deviceItem+"]");
		deviceInfoNo = deviceItem.getDeviceNo();
		final String extAddr=deviceItem.getExtAddr();
		VibratorUtil.setVirbrator(context);
		MyDialog.show(context, progDialog);
		new Thread(){
			@Override
			public void run() {
				// No branch of the flag 132 handler matches tmType 0, so this path only sends the
				// remove command; the screen's "rd" reply deletes the rows, so the dialog closes here.
				tmType=0;
				MinaService.send(CmdManage.getRemoveDeviceCmd(extAddr));
				MyDialog.dismiss(progDialog, mHandler);
			}
		}.start();
	}
	//U-need recBroadcast
	public void delIntercom(DeviceItem deviceItem){
		LogUtil.d(ME, "delIr()-deviceItem["+deviceItem+"]");
		deviceInfoNo = deviceItem.getDeviceNo();
		final String extAddr=deviceItem.getExtAddr();
		remoteBindDao=new RemoteBindDao(context);
		VibratorUtil.setVirbrator(context);
		MyDialog.show(context, progDialog,mHandler);
		// Registered before the worker starts so a flag 142 broadcast from the first ZCL unbind is
		// not missed; it is unregistered when removeBinds finds no binds left, or on a timeout or
		// failure.
		BroadcastUtil.recBroadcast(receiver, context, "DeleteDeviceOperate");
		new Thread(){
			@Override
			public void run() {
				MinaService.send(CmdManage.getRemoveDeviceCmd(extAddr));
				// The row is read before the delete because removeBinds passes it to
				// getRemoveRemoteSingleKeyBindZCL for every bind that is not an IR one.
				intercom = deviceInfoDao.selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
				deviceInfoDao.delDeviceByDeviceNo(deviceInfoNo);
				if(deviceInfos!=null){
					deviceInfos.clear();
				}
				remoteBinds=new RemoteBindDao(context).selAllRemoteBind(deviceInfoNo);// 该设备对下的所有remoteBind
				// removeBinds handles only the head of remoteBinds; the tmType 3 branch drops that
				// head and calls removeBinds again until the list is empty.
				removeBinds();
			}
		}.start();
	}
	/**
	 * 删除摄像机
	 * @param deviceItem
	 */
	public void delCamera(DeviceItem deviceItem){
		LogUtil.d(ME, "delCamera()-deviceItem["+deviceItem+"]");
		deviceInfoNo = deviceItem.getDeviceNo();
		// Numbers above 10000 lose 10000 and the item is updated to match, e.g. 10007 becomes 7;
		// exactly 10000 is left as it is.
		if(deviceInfoNo>10000*1){
			deviceInfoNo=deviceInfoNo-10000;
			deviceItem.setDeviceNo(deviceInfoNo);
		}
		VibratorUtil.setVirbrator(context);
		MyDialog.show(context, progDialog,mHandler);
		new Thread(){
			@Override
			public void run() {
				if(deviceInfos!=null){
					deviceInfos.clear();
				}
				tmType=4;
				camera = new CameraDao(context).selCameraByCameraNo(deviceInfoNo);
				// Table 10 with operation 2; on success the tmType 4 branch stops the live camera
				// and deletes this row.
				tableManage(deviceInfoNo, 10, 2, "DeleteDeviceOperate");
			}
		}.start();
	}
	
	/**
	 * 删除健康设备
	 * @param deviceItem
	 */
	public void delHealthDevice(DeviceItem deviceItem){
		LogUtil.d(ME, "delHealthDevice()-deviceItem["+deviceItem+"]");
		deviceInfoNo = deviceItem.getDeviceNo();
		// Numbers above 20000 lose 20000, e.g. 20003 becomes 3, a different threshold from the
		// 10000 in delCamera.
		if(deviceInfoNo>10000*2){
			deviceInfoNo=deviceInfoNo-10000*2;
			deviceItem.setDeviceNo(deviceInfoNo);
		}
		VibratorUtil.setVirbrator(context);
		MyDialog.show(context, progDialog,mHandler);
		new Thread(){
			@Override
			public void run() {
				if(deviceInfos!=null){
					deviceInfos.clear();
				}
				tmType=5;
				// Table 21; on success the tmType 5 branch deletes the health row by the reduced
				// number.
				tableManage(deviceInfoNo, 21, 2, "DeleteDeviceOperate");
			}
		}.start();
	}
	
	/**
	 * Only one listener is kept; a later call replaces it, and with none set onResult(int) only
	 * logs an error.
	 */
	public void setOnResultListener(IOPerate ioPerate) {
		this.ioPerate = ioPerate;
	}
	/**
	 * Action completed
	 * @param result
	 */
	private void onResult(int result){
		// Closing goes through message 0 so it also works when this is reached from a worker
		// thread, such as the end of removeBinds in delIntercom; the listener itself is called on
		// the current thread.
		if(mHandler!=null){
			mHandler.sendEmptyMessage(0);
		}
		if(ioPerate!=null){
			ioPerate.onResult(result);
		}else{
			LogUtil.e(ME, "onResult()-ioPerate对象为空");
		}
	}
	
	/**
	 * Works only on remoteBinds.get(0), kept in remoteBind for the later callbacks. Orders
	 * starting with 2 or 3 go straight to the table 7 step; others first send a ZCL remove-bind
	 * frame built from intercom, and the table step follows when flag 142 reports 0. An empty list
	 * ends the run: the receiver is unregistered and the listener is told 0.
	 */
	private void removeBinds(){
		if(remoteBinds.size()>0){
			remoteBind = remoteBinds.get(0);
			if(isIrDevice(remoteBind.getOrder())){
				tmType=3;
				tableManage(remoteBind.getRemoteBindNo(), 7, 2, "DeleteDeviceOperate");
			}else{
				tmType=3;
				dcType = 0;
				ZCLBase zclBase = new ZCLBase();
				byte [] buf = zclBase.getRemoveRemoteSingleKeyBindZCL(intercom, remoteBind, 0);
				dcAction.zclControl(buf, "DeleteDeviceOperate", false);
			}
		}else{
			unRegisterReceiver(context);
			onResult(0);
		}
	}
	/**
	 * True when the first character of oder is the digit 2 or 3, e.g. "21" gives true and "12"
	 * false; null or empty gives false, and a first character that is not a digit makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private boolean isIrDevice(String oder){
		boolean temp = false;
		if(oder!=null&&oder.length()>0&&(2==(Integer.valueOf(oder.substring(0, 1)))|| 3==(Integer.valueOf(oder.substring(0, 1))))){
			temp = true;
		}
		return temp;
	}
	@Override
	public void unRegisterReceiver(Context context) {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	/**
	 * Handles flag 142 broadcasts during delIntercom: result 0 with dcType 0 starts the table step
	 * for the current remoteBind, 256 is a timeout, and any other code is a failure shown with its
	 * number.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {  
        public void onReceive(Context rcvContext, Intent intent) {
        	// A missing flag reads as -1, which matches no case and is ignored.
        	int flag=intent.getIntExtra("flag", -1);
        	int result=intent.getIntExtra("event", -1);
        	switch (flag) {
			case 142:
				if(result == 0){
					if(dcType==0){
						dcType=0;
						tableManage(remoteBind.getRemoteBindNo(), 7, 2, "DeleteDeviceOperate");
					}
				}else if(result == 256){
					unRegisterReceiver(context);
					MyDialog.dismiss(progDialog,mHandler);
					ToastUtil.show(context, R.string.timeOut_error, 1);
				}else {
					unRegisterReceiver(context);
					MyDialog.dismiss(progDialog,mHandler);
					//Maybe unknow error
					ToastUtil.show(context, mHandler,context.getString(R.string.delete_fail)+"["+result+"]", 1);
				}
				break;
			default:
				break;
			}
        }
	};
	@Override
	public void onResult(String actionType,int flag, int result) {
		LogUtil.d(ME, "onResult()-type["+actionType+"],flag["+flag+"],result["+result+"],tmType["+tmType+"]");
		// Flag 132 ends a tableManage step: results 0 and 0xFA both count as success and dispatch
		// on tmType to delete that step's rows, while 0x100 (timeout) and any other result close
		// the dialog, unregister the receiver and show a toast. Flag 142 is handled like the
		// receiver's case but leaves the receiver registered on errors.
		switch (flag) {
		case 132://开始->设备（一体机，虚拟红外设备，影音中心）表 搬移到中间表-
			switch (result) {
			case 0:
			case 0xFA:
				if(tmType==1){
					// update operate
					deviceInfoDao.delDeviceByDeviceNo(deviceInfoNo);
					LogUtil.d(ME, "onResult()-tmType"+tmType+"删除设备deviceInfoNo"+deviceInfoNo);
					//delete company if exist
					CompanyDao cDao = new CompanyDao(context);
					// Looked up after the device row is gone, using the same deviceInfoNo; a
					// linked company row adds a tmType 2 step before the queue advances.
					Company company =cDao.selCompanyByDeviceInfoNo(deviceInfoNo);
					if(company!=null){
						tmType = 2;
						companyNo = company.getCompanyNo();
						tableManage(companyNo, 11, 2, "DeleteDeviceOperate");//中间表->数据库 状态
					}else{
						// Without a company the head is popped here; with the single item seeded
						// by delIrDeviceInfo this ends with delete_success.
						if(deviceInfos!=null&&deviceInfos.size()>0){
							deviceInfos.remove(0);
							LogUtil.d(ME, "onResult()-deviceInfos.remove(0)成功删除一个设备tmType"+tmType);
							if(deviceInfos.size()>0){
								DeviceInfo deviceInfo = deviceInfos.get(0);
								deviceInfoNo = deviceInfo.getDeviceInfoNo();
								tmType=1;
								tableManage(deviceInfoNo, 3, 2, "DeleteDeviceOperate");
								LogUtil.d(ME, "onResult()-tmType"+tmType+"继续准备删除deviceInfoNo"+deviceInfoNo);
							}else{
								ToastUtil.show(context, R.string.delete_success, 1);
								onResult(0);
							}
						}
					}
				}else if(tmType==2){
					// update company table
					CompanyDao cDao = new CompanyDao(context);
					cDao.delCompanyByCompanyNo(companyNo);
					LogUtil.d(ME, "onResult()-tmType"+tmType+"删除设备厂商表deviceInfoNo"+deviceInfoNo);
					// The device whose company was just deleted is still the head, so it is popped
					// here and not in the tmType 1 branch.
					deviceInfos.remove(0);
					LogUtil.d(ME, "onResult()-deviceInfos.remove(0)成功删一个除设备tmType"+tmType);
					if(deviceInfos.size()>0){
						DeviceInfo deviceInfo = deviceInfos.get(0);
						deviceInfoNo = deviceInfo.getDeviceInfoNo();
						tmType=1;
						tableManage(deviceInfoNo, 3, 2, "DeleteDeviceOperate");
						LogUtil.d(ME, "onResult()-tmType"+tmType+"继续准备删除deviceInfoNo"+deviceInfoNo);
					}else{
						ToastUtil.show(context,mHandler, R.string.delete_success, 1);
						onResult(0);
					}
					
				}else if(tmType==3){
					// The local bind row is removed only after the gateway step succeeds; the head
					// is then dropped and removeBinds takes the next bind or finishes.
					remoteBindDao.delRemoteBindByRemoteBindNo(remoteBind.getRemoteBindNo());//删除sqlite
					if(remoteBinds.size()>0){
						remoteBinds.remove(0);
						removeBinds();
					}else{
						unRegisterReceiver(context);
						ToastUtil.show(context,mHandler, R.string.delete_success, 1);
						onResult(0);
					}
				}else if(tmType==4){
					// The camera row was read before it was deleted because its UID identifies the
					// in-memory entries.
					long deviceno = camera.getIndex();
					String dev_nickname = camera.getName();
    				String dev_uid = camera.getUid();
    				String view_acc = "admin";
    				String view_pwd = camera.getPassword();
    				int event_notification = 0;
    				int channel = 0;
    				int ask_format_sdcard = 0;
    				Bitmap snapshot = null;
        			MyCamera myCamera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
        			//create device info
    				CDeviceInfo dev = new CDeviceInfo(deviceno, myCamera.getUUID(), dev_nickname, dev_uid, view_acc, view_pwd, "",
    						event_notification, channel, snapshot);
    				dev.ShowTipsForFormatSDCard = ask_format_sdcard == 1 ? true : false;
    				// A live instance with the same UID replaces the one built above, so stop,
    				// disconnect and listener removal act on the connection in use; with no match
    				// they act on the new object.
    				for (MyCamera live : SecurityFragment.CameraList) {
    					if (live.getUID().equals(dev_uid)) {
    						myCamera = live;
    					}
    				}
    				myCamera.stop(0);
    				myCamera.disconnect();
    				myCamera.unregisterIOTCListener(SecurityFragment.getMultiViewActivityIRegisterIOTCListener());
					
					//内存数据，移除
					for (int i = 0; i < SecurityFragment.DeviceList.size(); i++) {
						if(SecurityFragment.DeviceList.get(i).UID.equals(dev_uid)){
							SecurityFragment.DeviceList.remove(i);
						}
					}
					for (int i = 0; i < SecurityFragment.CameraList.size(); i++) {
						if(SecurityFragment.CameraList.get(i).getUID().equals(dev_uid)){
							SecurityFragment.CameraList.remove(i);
						}
					}
					//sql数据，移除
					CameraDao cameraDao = new CameraDao(context);
					// Deleted by deviceInfoNo, which delCamera has already reduced by 10000.
					cameraDao.delCameraByCameraNo(deviceInfoNo);

					unRegisterReceiver(context);
					ToastUtil.show(context,mHandler, R.string.delete_success, 1);
					onResult(0);
					
				}else if(tmType==5){
					HealthDeviceDao  healthDao = new HealthDeviceDao(context);
					healthDao.delHealthDevice(deviceInfoNo);
					unRegisterReceiver(context);
					ToastUtil.show(context,mHandler, R.string.delete_success, 1);
					onResult(0);
					
				}
				break;
			// Same value as the 256 timeout code handled for flag 142.
			case 0x100://network_timeOut_error
				unRegisterReceiver(context);
				MyDialog.dismiss(progDialog,mHandler);
				ToastUtil.show(context,mHandler, R.string.timeOut_error, 1);
				break;
			default:
				unRegisterReceiver(context);
				MyDialog.dismiss(progDialog,mHandler);
				//Maybe unknow error
				ToastUtil.show(context,mHandler,context.getString(R.string.delete_fail)+"["+result+"]", 1);
				break;
			}
			break;
		case 142:
			if(result == 0){
				if(dcType==0){
					dcType=0;
					tableManage(remoteBind.getRemoteBindNo(), 7, 2, "DeleteDeviceOperate");
				}
			}else if(result == 256){
				MyDialog.dismiss(progDialog,mHandler);
				ToastUtil.show(context,mHandler, R.string.timeOut_error, 1);
			}else {
				MyDialog.dismiss(progDialog,mHandler);
				//Maybe unknow error
				ToastUtil.show(context,mHandler,context.getString(R.string.delete_fail)+"["+result+"]", 1);
			}
			break;
		default:
			break;
		}
	}
	
}
