/*
 * Lists the devices bound to one scene, which is passed in as the "sceneNo" intent extra, and
 * removes a binding after the user confirms. Removal runs on a worker thread. It checks that the
 * device still exists and, for devices that are not IR devices, that it is online. It then builds
 * command bytes through SceneAction: if any scene bytes are produced they are sent via DcAction,
 * and otherwise the local binding row is deleted directly through TableManageAction. The results
 * arrive as broadcasts and are handled on another new thread. The deviceInfoNo and sceneBindNo
 * fields carry the chosen binding across these threads, and the progress dialog and toasts are
 * posted through mHandler.
 */
package cn.by88990.smarthome.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.SceneBindInfoAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.bo.SceneBindInfo;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BoYunAction;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.SceneAction;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.SceneBindDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 *关联列表的Activity
 */
public class SceneBindInfoActivity extends BaseActivity {

	private String TAG = "SceneBindInfoActivity";
	
	private Context context;
	
	private DcAction dcAction;//链接终端的处理类
	
	private TableManageAction tableManageAction;//操作本机数据库的类
	
	/**
	 * A value of -1 means the extra was missing; onCreate then finishes before any other setup.
	 */
	private int sceneNo;
	
	/**
	 * Set from the tapped row in removeDeviceFromScene and read later by remove() and receive() on
	 * worker threads.
	 */
	private int deviceInfoNo;//模块编号
	
	/**
	 * Also overwritten in receive() when a further binding for the same scene and device is found.
	 */
	private int sceneBindNo;//关联表编号

	private SceneBindInfoAdapter sceneBindInfoAdapter;//适配器
	
	private SceneBindDao sceneBindDao;//关联数据库
	
	//涉及到换肤的部分，要用到的类
	private LinearLayout[] layout;

	private int[] layouts = { R.id.background_ll };

	private SkinSettingManager mSettingManager;
	
	private Dialog progDialog;

	/**
	 * Table-management bytes copied out in remove() when scene commands are sent.
	 */
	private byte[] tmCmd;//本地数据库命令
	
	/**
	 * Created on the UI thread, so worker threads pass it to MyDialog and ToastUtil to get UI work
	 * posted back to that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_bindinfo);
		context = this;
		BroadcastUtil.recBroadcast(receiver, context,Constat.sceneBindInfo_action);
		sceneNo = getIntent().getIntExtra("sceneNo", -1);
		LogUtil.d(TAG, "onCreate()-sceneNo["+sceneNo+"]");
		if(sceneNo==-1){
			finish();
		}else{
			init();
			refreshList();
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		layout = new LinearLayout[layouts.length];
		for(int i=0;i<layouts.length;i++){
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		BoYunApplication.getInstance().setActivityFlag(145);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	
	
	/**
	 * 点击，将当期项目移除
	 * @param v
	 */
	public void removeDeviceFromScene(View v){
		// The row's content description is expected as "deviceNo|name|bindNo", e.g. "12|Lamp|5"
		// gives device 12, name Lamp and binding 5; fewer parts or non-numeric numbers throw here.
		String con = (String)v.getContentDescription();
		String[] arr = con.split("\\|");
		deviceInfoNo = Integer.valueOf(arr[0]);
		String deviceName = arr[1];
		sceneBindNo = Integer.valueOf(arr[2]);
		LogUtil.d(TAG, "removeDeviceFromScene()-"
				+ "con["+con+"],"
				+ "deviceInfoNo["+deviceInfoNo+"],"
				+ "deviceName["+deviceName+"],"
				+ "sceneBindNo["+sceneBindNo+"]");
		showRemovePopup(deviceName);
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void back(View v){
		this.finish();
	}
	
	/**
	 * 初始化参数和布局
	 */
	private void init(){
		intiObj();
		initTitle();
	}
	
	
	/**
	 * 初始化参数
	 */
	private void intiObj(){
		dcAction = new DcAction(context);//链接命令
		tableManageAction = new TableManageAction(context);
		sceneBindDao = new SceneBindDao(context);
		progDialog = MyDialog.getMyDialog(context);
	}
	
	/**
	 * 初始化title名称
	 */
	private void initTitle(){
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.devices_list);
	}
	
	
	/**
	 * 刷新列表
	 */
	private void refreshList(){
			// Reads the scene's bindings in the background, then builds the adapter and list
			// settings on the first call or swaps the adapter's data on later calls.
			new AsyncTask<Void, Void, List<SceneBindInfo>>(){

				@Override
				protected List<SceneBindInfo> doInBackground(Void... params) {
					return sceneBindDao.selSceneBindInfosBySceneNo(sceneNo);
				}

				@Override
				protected void onPostExecute(List<SceneBindInfo> bindedDeviceInfos_list) {
					LogUtil.d(TAG, "refreshList()-bindedDeviceInfos_list="+bindedDeviceInfos_list);
					if(sceneBindInfoAdapter==null){
						sceneBindInfoAdapter = new SceneBindInfoAdapter(context, bindedDeviceInfos_list);
						ListView bindedDeviceList_lv = (ListView) findViewById(R.id.deviceList_lv);
						int[] r = PhoneTool.obtainResolution(context);
						// Same scaling as the room list, e.g. r[1]=1136 gives exactly 18.
						int dividerHeight = 18*r[1]/1136;
						bindedDeviceList_lv.setDividerHeight(dividerHeight);
						bindedDeviceList_lv.setAdapter(sceneBindInfoAdapter);
					}else{
						sceneBindInfoAdapter.setData(bindedDeviceInfos_list);
					}
				}
				
			}
			.execute();
	}
	
