/*
 * Lets the user pick one TV key and binds it for the device numbered tvNo, following the
 * functionType given by the launching intent. Each key's checkbox tag is its infrared order.
 * tvControl keeps a single checked box and calls checkIr to confirm that an infrared code was
 * learned for tvNo and that order. bindIrEvent repeats the check, then on a background thread
 * either broadcasts the choice and finishes (types 1 and 5) or passes it to BindAction (types 2 to
 * 4). MyReceiver closes the screen when a flag -3 broadcast arrives, and releaseResource is shared
 * by back and onDestroy.
 */
package cn.by88990.smarthome.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Crontab;
import cn.by88990.smarthome.bo.DeviceInfrared;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BindAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfraredDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 功能：绑定电视
 */
public class SelectTvActionActivity extends BaseActivity {
	private String TAG = "SelectTvActionActivity";
	private Context context;
	private CheckBox previous_cb;
	private String order;// 指令
	private int keyAction, keyNo, tvNo;
	private Crontab crontab;
	private int deviceInfoNo;
	private MyReceiver receiver;// 广播接收器
	private BindAction bindAction;// 绑定逻辑处理方法
	private Dialog progDialog;// 加载动画弹窗
	/**
	 * The initial 2 is replaced in onCreate; a missing extra gives -1, which matches no case in
	 * bindIrEvent's switch.
	 */
	private int functionType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbind_tv_layout);
		context = this;
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constat.selecttvaction_action);
		initTitleView();
		Intent intent = getIntent();
		deviceInfoNo = intent.getIntExtra("deviceInfoNo", -1);
		keyNo = intent.getIntExtra("keyNo", -1);
		tvNo = intent.getIntExtra("tvNo", -1);
		keyAction = intent.getIntExtra("keyAction", -1);
		crontab = (Crontab) intent.getSerializableExtra("crontab");
		functionType = intent.getIntExtra("functionType", -1);
		progDialog = new Dialog(context, R.style.theme_dialog_alert);
		progDialog.setContentView(R.layout.progress_dialog);
		// BindAction gets the same progress dialog that bindIrEvent shows, along with deviceInfoNo
		// and functionType.
		bindAction = new BindAction(context, progDialog, deviceInfoNo, functionType);
	}

	/**
	 * 电视控制选择
	 */
	public void tvControl(View v) {
		// Makes the checkboxes act like radio buttons by comparing tags: tapping A then B unchecks
		// A and tracks B, while tapping A twice leaves A tracked but unchecked, so order is not
		// updated.
		if (previous_cb == null) {// 如果为空，则赋值为当前按键
			previous_cb = (CheckBox) v;
		} else if (!previous_cb.getTag().equals(v.getTag())) {// 如果不为空，则判断上一个CheckBox是否等于当前CheckBox，如果不相等，则进入里面
			previous_cb.setChecked(false);
			previous_cb = (CheckBox) v;
		}
		if (previous_cb.isChecked()) {
			order = (String) previous_cb.getTag();
			LogUtil.d(TAG, "tvControl()-order[" + order + "]");
			// The box is unchecked again when no infrared code is stored, but order still holds
			// the rejected tag.
			if (!checkIr()) {
				LogUtil.d(TAG, "tvControl()-" + "没有配置红外，恢复显示");
				previous_cb.setChecked(false);
			}
		}
	}

	/**
	 * 红外绑定事件
	 */
	public void bindIrEvent(View v) {
		// Type 5 skips the selection requirement; every other type needs a checked key.
		if ((functionType != 5) && (previous_cb == null || (!previous_cb.isChecked()))) {
			LogUtil.e(TAG, "bindIrEvent()-没有选择设备动作");
			ToastUtil.showToast(context, R.string.not_select_device_action);
			return;
		}
		if (checkIr()) {
			// Only the BindAction paths show the dialog; types 1 and 5 finish right after
			// broadcasting.
			if (functionType == 2 || functionType == 3 || functionType == 4) {
				MyDialog.show(context, progDialog);
			}
			// The broadcast or bind runs off the UI thread.
			new Thread() {
				public void run() {
					switch (functionType) {
					case 1:
						LogUtil.d(TAG, "bindIrEvent()-order[" + order + "]");
						Intent intent = new Intent(Constat.selectdeviceaction_action);
						intent.putExtra("flag", 116);
						intent.putExtra("deviceInfoNo", tvNo);
						intent.putExtra("order", order);
						BroadcastUtil.sendBroadcast(context, intent);
						finish();
						break;
					case 2:
					case 3:
						bindAction.bindZCL(order, tvNo, 0, keyAction, keyNo);
						break;
					// The launching intent must carry a crontab extra for this type; the selected
					// order and tvNo are written into it before bindTM.
					case 4:// 定时
						crontab.setOrder(order);
						crontab.setDeviceIndex(tvNo);
						crontab.setDirection(0);
						crontab.setValue(0);
						bindAction.bindTM(crontab);
						break;
					case 5:// 联动编辑
						intent = new Intent(Constat.linkage_edit_action);
						intent.putExtra("flag", 116);
						intent.putExtra("deviceInfoNo", tvNo);
						intent.putExtra("order", order);
						intent.putExtra("value", 0);
						intent.putExtra("direction", 0);
						BroadcastUtil.sendBroadcast(context, intent);
						// After the result goes to the linkage editor, a flag -3 is also sent on
						// the device-action channel.
						BroadcastUtil.sendBroadcast(context, -3, Constat.selectdeviceaction_action);
						finish();
						break;
					default:
						break;
					}
				}
			}.start();
		}
	}

	public void back(View v) {
		releaseResource();
		finish();
		System.gc();
	}

	private void initTitleView() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.select_device_action);
	}

	/**
	 * Looks up the stored infrared record for tvNo and the current order. A missing record shows
	 * ir_not_set and returns false; a found one dismisses any toast.
	 */
	private boolean checkIr() {
		boolean result = true;
		DeviceInfrared deviceInfrared = new DeviceInfraredDao(context).selectDeviceInfoByDeviceInfoNo(tvNo, order);
		if (deviceInfrared == null) {
			result = false;
			LogUtil.e(TAG, "checkIr()-还没有学习红外");
			ToastUtil.showToast(context, R.string.ir_not_set);
		} else {
			ToastUtil.dismissToast();
		}

		return result;
	}

	/**
	 * The null checks and the nulling of each field make a second call, such as back followed by
	 * onDestroy, do nothing more.
	 */
	private void releaseResource() {
		if (progDialog != null) {
			if (progDialog.isShowing()) {
				progDialog.dismiss();
			}
			progDialog = null;
		}
		if (previous_cb != null) {
			previous_cb.destroyDrawingCache();
			previous_cb = null;
		}
		if (bindAction != null) {
			bindAction.unReceiver();
			bindAction = null;
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "onReceive()-接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			LogUtil.d(TAG, "onReceive()-接收到广播flag[" + flag + "]");
			switch (flag) {
			// Flag -3 closes this screen; for timer binding it first broadcasts 1 and 118 on the
			// crontab action.
			case -3:
				if (functionType == 4) {
					BroadcastUtil.sendBroadcast(context, 1, 118, Constat.crontab_action);
				}
				finish();
				break;
			}
		}

	}

	private int[] layouts = { R.id.background_ll, };

	private LinearLayout[] layout;

	private SkinSettingManager mSettingManager;

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the skin to each listed background layout on every resume. It then records 116
		// as the activity flag, the same value this screen puts in its flag extras.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			// 切换换肤

			layout[i] = (LinearLayout) findViewById(layouts[i]);

			mSettingManager = new SkinSettingManager(this, layout[i]);

			mSettingManager.initSkins();

		}

		BoYunApplication.getInstance().setActivityFlag(116);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before releaseResource tears down BindAction.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		releaseResource();
		System.gc();
	}
}
