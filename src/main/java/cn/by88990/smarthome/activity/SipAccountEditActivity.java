/*
 * Edits one stored SIP account, kept as an OCamera record looked up by the "id" extra. onCreate
 * fills the form from the record, where a port of 1 means the default-account box is checked.
 * onclickRight validates the input, writes it back into the same object and sends it through
 * TableManageAction with the sipAccountEdit action. The reply is a flag 132 broadcast whose event
 * is 0 for success, 256 for timeout, or another failure code; on success the SIP account is
 * re-initialised from the edited object and the screen closes. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syronor.sdk.SipCoreManager;

import org.linphone.core.LinphoneCoreException;

/**
 * Sip账号编辑界面
 * 
 */
public class SipAccountEditActivity extends Activity {

    private final static String TAG = "SipAccountEditActivity";

    @ViewInject(R.id.right_tv)
    private ImageButton right_tv;
    @ViewInject(R.id.sip_show_name)
    private EditText sip_show_name;
    @ViewInject(R.id.sip_account)
    private EditText sip_account;
    @ViewInject(R.id.sip_pwd)
    private EditText sip_pwd;
    @ViewInject(R.id.sip_server_ip)
    private EditText sip_server_ip;
    @ViewInject(R.id.is_default_account)
    private CheckBox is_default_account;

    private Context context;
    private CameraDao cameraDao;
    private TableManageAction tableManageAction;
    private Handler mHandler;
    private Dialog progDialog;
    private OCamera camera;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sip_account_edit);
        ViewUtils.inject(this);
        context = this;
        cameraDao = new CameraDao(context);
        tableManageAction = new TableManageAction(context);
        mHandler = new Handler();
        progDialog = MyDialog.getMyDialog(context);
        // receiver is set by a field initialiser, so it already exists when onCreate registers it.
        BroadcastUtil.recBroadcast(receiver, context, Constat.sipAccountEdit_action);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("sip帐号");
        // With no extra the id is -1; if no record matches, the form stays empty and saving does
        // nothing once validation passes.
        id = getIntent().getIntExtra("id", -1);
        camera = cameraDao.selCameraByCameraNo(id);
        if(camera != null){
            sip_show_name.setText(camera.getName());
            sip_account.setText(camera.getUser());
            sip_pwd.setText(camera.getPassword());
            sip_server_ip.setText(camera.getIp());
            // The port field holds the default-account flag: 1 checks the box, and any other value
            // leaves it unchecked.
            if(camera.getPort() == 1){
                is_default_account.setChecked(true);
            } else {
                is_default_account.setChecked(false);
            }
        }
    }
    
    private int[] layouts = { R.id.background_ll, };

	private LinearLayout[] layout;

	private SkinSettingManager mSettingManager;

	/**
	 * Skins are applied to each listed layout before super.onResume.
	 */
	@Override
	protected void onResume() {
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			// 切换换肤

			layout[i] = (LinearLayout) findViewById(layouts[i]);

			mSettingManager = new SkinSettingManager(this, layout[i]);

			mSettingManager.initSkins();

		}
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterBroadcast(receiver, context);
        MyDialog.dismiss(progDialog);
        progDialog = null;
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int flag = intent.getIntExtra("flag", -1);
            int event = intent.getIntExtra("event", -1);
            LogUtil.d(TAG, "onReceive()-接收到广播flag=" + flag + ",event=" + event);
            // Only flag 132 is handled; every branch dismisses the dialog through mHandler.
            if (flag == 132) {
                if (event == 0) {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.showToast(context, R.string.update_success);
                    LogUtil.d(TAG, "onReceive()-不需要修改房间情景。");
                    // The SIP account is rebuilt from the edited object; a LinphoneCoreException
                    // is only printed, and the screen still finishes.
                    try {
                        SipCoreManager.getInstance().initEverySipAccount(camera);
                    } catch (LinphoneCoreException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if (event == 256) {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
                } else {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.show(context, mHandler, context.getString(R.string.fail) + "[" + event + "]", 1);
                }
            }
        }
    };

    @OnClick(R.id.right_tv)
    public void onclickRight(View v) {
        String sipShowName = sip_show_name.getText().toString();
        String sipAccount = sip_account.getText().toString();
        String sipPwd = sip_pwd.getText().toString();
        String sipServerIp = sip_server_ip.getText().toString();
        int isDefault = 0;
        if(is_default_account.isChecked()){
            isDefault = 1;
        }
        // All four text fields are required; the default-account box is not checked here.
        if (TextUtils.isEmpty(sipShowName) || TextUtils.isEmpty(sipAccount) || TextUtils.isEmpty(sipPwd) || TextUtils.isEmpty(sipServerIp)) {
            // 提示数据不能为空
            ToastUtil.show(context, mHandler, "数据不能为空", 1);
        } else {
            // Name length is counted in GBK bytes with a limit of 16: eight Chinese characters at
            // 2 bytes each give 16 and pass, nine give 18 and fail, and 16 ASCII letters pass. If
            // GBK is unsupported, the platform default charset is used instead.
            int addNameLen = 0;
            try {
                addNameLen = sipShowName.getBytes("GBK").length;
            } catch (Exception e1) {
                addNameLen = sipShowName.getBytes().length;
            }
            if (addNameLen > 16) {
                ToastUtil.showToast(context, R.string.device_name_tooLong_error);
                LogUtil.e(TAG, "onClick()-修改设备-名称过长");
            } else if (StringUtil.checkInvalidChars(sipShowName) == -1) {
                ToastUtil.showToast(context, R.string.device_name_illegal_error);
                LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
            } else {
                if (camera != null) {
                    MyDialog.show(context, progDialog);
                    // The edits go into the loaded object before the request is sent, so after a
                    // failure the in-memory record keeps the new values. The checkbox becomes 1 or
                    // 0 in port, and url, roomNo, type and uid are overwritten with fixed values.
                    camera.setPort(isDefault);
                    camera.setUrl("0");
                    camera.setRoomNo(-1);
                    camera.setIp(sipServerIp);
                    camera.setPassword(sipPwd);
                    camera.setUser(sipAccount);
                    camera.setType(5);
                    camera.setName(sipShowName);
                    camera.setUid("1111");
                    // The action string passed here is the one the receiver was registered for in
                    // onCreate.
                    tableManageAction.tableManage(camera, 10, 1, Constat.sipAccountEdit_action);
                }
            }
        }
    }

	/**
	 * Closes the screen without saving the form.
	 */
	public void back(View v) {
		finish();
	}
}