	/**
	 * 接收广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final int flag = intent.getIntExtra("flag", -1);
			final int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-接收到广播flag["+flag+"],event["+event+"]");
			// Handling moves off the main thread, so everything receive() does with the UI has to
			// go through mHandler.
			new Thread(){
				public void run() {
					receive(flag, event);
				};
			}.start();
		}
	};
	
	/**
	 * 处理接收到的广播
	 * @param flag 向设备发送命令的功能ID
	 * @param event 发送命令的执行结果
	 */
	private void receive(int flag, int event){
		LogUtil.d(TAG, "receive()-flag["+flag+"],event["+event+"]");
		// For flag 142, event 0 or 133 counts as success on the terminal side, and only then is
		// the local binding row removed; any other event ends the operation with a failure toast
		// that includes the code.
		if(flag==142){
			if(event==0 || event==133 ){
				/*
				 * 终端执行成功，本地数据库执行删除关联表操作
				 */
				List<Integer> nos = new ArrayList<Integer>();
				// Deletes only the binding chosen in removeDeviceFromScene, issued under this
				// activity's broadcast action.
				nos.add(sceneBindNo);
				tableManageAction.tableManage(nos, 6, 2, Constat.sceneBindInfo_action);
			}else{
				MyDialog.dismiss(progDialog, mHandler);
				ToastUtil.show(context, mHandler, context.getString(R.string.remove_fail)+"["+event+"]", 1);
			}
		}else if(flag==132){
			// The progress dialog is closed first, whatever the event, because this flag ends the
			// removal as far as the spinner is concerned.
			MyDialog.dismiss(progDialog, mHandler);
			if(event==0){
				try {
					LogUtil.d(TAG, "receive()-");
					// Looks for a further binding of the same scene and device under the "010011"
					// key; if one exists it is deleted too, and this method returns before
					// refreshing so no success toast is shown yet.
					SceneBind sceneBind = sceneBindDao.selSceneBindBySceneNoAndDeviceNo(sceneNo, deviceInfoNo, "010011");
					LogUtil.d(TAG, "receive()-sceneBind="+sceneBind+",sceneNo["+sceneNo+"],,deviceInfoNo["+deviceInfoNo+"]");
					if(sceneBind!=null){
						sceneBindNo = sceneBind.getSceneBindNo();
						List<Integer> nos = new ArrayList<Integer>();
						nos.add(sceneBindNo);
						tableManageAction.tableManage(nos, 6, 2, Constat.sceneBindInfo_action);
						return;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when no further binding exists or the lookup threw; the list is reloaded
				// and success is reported.
				refreshList();
				ToastUtil.show(context, mHandler, R.string.remove_success, 0);
			}else{
				ToastUtil.show(context, mHandler, context.getString(R.string.remove_fail)+"["+event+"]", 1);
			}
		}
		
	}
	
	/**
	 * 展示弹窗
	 */
	private void showRemovePopup(String deviceName){
		String message = context.getString(R.string.scene_remote_confirm_toast);
		String sFinal = String.format(message, deviceName);
		View view = LayoutInflater.from(context).inflate(R.layout.popup, null);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		title_tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title_tv.setText(R.string.delete);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		content_tv.setText(sFinal);
		content_tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		TextView confirm_tv = (TextView) view.findViewById(R.id.confirm_tv);
		
		int[] r = PhoneTool.obtainResolution(context);
		// Sizes the popup against a 640x1136 reference, e.g. a 1080x1920 screen gives 599*1080/640
		// = 1010 by 383*1920/1136 = 647.
		int width = 599*r[0]/640;
		int height = 383*r[1]/1136;
		final PopupWindow popupWindow = new PopupWindow(view, width, height);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.drawable.tra_bg), 1);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		confirm_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PopupWindowUtil.disPopup(popupWindow);
				// The spinner is shown before the worker starts; each early exit in remove() and
				// each final branch in receive() dismisses it.
				MyDialog.show(context, progDialog);
				new Thread(){

					@Override
					public void run() {
						// Runs off the UI thread because remove() does database reads and network
						// work.
						remove();
					}
					
				}.start();
				
			}
		});
		
		TextView calcle_tv = (TextView) view.findViewById(R.id.cancle_tv);
		calcle_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PopupWindowUtil.disPopup(popupWindow);
			}
		});
	}
	
	/**
	 * 移除关联
	 */
	private void remove(){
		DeviceInfo deviceInfo = new DeviceInfoDao(context).selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
		// A device that is no longer in the local database is treated as a system error and
		// nothing is sent.
		if(deviceInfo==null){
			LogUtil.e(TAG, "remove()-设备["+deviceInfoNo+"]已经被删除");
			// 表示此设备已经在手机上被删除，发送出去也不能被找到对应的编号
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(context, mHandler, R.string.system_error, 1);
			return;
		}
		int deviceType = deviceInfo.getDeviceType();
		boolean flag = DeviceTool.isIrDevice(deviceType);
		// IR devices skip the online check; every other device type must report online (0) before
		// removal proceeds.
		if(flag){
			
		}else{
			if(new BoYunAction().isDeviceOnline(deviceInfoNo,this)!=0){
				MyDialog.dismiss(progDialog, mHandler);
				ToastUtil.showToast(this, mHandler, R.string.device_offLine_error);
				LogUtil.e(TAG, "removeDeviceFromScene()-设备不在线，无法移除1");
				return;
			}
		}
		
		// Both buffers start at 40 bytes and grow as SceneAction writes, so command length is not
		// limited by the initial size.
		IoBuffer sceneBuffer = IoBuffer.allocate(40);
		sceneBuffer.setAutoExpand(true);
		
		IoBuffer tableBuffer = IoBuffer.allocate(40);
		tableBuffer.setAutoExpand(true);
		
		try {
			new SceneAction(context).removeDeviceFromScene(sceneNo,deviceInfoNo, sceneBuffer, tableBuffer, "010001");
			
			// A non-zero position means SceneAction wrote scene commands to send to the terminal.
			if(sceneBuffer.position()>0){//有命令需要发送
				byte[] coordCmd = new byte[sceneBuffer.position()];
				// flip sets the limit to the written length and rewinds, so get copies exactly the
				// written bytes.
				sceneBuffer.flip();
				sceneBuffer.get(coordCmd );
				tmCmd = new byte[tableBuffer.position()];
				tableBuffer.flip();
				tableBuffer.get(tmCmd);
				StringUtil.bytes2HexString(coordCmd);
				// The outcome arrives later as a broadcast under the sceneBindInfo action and is
				// handled in receive().
				dcAction.zclControl(coordCmd,Constat.sceneBindInfo_action,false);
			}else{//没有命令需要发送，只需要执行表管理的命令即可
				byte[] tmCmd = new byte[tableBuffer.position()];
				tableBuffer.flip();
				tableBuffer.get(tmCmd);
				// With no scene commands, only the local binding row for sceneBindNo is deleted.
				List<Integer> nos = new ArrayList<Integer>();
				nos.add(sceneBindNo);
				tableManageAction.tableManage(nos, 6, 2, Constat.sceneBindInfo_action);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or sending closes the spinner and shows a generic system
			// error.
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(context, mHandler, R.string.system_error, 1);
		}
	}

}
