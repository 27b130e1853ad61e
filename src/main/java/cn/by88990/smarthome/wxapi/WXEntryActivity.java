/*
 * Drives a single door-lock screen: it shows battery and bolt state, locks and unlocks the device,
 * checks an admin password, and creates one-time passwords for temporary users. Every command
 * follows the same path: a parameter map and command code go to zclAction.getSecondDoorZCL, which
 * fills an IoBuffer, and the bytes go out through dcAction.zclControl. Results come back through
 * the three SecondLockCallback listener methods, which post their UI work onto mHandler. Each send
 * also schedules a timeout message that the matching callback removes. The shared popupWindow
 * holds either the six-digit keypad or the temporary-user panel, and the field type decides what a
 * completed keypad entry triggers.
 */
package cn.by88990.smarthome.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.secondLock.activity.LockSetActivity;
import cn.by88990.smarthome.secondLock.bo.LockSetBo;
import cn.by88990.smarthome.secondLock.dao.LockSetDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.PromptPopUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 二次门锁操作页面
 */
public class WXEntryActivity extends Activity implements View.OnClickListener,
		SecondLockCallback.onLockOperCompletedListener, SecondLockCallback.onLockAdminAuthCompletedListener,SecondLockCallback.onLockProvisionalUserAddCompletedListener,IWXAPIEventHandler {

	private static final String TAG = "LockRecordShowActivity";
	private Context context;
	/**
	 * Lock passed in the "lock" extra; supplies the address, endpoint and device number that
	 * address every command and filter every callback.
	 */
	private DeviceItem lock;
	private DcAction dcAction;
	private ZCLAction zclAction;
	private ReadTables readTables;
	private Dialog progDialog;
	private String deviceAddress;
	/**
	 * Defaults to 1 and keeps that value when no lock extra is supplied.
	 */
	private int endPoint = 1;
	private int deviceNo;
	/**
	 * Parameter map reused by every command builder; each sender clears it first so keys from an
	 * earlier command are not carried over.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Command code of the most recent request: 3 adds a temporary user, 8 checks the admin
	 * password, 22 and 23 are the lock operations.
	 */
	private int action = 16;
	private int callbackId = 0;

	private TextView title_tv;
	private ImageButton lock_setting_btn;
	private ImageView lock_electric_iv;
	private TextView lock_electric_show_tv;
	private TextView lock_status_show_tv;
	private LinearLayout add_provisional_pwd_ll;
	private ImageView lock_status_show_iv;

	private TextView provisional_pwd_one_tv;
	private TextView provisional_pwd_two_tv;
	private TextView provisional_pwd_three_tv;
	private TextView provisional_pwd_four_tv;
	private TextView provisional_pwd_five_tv;
	private TextView provisional_pwd_six_tv;
	private ImageView provisional_pwd_generate_iv;
	private Button provisional_pwd_copy_bt;
	private TextView add_provisional_user_shortcut_tv;
	private ImageView provisional_shortcut_cancel;
	private LinearLayout weixin_ll;
	private LinearLayout shortmessage_ll;
	private LinearLayout add_provisional_user_shortcut_ll;
	private LinearLayout add_provisional_user_shortcut_result_ll;
	private TextView pwd_back_tv;
	private TextView delete_number_tv;

	private LockSetDao lockSetDao;
	private LockSetBo lockSet;
	private int batteryPer;
	private int doorLockStatus;
	private int doorBoltStatus;

	LayoutInflater mInflater;
	/**
	 * The four timeout codes are distinct negative what-values, so mHandler can tell them apart
	 * and removeMessages cancels only the matching operation.
	 */
	private int lockTimeoutMsg = -1;
	private int unlockTimeoutMsg = -2;
	private int authTimeoutMsg = -3;
	private int addProvisionalUserTimeoutMsg = -4;
	/**
	 * Milliseconds each command may take before mHandler reports a timeout.
	 */
	private int operTime = 8000;
	private SkinSettingManager mSettingManager;

	/**
	 * Ids of layouts that SkinSettingManager re-skins in onResume.
	 */
	private int[] layouts = { R.id.background_ll, };
	private LinearLayout[] layout;
	private GridView pwdGv;
	/**
	 * Keypad images in the order digits 1 to 9 and then 0, so index 9 is the zero key that the
	 * adapter places at grid position 10.
	 */
	private int[] phoneNumberImgs = new int[] { R.drawable.selector_password_button1,
			R.drawable.selector_password_button2,
			R.drawable.selector_password_button3,
			R.drawable.selector_password_button4,
			R.drawable.selector_password_button5,
			R.drawable.selector_password_button6,
			R.drawable.selector_password_button7,
			R.drawable.selector_password_button8,
			R.drawable.selector_password_button9,
			R.drawable.selector_password_button0 };
	/**
	 * Digits typed on the keypad so far, from empty up to six characters.
	 */
	private String password = "";
	private PhoneNumberAdapter phoneNumberAdapter = new PhoneNumberAdapter();
	private ImageView mImg1;
	private ImageView mImg2;
	private ImageView mImg3;
	private ImageView mImg4;
	private ImageView mImg5;
	private ImageView mImg6;
	/**
	 * Six indicator views, one per typed digit, that setHideImageView enables or disables.
	 */
	private ImageView[] imgs = new ImageView[6];
	private Animation mShakeAnimation;
	private Animation mAlphaAnimation;
	/**
	 * Six-digit password for a temporary user, regenerated each time the add-user panel opens and
	 * sent by command 3, SMS, clipboard or WeChat.
	 */
	private String provisionalPwd;
	/**
	 * Single popup slot shared by the keypad and the add-user panel, so opening one kind of panel
	 * while the other shows only dismisses it.
	 */
	private PopupWindow popupWindow;
	private View pwdView;
	private View addProvisionalUserView;
	/**
	 * Selects what a completed keypad entry does: 1 sends unlock command 22 directly; 2, 3 and 4
	 * first send admin check 8, and on success open settings, open the add-user panel, or lock,
	 * respectively.
	 */
	private int type = 1;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.lock_oper_new);
		// Routes an incoming intent from the WeChat SDK to onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
		context = this;
		lock = (DeviceItem) getIntent().getSerializableExtra("lock");
		// Without the extra, deviceAddress stays null and deviceNo stays 0, so callback address
		// checks never match this device.
		if (lock != null) {
			deviceAddress = lock.getExtAddr();
			endPoint = lock.getEndPoint();
			deviceNo = lock.getDeviceNo();
		}
		// Registered before any read is issued, so the status reply from queryLockStatus in
		// onResume can reach the receiver.
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.second_lock_oper_action);
		initObj();
		findView();
		// The keypad popup must be built before anything can open it; this step also sets
		// mInflater, which the keypad adapter needs to draw its cells.
		initPwdPopView();
		initAddProvisionalPopView();
		// The progress dialog stays up until showLockStatus dismisses it when a status broadcast
		// arrives.
		MyDialog.show(context, progDialog);
	}

	/**
	 * Asks for table 27 and tags the read with second_lock_oper_action, the same action the
	 * receiver listens on.
	 */
	private void queryLockStatus() {
		int[] tableNos = { 0 };
		tableNos[0] = 27;
		readTables.read(tableNos, Constat.second_lock_oper_action,
				1);
	}

	/**
	 * Reads the stored lock record for deviceNo and maps its battery percentage and bolt and lock
	 * flags onto the status views.
	 */
	private void showLockStatus() {
		MyDialog.dismiss(progDialog);
		lockSet = lockSetDao.selLockSetByDeviceNo(deviceNo);
		if (lockSet != null) {
			batteryPer = lockSet.getBatteryPer();
			doorLockStatus = lockSet.getDoorLockStatus();
			doorBoltStatus = lockSet.getDoorBoltStatus();

			lock_electric_show_tv.setText(batteryPer + "%");
			// Battery bands: 0, then 1–20, 21–40, 41–60, 61–80 and 81–100 map to
			// electric_quantity5 down to electric_quantity0; for example, 35 selects
			// electric_quantity3. A value outside 0–100 leaves the previous image.
			if (batteryPer == 0) {
				lock_electric_iv.setImageResource(R.drawable.electric_quantity5);
			} else if (batteryPer > 0 && batteryPer <= 20) {
				lock_electric_iv.setImageResource(R.drawable.electric_quantity4);
			} else if (batteryPer > 20 && batteryPer <= 40) {
				lock_electric_iv.setImageResource(R.drawable.electric_quantity3);
			} else if (batteryPer > 40 && batteryPer <= 60) {
				lock_electric_iv.setImageResource(R.drawable.electric_quantity2);
			} else if (batteryPer > 60 && batteryPer <= 80) {
				lock_electric_iv.setImageResource(R.drawable.electric_quantity1);
			} else if (batteryPer > 80 && batteryPer <= 100) {
				lock_electric_iv.setImageResource(R.drawable.electric_quantity0);
			}

			// Bolt 0 shows unlocked. Bolt 1 shows locked when the lock flag is 1, and the
			// lock_status_shang_locked state otherwise. Any other bolt value leaves the icon
			// unchanged.
			if (doorBoltStatus == 0) {
				lock_status_show_iv.setImageResource(R.drawable.lock_status_1);
				lock_status_show_tv.setText(R.string.lock_status_unlocked);
			} else if (doorBoltStatus == 1) {
				if (doorLockStatus == 1) {
					lock_status_show_iv.setImageResource(R.drawable.lock_status_2);
					lock_status_show_tv.setText(R.string.lock_status_locked);
				} else {
					lock_status_show_iv.setImageResource(R.drawable.lock_status_3);
					lock_status_show_tv
							.setText(R.string.lock_status_shang_locked);
				}
			}
		} else {
			// With no stored record, the screen shows an empty battery and leaves the status icon
			// as it is.
			lock_electric_show_tv.setText("0%");
			lock_electric_iv.setImageResource(R.drawable.electric_quantity5);
		}
	}

	/**
	 * Inflates the keypad layout once and wires its grid, six indicators, delete key and back key;
	 * the view is reused for every keypad popup.
	 */
	private void initPwdPopView() {
		// Must be set before setAdapter, because PhoneNumberAdapter.getView inflates each cell
		// with mInflater.
		mInflater = LayoutInflater.from(context);
		this.mShakeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.shake);
		this.mAlphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha);

		pwdView = LayoutInflater.from(this).inflate(
				R.layout.lock_input_pwd, null);
		pwdGv = (GridView) pwdView.findViewById(R.id.phone_number);
		mImg1 = (ImageView) pwdView.findViewById(R.id.img1);
		mImg2 = (ImageView) pwdView.findViewById(R.id.img2);
		mImg3 = (ImageView) pwdView.findViewById(R.id.img3);
		mImg4 = (ImageView) pwdView.findViewById(R.id.img4);
		mImg5 = (ImageView) pwdView.findViewById(R.id.img5);
		mImg6 = (ImageView) pwdView.findViewById(R.id.img6);
		
		delete_number_tv = (TextView) pwdView
				.findViewById(R.id.delete_number_tv);
		delete_number_tv.setOnClickListener(this);
		pwd_back_tv = (TextView) pwdView.findViewById(R.id.pwd_back_tv);
		pwd_back_tv.setOnClickListener(this);
		imgs = new ImageView[] { mImg1, mImg2, mImg3, mImg4, mImg5, mImg6 };
		pwdGv.setAdapter(phoneNumberAdapter);
		// A transparent selector hides the grid's default highlight on tapped keys.
		pwdGv.setSelector(new ColorDrawable(0));
		pwdGv.setOnItemClickListener(new PhoneNumberItemClickListener());
	}

	/**
	 * Inflates the temporary-user panel once and resets it to the input state: the generate button
	 * and request row show, and the copy button and result row are hidden.
	 */
	private void initAddProvisionalPopView() {
		mInflater = LayoutInflater.from(context);
		addProvisionalUserView = LayoutInflater.from(this).inflate(
				R.layout.lock_add_provisional_shortcut, null);
		provisional_pwd_generate_iv = (ImageView) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_generate_iv);
		provisional_pwd_generate_iv.setOnClickListener(this);
		add_provisional_user_shortcut_tv = (TextView) addProvisionalUserView
				.findViewById(R.id.add_provisional_user_shortcut_tv);
		add_provisional_user_shortcut_tv.setOnClickListener(this);
		provisional_pwd_one_tv = (TextView) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_one_tv);
		provisional_pwd_two_tv = (TextView) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_two_tv);
		provisional_pwd_three_tv = (TextView) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_three_tv);
		provisional_pwd_four_tv = (TextView) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_four_tv);
		provisional_pwd_five_tv = (TextView) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_five_tv);
		provisional_pwd_six_tv = (TextView) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_six_tv);
		provisional_pwd_copy_bt = (Button) addProvisionalUserView
				.findViewById(R.id.provisional_pwd_copy_bt);
		provisional_pwd_copy_bt.setOnClickListener(this);
		provisional_shortcut_cancel = (ImageView) addProvisionalUserView
				.findViewById(R.id.provisional_shortcut_cancel);
		// Closing the panel also clears provisionalPwd, so the share actions no longer carry the
		// discarded password.
		provisional_shortcut_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					provisionalPwd = "";
				}
			}
		});
		weixin_ll = (LinearLayout) addProvisionalUserView
				.findViewById(R.id.weixin_ll);
		weixin_ll.setOnClickListener(this);
		shortmessage_ll = (LinearLayout) addProvisionalUserView
				.findViewById(R.id.shortmessage_ll);
		shortmessage_ll.setOnClickListener(this);
		add_provisional_user_shortcut_ll = (LinearLayout) addProvisionalUserView
				.findViewById(R.id.add_provisional_user_shortcut_ll);
		add_provisional_user_shortcut_result_ll = (LinearLayout) addProvisionalUserView
				.findViewById(R.id.add_provisional_user_shortcut_result_ll);
		add_provisional_user_shortcut_ll.setVisibility(View.VISIBLE);
		add_provisional_user_shortcut_result_ll.setVisibility(View.GONE);
		provisional_pwd_generate_iv.setVisibility(View.VISIBLE);
		provisional_pwd_copy_bt.setVisibility(View.GONE);
		// Runs only after the six digit TextViews above have been found, since generateNewPwd
		// writes into them.
		generateNewPwd();
	}

	/**
	 * Applies the skin, marks this screen as current, and registers this activity with all three
	 * SecondLockCallback listeners before re-reading the lock status on every return to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume so a skin change made on another screen is picked up.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();

		}
		BoYunApplication.getInstance().setActivityFlag(173);
		SecondLockCallback.setLockOperCompletedListener(this);
		SecondLockCallback.setLockAdminAuthCompletedListener(this);
		SecondLockCallback.setLockProvisionalUserAddListener(this);
		BoYunApplication.getInstance().setCurrentLock(lock);
		// The reply to this read updates the status views through the receiver.
		queryLockStatus();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Creates the command builders, table reader, DAO and progress dialog; onCreate runs this
	 * before findView and before the dialog is shown.
	 */
	private void initObj() {
		dcAction = new DcAction(context);
		zclAction = new ZCLAction(context);
		lockSetDao = new LockSetDao(context);
		progDialog = MyDialog.getMyDialog(context);
		readTables = new ReadTables(context);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	}

	/**
	 * Binds the main-screen views; the title falls back to lock_default_name when the lock or its
	 * name is missing or empty.
	 */
	private void findView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		// An empty device name is treated like a missing one.
		if (lock != null && lock.getDeviceName() != null
				&& !"".equals(lock.getDeviceName())) {
			title_tv.setText(lock.getDeviceName());
		} else {
			title_tv.setText(R.string.lock_default_name);
		}
		lock_setting_btn = (ImageButton) findViewById(R.id.right_tv);
		lock_setting_btn.setImageDrawable(getResources().getDrawable(
				R.drawable.second_lock_set));
		lock_setting_btn.setOnClickListener(this);
		lock_electric_iv = (ImageView) findViewById(R.id.lock_electric_iv);
		lock_electric_show_tv = (TextView) findViewById(R.id.lock_electric_show_tv);
		lock_status_show_tv = (TextView) findViewById(R.id.lock_status_show_tv);
		add_provisional_pwd_ll = (LinearLayout) findViewById(R.id.add_provisional_pwd_ll);
		add_provisional_pwd_ll.setOnClickListener(this);
		lock_status_show_iv = (ImageView) findViewById(R.id.lock_status_show_iv);
		lock_status_show_iv.setOnClickListener(this);
	}

	/**
	 * Undoes onResume and onCreate: it unregisters the receiver and the three listeners and resets
	 * the application-wide auth flag, lock index and current lock.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		SecondLockCallback.setLockOperCompletedListener(null);
		SecondLockCallback.setLockAdminAuthCompletedListener(null);
		SecondLockCallback.setLockProvisionalUserAddListener(null);
		// Resetting auth to 1 and the lock index to -1 means the next visit asks for the password
		// again before settings or the add-user panel.
		BoYunApplication.getInstance().setIsLockAuth(1);
		BoYunApplication.getInstance().setLockIndex(-1);
		BoYunApplication.getInstance().setCurrentLock(null);
	}

	/**
	 * A single dispatcher for every click listener registered with this, keyed by view id across
	 * both popups and the main layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_tv:
			showLockSetting();
			break;
		case R.id.provisional_pwd_generate_iv:
			generateNewPwd();
			break;
		case R.id.provisional_pwd_copy_bt:
			copyPwd();
			break;
		case R.id.add_provisional_user_shortcut_tv:
			addProvisionalUserShortCut();
			break;
		case R.id.weixin_ll:
			// Sharing goes ahead only when the WeChat app is installed; otherwise the user gets a
			// toast.
			if(api.isWXAppInstalled()){
				shareToWeixin();
			}else{
				ToastUtil.show(context, R.string.weixin_not_install, Toast.LENGTH_LONG);
			}
			break;
		case R.id.shortmessage_ll:
			sendSmsWithBody(provisionalPwd);
			break;
		case R.id.pwd_back_tv:
			pwdBack();
			break;
		case R.id.delete_number_tv:
			deletePassword();
			break;
		case R.id.lock_unopen_bt:
			untiLock();
			break;
		case R.id.add_provisional_pwd_ll:
			showAddProvisionalUser();
			break;
		case R.id.lock_status_show_iv:
			// Tapping the status icon toggles: in the unlocked state (bolt 0) it locks at once
			// without a password, and in the locked state (bolt 1) it opens the keypad in mode 1
			// to unlock. Other bolt values do nothing.
			if (doorBoltStatus == 0) {
				PromptPopUtil.getInstance().pointAnimPop(this);
				untiLock();
			} else if(doorBoltStatus==1) {
				type = 1;
				openPwdDialog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the SMS composer with the body filled in and no recipient, so the user picks one
	 * there.
	 */
	private void sendSmsWithBody(String body) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", body);
		startActivity(sendIntent);
	}

	/**
	 * Puts the temporary password on the clipboard as plain text labelled "text".
	 */
	private void copyPwd() {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData myData = ClipData.newPlainText("text", provisionalPwd);
		cmb.setPrimaryClip(myData);
		ToastUtil.show(context, R.string.copy_success, Toast.LENGTH_LONG);
	}

	/**
	 * 添加临时用户密码
	 */
	@SuppressWarnings("unchecked")
	private void addProvisionalUserShortCut() {
		// Builds command 3 with the password, an expiration time taken from
		// DateUtil.getNextDayTime, and a use count of "1", then sends it and arms the add-user
		// timeout.
		map.clear();
		action = 3;
		String expirationTime = DateUtil.getNextDayTime();
		map.put("pwd", provisionalPwd);
		map.put("expirationTime", expirationTime);
		map.put("useTime", "1");
		// Starts at 17 bytes but can grow, so the builder may write more. The written length is
		// the buffer's position: for example, after 20 bytes position is 20, flip sets the limit
		// to 20, and get copies exactly those bytes.
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint,
				callbackId, map, lightCtrZcl);
		if (ret == 0) {
			PromptPopUtil.getInstance().pointAnimPop(this);
			VibratorUtil.setVirbrator(context);
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			dcAction.zclControl(out, Constat.second_lock_oper_action, false);
			// Removed in addProvisionalUser when the device replies; otherwise, after operTime,
			// mHandler shows a timeout and closes the popup.
			mHandler.sendEmptyMessageDelayed(addProvisionalUserTimeoutMsg,
					operTime);
		} else {
			ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
		}

	}

	/**
	 * Switches the panel to its result state: the copy button and result row show, and the
	 * generate button and request row are hidden.
	 */
	private void showAddProvisionUserSuccess() {
		provisional_pwd_copy_bt.setVisibility(View.VISIBLE);
		provisional_pwd_generate_iv.setVisibility(View.GONE);
		add_provisional_user_shortcut_ll.setVisibility(View.GONE);
		add_provisional_user_shortcut_result_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds six independent digits from SecureRandom; string concatenation keeps leading zeros,
	 * so "047219" is possible. Each character then goes to its own TextView.
	 */
	private void generateNewPwd() {
		String result = "";
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			int intVal = random.nextInt(10);
			result += String.valueOf(intVal);
		}
		provisionalPwd = result;
		provisional_pwd_one_tv.setText(result.substring(0, 1));
		provisional_pwd_two_tv.setText(result.substring(1, 2));
		provisional_pwd_three_tv.setText(result.substring(2, 3));
		provisional_pwd_four_tv.setText(result.substring(3, 4));
		provisional_pwd_five_tv.setText(result.substring(4, 5));
		provisional_pwd_six_tv.setText(result.substring(5, 6));
	}

	/**
	 * A stored lock index between 0 and 5 opens settings directly. Index -1 or one above 5 sets
	 * mode 2 and requires the admin password first.
	 */
	private void showLockSetting() {
		int userId = BoYunApplication.getInstance().getLockIndex();
		// The lock index is set from the userId of a successful unlock or admin check, and reset
		// to -1 on failure or when the screen is destroyed.
		if (userId != -1 && userId <= 5) {
			Intent intent = new Intent(context, LockSetActivity.class);
			intent.putExtra("lock", lock);
			startActivity(intent);
		} else {
			type = 2;
			openPwdDialog();
		}
	}

	/**
	 * Without a stored lock index the user must first pass the admin check (mode 3), whose success
	 * handler then opens the panel.
	 */
	private void showAddProvisionalUser() {
		if (BoYunApplication.getInstance().getLockIndex()==-1) {
			type = 3;
			openPwdDialog();
		} else {
			openAddProvisionalPwdDialog();
		}
	}

	/**
	 * 开锁密码窗口
	 */
	private void openPwdDialog() {
		// Acts as a toggle: if any popup is showing, it is only dismissed and the keypad is not
		// opened by this call.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow = new PopupWindow(pwdView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, this.getResources()
					.getDrawable(R.color.transparent));
			// Every way the keypad closes clears the typed digits and resets the indicators, so
			// the next entry starts empty.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					password = "";
					setHideImageView();
				}
			});
			popupWindow.showAtLocation(pwdView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 添加临时用户密码页面
	 */
	private void openAddProvisionalPwdDialog() {
		// Toggles like openPwdDialog; each opening resets the panel to its input state and
		// generates a fresh password.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow = new PopupWindow(addProvisionalUserView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, this.getResources()
					.getDrawable(R.color.transparent));
			popupWindow.showAtLocation(addProvisionalUserView, Gravity.CENTER,
					0, 0);
			add_provisional_user_shortcut_ll.setVisibility(View.VISIBLE);
			add_provisional_user_shortcut_result_ll.setVisibility(View.GONE);
			provisional_pwd_generate_iv.setVisibility(View.VISIBLE);
			provisional_pwd_copy_bt.setVisibility(View.GONE);
			generateNewPwd();
		}
	}

	/**
	 * 开锁
	 */
	@SuppressWarnings("unchecked")
	private void openLock() {
		// Sends unlock command 22 with the typed password; an empty password only shows an
		// invalid-password toast.
		if (password != null && !"".equals(password)) {
			map.clear();
			action = 22;
			map.put("pwd", password);
			map.put("type", "0");
			IoBuffer lightCtrZcl = IoBuffer.allocate(17);
			lightCtrZcl.setAutoExpand(true);
			int ret = zclAction.getSecondDoorZCL(action, deviceAddress,
					endPoint, callbackId, map, lightCtrZcl);
			if (ret == 0) {
				type = 1;
				VibratorUtil.setVirbrator(context);
				byte[] out = new byte[lightCtrZcl.position()];
				lightCtrZcl.flip();
				lightCtrZcl.get(out);
				// Removed in operLock when command 22 is answered; on a build failure it is
				// removed immediately and the prompt closed.
				mHandler.sendEmptyMessageDelayed(lockTimeoutMsg, operTime);
				dcAction.zclControl(out, Constat.second_lock_oper_action, false);
			} else {
				mHandler.removeMessages(lockTimeoutMsg);
				PromptPopUtil.getInstance().dismissPop();
				ToastUtil.show(context, R.string.system_error,
						Toast.LENGTH_LONG);
			}
		} else {
			ToastUtil.showToast(context,
					R.string.lock_provisional_user_pwd_invalid);
		}
	}

	/**
	 * 闭锁
	 */
	@SuppressWarnings("unchecked")
	private void untiLock() {
		// Sends command 23 with an empty map; no password is needed to lock.
		map.clear();
		action = 23;
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint,
				callbackId, map, lightCtrZcl);
		if (ret == 0) {
			VibratorUtil.setVirbrator(context);
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			dcAction.zclControl(out, Constat.second_lock_oper_action, false);
			mHandler.sendEmptyMessageDelayed(unlockTimeoutMsg, operTime);
		} else {
			ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
		}
	}

	/**
	 * 管理员鉴权
	 */
	@SuppressWarnings("unchecked")
	private void userAuth(String pwd) {
		// Sends admin check command 8 with the typed password; lockAdminAuth then acts on the
		// stored type.
		map.clear();
		map.put("pwd", pwd);
		map.put("type", "0");
		action = 8;
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint,
				callbackId, map, lightCtrZcl);
		if (ret == 0) {
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			dcAction.zclControl(out, Constat.second_lock_oper_action, false);
			mHandler.sendEmptyMessageDelayed(authTimeoutMsg, operTime);
		} else {
			mHandler.removeMessages(authTimeoutMsg);
			PromptPopUtil.getInstance().dismissPop();
			ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Handles replies to commands 22 and 23. Replies for any other device address are ignored, and
	 * each branch cancels its timeout before posting UI changes.
	 */
	@Override
	public void operLock(String extAddr, int cmd, int result, final int userId) {
		if (extAddr.equals(deviceAddress)) {
			// Unlock reply. Result 0 records the returned userId as lock index and marks auth,
			// closes the keypad and shows unlocked. Result 2 shows lock_been_locked. Any other
			// result shows a password error and shakes the indicators; both failure cases clear
			// the auth state and the typed digits.
			if (cmd == 22) {
				mHandler.removeMessages(lockTimeoutMsg);
				if (result == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(context, R.string.unlock_success,
									Toast.LENGTH_LONG);
							PromptPopUtil.getInstance().dismissPop();
							// These application-wide values let showLockSetting and
							// showAddProvisionalUser skip the password on later taps.
							BoYunApplication.getInstance().setIsLockAuth(0);
							BoYunApplication.getInstance()
									.setLockIndex(userId);
							if (popupWindow != null
									&& popupWindow.isShowing()) {
								popupWindow.dismiss();
								popupWindow = null;
							}
							MyDialog.dismiss(progDialog);
							doorBoltStatus = 0;
							if (doorBoltStatus == 0) {
								lock_status_show_iv
										.setImageResource(R.drawable.lock_status_1);
								lock_status_show_tv
										.setText(R.string.lock_status_unlocked);
							} else if (doorBoltStatus == 1) {
								if (doorLockStatus == 1) {
									lock_status_show_iv
											.setImageResource(R.drawable.lock_status_2);
									lock_status_show_tv
											.setText(R.string.lock_status_locked);
								} else {
									lock_status_show_iv
											.setImageResource(R.drawable.lock_status_3);
									lock_status_show_tv
											.setText(R.string.lock_status_shang_locked);
								}
							}
						}
					});

				} else if (result == 2) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PromptPopUtil.getInstance().dismissPop();
							ToastUtil.show(context,
									R.string.lock_been_locked,
									Toast.LENGTH_LONG);
							BoYunApplication.getInstance().setIsLockAuth(1);
							BoYunApplication.getInstance().setLockIndex(-1);

							password = "";
							setHideImageView();
						}
					});

				} else {
					// Clearing the digits here keeps the keypad open for another attempt.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PromptPopUtil.getInstance().dismissPop();
							ToastUtil.show(context, R.string.lock_pwd_error,
									Toast.LENGTH_LONG);
							BoYunApplication.getInstance().setIsLockAuth(1);
							BoYunApplication.getInstance().setLockIndex(-1);

							password = "";
							shakeView();
							setHideImageView();
						}
					});

				}
			}
			// Lock reply. Result 0 shows the locked state, result 2 shows lock_been_locked, and
			// anything else shows oper_fail; the stored auth state is not changed here.
			if (cmd == 23) {
				mHandler.removeMessages(unlockTimeoutMsg);
				if (result == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(context, R.string.lock_success,
									Toast.LENGTH_LONG);
							PromptPopUtil.getInstance().dismissPop();
							doorBoltStatus = 1;
							if (doorBoltStatus == 0) {
								lock_status_show_iv
										.setImageResource(R.drawable.lock_status_1);
								lock_status_show_tv
										.setText(R.string.lock_status_unlocked);
							} else if (doorBoltStatus == 1) {
								if (doorLockStatus == 1) {
									lock_status_show_iv
											.setImageResource(R.drawable.lock_status_2);
									lock_status_show_tv
											.setText(R.string.lock_status_locked);
								} else {
									lock_status_show_iv
											.setImageResource(R.drawable.lock_status_3);
									lock_status_show_tv
											.setText(R.string.lock_status_shang_locked);
								}
							}
						}
					});

				} else if (result == 2) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PromptPopUtil.getInstance().dismissPop();
							ToastUtil.show(context,
									R.string.lock_been_locked,
									Toast.LENGTH_LONG);
						}
					});

				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PromptPopUtil.getInstance().dismissPop();
							ToastUtil.show(context, R.string.oper_fail,
									Toast.LENGTH_LONG);
						}
					});

				}
			}
		}
	}

	/**
	 * 响应鉴权请求
	 */
	@Override
	public void lockAdminAuth(String extAddr, int cmd, int result,
			final int userId) {
		// Admin-check reply. Success closes the keypad, stores the userId as lock index, and
		// continues with the action chosen by type; failure clears the auth state.
		if (extAddr.equals(deviceAddress)) {
			if (cmd == 8) {
				mHandler.removeMessages(authTimeoutMsg);
				if (result == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PromptPopUtil.getInstance().dismissPop();
							// popupWindow is cleared so that, in mode 3,
							// openAddProvisionalPwdDialog takes its create branch instead of
							// toggling.
							PopupWindowUtil.disPopup(popupWindow);
							popupWindow = null;
							BoYunApplication.getInstance().setIsLockAuth(0);
							BoYunApplication.getInstance()
									.setLockIndex(userId);
							if (type == 2) {
								Intent intent = new Intent(context,
										LockSetActivity.class);
								intent.putExtra("lock", lock);
								startActivity(intent);
							}
							if (type == 3) {
								openAddProvisionalPwdDialog();
							}
							if (type == 4) {
								untiLock();
							}
						}
					});

				} else if (result == 2) {
					PromptPopUtil.getInstance().dismissPop();
					PopupWindowUtil.disPopup(popupWindow);
					popupWindow = null;
					ToastUtil.show(context, R.string.lock_been_locked,
							Toast.LENGTH_LONG);
					BoYunApplication.getInstance().setIsLockAuth(1);
					BoYunApplication.getInstance().setLockIndex(-1);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PromptPopUtil.getInstance().dismissPop();
							ToastUtil.show(context, R.string.admin_auth_fail,
									Toast.LENGTH_LONG);
							BoYunApplication.getInstance().setIsLockAuth(1);
							BoYunApplication.getInstance().setLockIndex(-1);
						}
					});
				}
			}
		}
	}

	/**
	 * Receives the delayed timeout messages. Each code shows oper_timeout, closes the waiting
	 * prompt, and closes and forgets any open popup.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgWhat = msg.what;
			if (msgWhat == addProvisionalUserTimeoutMsg) {
				ToastUtil.show(context, R.string.oper_timeout, Toast.LENGTH_LONG);
				PromptPopUtil.getInstance().dismissPop();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
			if (msgWhat == lockTimeoutMsg) {
				ToastUtil.show(context, R.string.oper_timeout, Toast.LENGTH_LONG);
				PromptPopUtil.getInstance().dismissPop();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
			if (msgWhat == unlockTimeoutMsg) {
				ToastUtil.show(context, R.string.oper_timeout, Toast.LENGTH_LONG);
				PromptPopUtil.getInstance().dismissPop();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
			if (msgWhat == authTimeoutMsg) {
				ToastUtil.show(context, R.string.oper_timeout, Toast.LENGTH_LONG);
				PromptPopUtil.getInstance().dismissPop();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		};
	};

	/**
	 * Lays the keypad out as a 12-cell grid: cells 0–8 are digits 1–9, cell 9 is an invisible
	 * spacer, cell 10 is 0, and cell 11 is another invisible spacer.
	 */
	private class PhoneNumberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A new cell is inflated on every call; the recycled contentView passed in is not
			// reused.
			if (position < 9) {
				contentView = mInflater.inflate(R.layout.phone_number_layout,
						null);
				ImageView imageView = (ImageView) contentView
						.findViewById(R.id.phone_number_view);
				imageView.setImageResource(phoneNumberImgs[position]);
			} else if(position == 9){
				contentView = mInflater.inflate(
						R.layout.phone_number_text_layout, null);
				contentView.setVisibility(View.INVISIBLE);
			} else if(position == 10){
				contentView = mInflater.inflate(R.layout.phone_number_layout,
						null);
				ImageView imageView = (ImageView) contentView
						.findViewById(R.id.phone_number_view);
				imageView.setImageResource(phoneNumberImgs[9]);
			} else if(position == 11){
				contentView = mInflater.inflate(
						R.layout.phone_number_text_layout, null);
				contentView.setVisibility(View.INVISIBLE);
			}
			return contentView;
		}
	}

	/**
	 * Maps a tapped cell back to its digit: position p below 9 enters p+1 (tapping position 4
	 * enters "5"), position 10 enters "0", and the spacer cells enter nothing.
	 */
	private class PhoneNumberItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position < 9) {
				changePasswrod(String.valueOf(position + 1));
			} else if(position == 9){
				
			} else if(position == 10){
				changePasswrod("0");
			}
		}

	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Appends a digit only while fewer than six are typed, so taps after the sixth are ignored;
	 * each accepted digit refreshes the indicators and checks for completion.
	 */
	private void changePasswrod(String number) {
		String passwordString = getPassword();
		if (TextUtils.isEmpty(passwordString) || passwordString.length() < 6) {
			setPassword(passwordString + number);
			setHideImageView();
			checkPwd();
		}
	}

	/**
	 * Fires only when exactly six digits have been typed. It shows the waiting prompt and arms a
	 * timeout, then sends unlock for mode 1 or the admin check for modes 2–4.
	 */
	private void checkPwd() {
		String pwdStr = getPassword();
		if (pwdStr.length() == 6) {
			PromptPopUtil.getInstance().pointAnimPop(this);
			if (type == 1) {
				mHandler.sendEmptyMessageDelayed(lockTimeoutMsg, operTime);
				openLock();
			}
			if (type == 2 || type == 3 || type == 4) {
				mHandler.sendEmptyMessageDelayed(authTimeoutMsg, operTime);
				userAuth(pwdStr);
			}

		}
	}

	/**
	 * Disables each indicator and plays the shake animation on it after a wrong password.
	 */
	private void shakeView() {
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setEnabled(false);
			imgs[i].startAnimation(mShakeAnimation);
		}
	}

	private void alphaView() {
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].startAnimation(mAlphaAnimation);
		}
	}

	/**
	 * Marks the first length indicators disabled and the rest enabled. For example, with two
	 * digits typed, imgs[0] and imgs[1] are disabled and the second loop enables imgs[5], imgs[4],
	 * imgs[3] and imgs[2].
	 */
	public void setHideImageView() {
		int i;
		int length = getPassword().length();
		for (i = 0; i < length; i++) {
			imgs[i].setEnabled(false);
		}

		for (i = 0; i < 6 - length; i++) {
			imgs[5 - i].setEnabled(true);
		}
	}

	/**
	 * Removes the last typed digit; with nothing typed, both conditions are false and nothing
	 * changes.
	 */
	private void deletePassword() {
		if (!TextUtils.isEmpty(getPassword()) || (getPassword().length() > 0)) {
			setPassword(getPassword().substring(0, getPassword().length() - 1));
			setHideImageView();
		}
	}

	/**
	 * Closing through dismiss also fires the keypad's dismiss listener, which clears the typed
	 * digits.
	 */
	private void pwdBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Handles the device's reply to the add-user request. Any reply for this device cancels the
	 * timeout, but only a successful reply to command 3 switches the panel to its result state.
	 */
	@Override
	public void addProvisionalUser(String extAddr, int cmd, int result,
			int userId) {
		if (extAddr.equals(deviceAddress)) {
			mHandler.removeMessages(addProvisionalUserTimeoutMsg);
			if (result == 0) {
				if (cmd == 3) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PromptPopUtil.getInstance().dismissPop();
							showAddProvisionUserSuccess();
						}
					});
					
				}
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						PromptPopUtil.getInstance().dismissPop();
						ToastUtil.show(context, R.string.oper_fail,
								Toast.LENGTH_LONG);
					}
				});

			}
		}
	}
	/**
	 * Sends the temporary password as a plain-text message to a WeChat chat; with no password,
	 * nothing is sent.
	 */
	private void shareToWeixin(){
		 String text = provisionalPwd;
	     if (text == null || text.length() == 0) {
	            return;
	        }

	        // 初始化一个WXTextObject对象
	        WXTextObject textObj = new WXTextObject();
	        textObj.text = text;

	        // 用WXTextObject对象初始化一个WXMediaMessage对象
	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = textObj;
	        msg.description = text;

	        // 构造一个Req
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
	        req.message = msg;
	        // WXSceneSession targets a single chat rather than another sharing scene.
	        req.scene = SendMessageToWX.Req.WXSceneSession;
	        
	        // 调用api接口发送数据到微信
	        api.sendReq(req);
	}
	 /**
     * 构造发送消息的Transaction
     */
    private String buildTransaction(final String type) {
    	// Prefixes the current millisecond time with type, so "text" at time 1234 gives
    	// "text1234"; with a null type only the time is used.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * Reacts to broadcasts on second_lock_oper_action. Flag -3 unregisters the receiver and closes
	 * the screen. Flag 10002 with event 10, 255 or 15 redraws the status, and event 15 also shows
	 * host_off_line. Event 265 with type 6 re-reads the lock table.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			int type = intent.getIntExtra("type", -1);
			if (flag == -3) {
				BroadcastUtil.unregisterBroadcast(receiver, context);
				finish();
			} else if (flag == 10002) {
				// Other events under flag 10002 are ignored.
				switch (event) {
				case 10:
					showLockStatus();
					break;
				case 255:
					showLockStatus();
					break;
				case 15:
					ToastUtil.show(context, R.string.host_off_line,
							Toast.LENGTH_LONG);
					showLockStatus();
					break;
				default:
					break;
				}
			} else if (event == 265
					&& type == 6) {
				// A fresh read leads back to this receiver, which then redraws the status.
				queryLockStatus();
			}
		}
	};

	/**
	 * Both WeChat SDK callbacks are required by IWXAPIEventHandler; neither acts on what it
	 * receives.
	 */
	@Override
	public void onReq(BaseReq arg0) {	
	}

	@Override
	public void onResp(BaseResp arg0) {
	}
}
