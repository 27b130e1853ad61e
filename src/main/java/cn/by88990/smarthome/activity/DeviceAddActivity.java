/*
 * Collects the details of a new device and saves it: IR-controlled appliances bound to an IR
 * forwarder, network cameras identified by UID, SIP entries and accounts stored as camera records,
 * and health devices. The intent extra addDeviceType picks the starting layout and deviceType, and
 * the type popup or a type broadcast can change deviceType later. The title-bar button dispatches
 * on deviceType to a save or create method. Each of these validates the input and passes a record
 * to TableManageAction.tableManage, tagged Constat.deviceAddActivity. MyReceiver listens on that
 * same tag, both for choices made in the chooser activities and for the table-operation result. On
 * that result it either saves the pending company record or shows success and finishes.
 * deviceType, roomNo, checkedIrNo, companyName, modelName, company, isCreateIrDevice and the
 * pending camera fields are shared between the UI thread, the worker threads and the receiver.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeviceAddChoiceDeviceTypeAdapter;
import cn.by88990.smarthome.adapter.SearchListAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Company;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.dao.CompanyDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.fragment.SecurityFragment;
import cn.by88990.smarthome.healthy.bo.HealthDevices;
import cn.by88990.smarthome.healthy.dao.HealthDeviceDao;
import cn.by88990.smarthome.tutk.bo.CDeviceInfo;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.PromptPopUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import com.Zxing.Demo.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syronor.sdk.SipCoreManager;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.List;

import org.linphone.core.LinphoneCoreException;

/**
 * 添加设备页面
 */
public class DeviceAddActivity extends Activity {

    private final static String TAG = "DeviceAddActivity";

    /**
     * Delay in milliseconds between the end of Camera.SearchLAN() and the moment updateThread
     * runs. The search itself is synchronous, so the adapter already holds the results and this
     * delay only postpones the list refresh and popup.
     */
    private static final int SEARCH_TIME = 3000;

    @ViewInject(R.id.deviceNameTextView)
    private TextView deviceNameTextView;
    @ViewInject(R.id.roomTextView)
    private TextView roomTextView;
    @ViewInject(R.id.is_default_account)
    private CheckBox is_default_account;
    /**
     * Found with findViewById rather than injected. Like QRcodeSearch, it opens the scanner with
     * request code 10, and onActivityResult decides by deviceType which field receives the scanned
     * text.
     */
    private LinearLayout hamQRcodeSearch;
    @ViewInject(R.id.choiceRoom_ll)
    private LinearLayout choiceRoom_ll;
    @ViewInject(R.id.deviceName_et)
    private EditText deviceName_et;
    @ViewInject(R.id.homecameraname_ll)
    private LinearLayout homecameraname_ll;
    @ViewInject(R.id.homecameraname_text)
    private EditText homecameraname_text;
    /**
     * Holds the SIP account input fields. It is made visible only when a type broadcast reports
     * devicetype 1000, and it is hidden for 998 and 999.
     */
    @ViewInject(R.id.sip_account_ll)
    private LinearLayout sip_account__ll;
    @ViewInject(R.id.sip_account)
    private EditText sip_account;
    @ViewInject(R.id.sip_pwd)
    private EditText sip_pwd;
    @ViewInject(R.id.sip_server_ip)
    private EditText sip_server_ip;
    @ViewInject(R.id.sip_show_name)
    private EditText sip_show_name;
    /**
     * Holds the health-device UID input and its scan button. It is visible only while deviceType
     * is 80 or 81, set either by initShowView or by the type popup.
     */
    private LinearLayout hamnatodynamometerly;
    /**
     * Holds the UIDs from the last LAN search. startNewSearch clears and refills it,
     * updateListHandler refreshes it, and showSearchPop reads each row's "cameraid" entry.
     */
    private SearchListAdapter listAdapter = null;
    private EditText model_et;
    private EditText company_et;
    private EditText uidedit;
    private EditText passwordedit;
    /**
     * Its text has two uses. saveHomeCamera stores it as the camera ip. saveDoorCamera stores it
     * in the uid field. The type broadcast swaps its hint to match.
     */
    @ViewInject(R.id.sip_ip)
    private EditText sip_ip;
    /**
     * UID input for health devices. A QR scan fills it only while deviceType is 80 or 81.
     */
    private EditText healthUid;
    private LinearLayout QRcodeSearch;
    private ImageButton UIDserach_ib;
    /**
     * The device-type popup built by choiceType. An already showing popup is dismissed before a
     * new one is created, so at most one exists at a time.
     */
    private PopupWindow popup;
    private Context context;
    /**
     * Created on the main thread in initObj. It is then passed to ToastUtil.show and
     * MyDialog.dismiss from the worker-thread save paths.
     */
    private Handler mHandler;
    /**
     * 摄像头布局
     */
    private LinearLayout camera_layout;
    /**
     * 布局填充器
     */
    private LayoutInflater inflater;
    /**
     * 背景布局组
     */
    private LinearLayout[] layout;
    /**
     * 摄像头布局
     */
    private LinearLayout camera_ll;
    /**
     * 红外转发器布局
     */
    private LinearLayout ir_ll;
    /**
     * 红外转发器布局
     */
    private LinearLayout ir_layout;
    /**
     * 背景布局数组
     */
    private int layouts[] = { R.id.background_ll };
    /**
     * 皮肤设置管理器
     */
    private SkinSettingManager mSettingManager;
    /**
     * Set by createDevice and createHealthyDevice from the trimmed name field. The worker methods
     * then read it, so it must be assigned before their thread starts.
     */
    private String deviceName;
    /**
     * Stays 0 until a room broadcast arrives. createDevice and createIrDevice both reject any
     * value of 0 or below, which includes the -1 stored when the broadcast lacks "roomNo".
     */
    private int roomNo;
    private int addDeviceType;
    /**
     * Starts as the number of the first forwarder found by initIr and is replaced by a type 1
     * broadcast. When no forwarder exists it stays 0, which createIrDevice rejects.
     */
    private int checkedIrNo;
    /**
     * Defaults come from initCompany, and the company and model broadcasts replace them.
     * createIrDevice copies both into the Company record.
     */
    private String companyName, modelName;
    /**
     * Built by createIrDevice and saved by MyReceiver only after the device record save reports
     * event 0. This keeps the device row saved before its company row.
     */
    private Company company;
    /**
     * Every stored device of type 26, loaded once in initIr. createIrDevice searches this list for
     * checkedIrNo to get the forwarder's extended address.
     */
    private List<DeviceInfo> irDeviceInfos;
    /**
     * 进度对话框
     */
    private Dialog progDialog;
    /**
     * DAOs created in initObj. They must exist before initIr and the create methods run, because
     * those methods query them for existing numbers and duplicates.
     */
    private DeviceInfoDao deviceInfoDao;
    private HealthDeviceDao healthDeviceDao;
    private RoomDao roomDao;
    /**
     * 要创建的设备类型
     */
    private int deviceType = 0;
    /**
     * 房间名称显示控件
     */
    private TextView deviceRoomSelected_tv;
    /**
     * 类型显示控件
     */
    private TextView device_type_select;
    private TextView deviceIrSelected_tv;
    private LinearLayout deviceName_ll;
    private LinearLayout room_ly;
    private LinearLayout type_ly;
    /**
     * Index shared by the brand string array and the switch in obtainModels. A company broadcast
     * updates it, and it is passed to ChoiceModelActivity. A broadcast without "companyPos" sets
     * it to -1.
     */
    private int companyPos = 0;
    private int modelPos = 0;
    /**
     * 是否正在创建红外设备
     */
    private boolean isCreateIrDevice = false;
    /**
     * 广播接收者
     */
    private MyReceiver mReceiver;
    /**
     * Popup width in pixels: screen width scaled by 154/640. For a 1080-pixel-wide screen, 1080 *
     * 154 / 640 = 259 after integer division.
     */
    private int width;
    private ProgressDialog progressdlg = null;
    /**
     * The first tap on the search button runs a LAN search. Later taps only reopen the result
     * list, until an empty result resets this flag so the next tap searches again.
     */
    private boolean isSearched;

    /**
     * Sends every save request in this activity. Its results come back to MyReceiver under flag
     * 132.
     */
    private TableManageAction tableManageAction;

    /**
     * Volatile because createCamera writes these fields on a worker thread and MyReceiver reads
     * them on the main thread. They are added to SecurityFragment's lists only after a successful
     * save.
     */
    private volatile CDeviceInfo pendingCameraDev;
    private volatile MyCamera pendingCamera;

    private Button selDeviceType_btn;

    /**
     * Runs on the main thread, since updateListHandler is built while the activity is constructed.
     * It fires SEARCH_TIME after a search, dismisses the progress dialog and queues message 1 for
     * the list update.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            progressdlg.dismiss();
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

    /**
     * On message 1 it refreshes the list. A non-empty result opens the picker popup. An empty one
     * shows a toast and clears isSearched so the next tap searches again.
     */
    Handler updateListHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getCount() > 0) {
                    showSearchPop();
                } else {
                    Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.add_search_no), Toast.LENGTH_LONG).show();
                    isSearched = false;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_add);
        // Must run after setContentView so the @ViewInject fields can resolve their views from the
        // inflated layout.
        ViewUtils.inject(this);

        context = this;
        deviceRoomSelected_tv = (TextView) findViewById(R.id.device_room_select);
        device_type_select = (TextView) findViewById(R.id.device_type_select);
        deviceIrSelected_tv = (TextView) findViewById(R.id.device_ir_select);
        // Screen width scaled to the popup width used by choiceType. obtainResolution's first
        // entry is treated as the width, and its second entry is used as the height in choiceType.
        width = PhoneTool.obtainResolution(this)[0] * 154 / 640;
        company_et = (EditText) findViewById(R.id.company_et);
        model_et = (EditText) findViewById(R.id.model_et);
        ir_ll = (LinearLayout) findViewById(R.id.ir_ll);
        camera_ll = (LinearLayout) findViewById(R.id.camera_ll);
        QRcodeSearch = (LinearLayout) findViewById(R.id.QRcodeSearch);
        UIDserach_ib = (ImageButton) findViewById(R.id.UIDserach_ib);
        uidedit = (EditText) findViewById(R.id.uidedit);
        passwordedit = (EditText) findViewById(R.id.password_et);
        progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_tip));
        listAdapter = new SearchListAdapter(this);
        hamnatodynamometerly = (LinearLayout) findViewById(R.id.hamnatodynamometerly);
        hamQRcodeSearch = (LinearLayout) findViewById(R.id.hamQRcodeSearch);
        healthUid = (EditText) findViewById(R.id.hamruidedit);
        // The order matters. initModel and initCompany read companyPos and modelPos while both are
        // still 0. initObj must come before initIr, which queries deviceInfoDao. initBar needs the
        // search and scan views looked up above.
        initModel();
        initCompany();
        initObj();
        initBar();
        initIr();

        //注册广播
        if (mReceiver != null) {
            BroadcastUtil.unregisterBroadcast(mReceiver, context);
            mReceiver = null;
        }
        mReceiver = new MyReceiver();
        // Registers on Constat.deviceAddActivity. This is the same tag every tableManage call here
        // passes, so both chooser selections and save results reach MyReceiver.
        BroadcastUtil.recBroadcast(mReceiver, context, Constat.deviceAddActivity);

        deviceName_ll = (LinearLayout) findViewById(R.id.deviceName_ll);
        room_ly = (LinearLayout) findViewById(R.id.roomly);
        type_ly = (LinearLayout) findViewById(R.id.typely);

        // Defaults to 2 when the extra is missing. In that case deviceType stays 0 and the user
        // must pick a type before saving.
        addDeviceType = getIntent().getIntExtra("addDeviceType", 2);
        // Called only after deviceName_ll, room_ly and type_ly are looked up, because it changes
        // their visibility.
        initShowView();
    }

    @Override
    protected void onResume() {
        // 为背景布局组赋值
        layout = new LinearLayout[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            layout[i] = (LinearLayout) findViewById(layouts[i]);
            mSettingManager = new SkinSettingManager(this, layout[i]);
            mSettingManager.initSkins();
        }
        super.onResume();
    }

    /**
     * Maps addDeviceType to a layout and a starting deviceType: 2 keeps 0, 4 gives 999, 6 and 966
     * give 14, 7 gives 81 and 8 gives 80. Any other value changes nothing.
     */
    private void initShowView() {
        switch (addDeviceType) {
            case 2:
                deviceName_ll.setVisibility(View.VISIBLE);
                room_ly.setVisibility(View.VISIBLE);
                type_ly.setVisibility(View.VISIBLE);
                ir_ll.setVisibility(View.VISIBLE);
                camera_ll.setVisibility(View.GONE);
                homecameraname_ll.setVisibility(View.GONE);
                hamnatodynamometerly.setVisibility(View.GONE);
                break;
            case 4:
                // Routes the save button to saveDoorCamera. The name and room rows are hidden
                // because that path reads homecameraname_text and sip_ip instead.
                deviceType = 999;
                deviceName_ll.setVisibility(View.GONE);
                room_ly.setVisibility(View.GONE);
                type_ly.setVisibility(View.VISIBLE);
                ir_ll.setVisibility(View.GONE);
                camera_ll.setVisibility(View.GONE);
                homecameraname_ll.setVisibility(View.VISIBLE);
                hamnatodynamometerly.setVisibility(View.GONE);
                break;
            case 966:
                // 初始化wifi后的摄像头：UID和密码已知
                uidedit.setText(getIntent().getStringExtra("uid"));
                passwordedit.setText(getIntent().getStringExtra("pwd"));
            case 6:
                deviceType = 14;
                deviceName_ll.setVisibility(View.VISIBLE);
                room_ly.setVisibility(View.VISIBLE);
                type_ly.setVisibility(View.GONE);
                ir_ll.setVisibility(View.GONE);
                camera_ll.setVisibility(View.VISIBLE);
                homecameraname_ll.setVisibility(View.GONE);
                hamnatodynamometerly.setVisibility(View.GONE);
                break;
            case 7:
                deviceType = 81;
                deviceName_ll.setVisibility(View.VISIBLE);
                type_ly.setVisibility(View.GONE);
                room_ly.setVisibility(View.GONE);
                ir_ll.setVisibility(View.GONE);
                camera_ll.setVisibility(View.GONE);
                homecameraname_ll.setVisibility(View.GONE);
                hamnatodynamometerly.setVisibility(View.VISIBLE);
                break;
            case 8:
                deviceType = 80;
                deviceName_ll.setVisibility(View.VISIBLE);
                type_ly.setVisibility(View.GONE);
                room_ly.setVisibility(View.GONE);
                ir_ll.setVisibility(View.GONE);
                camera_ll.setVisibility(View.GONE);
                homecameraname_ll.setVisibility(View.GONE);
                hamnatodynamometerly.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标题栏
     */
    private void initBar() {
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.createDevice);
        ImageButton right_tv = (ImageButton) findViewById(R.id.right_tv);
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 998 goes to saveHomeCamera, 999 to saveDoorCamera, 1000 to saveSipAccount, and
                // 80 or 81 to createHealthyDevice. Every other value, including 0, goes to
                // createDevice, which rejects 0.
                if (deviceType == 998) {
                    saveHomeCamera();
                } else if (deviceType == 999) {
                    saveDoorCamera();
                } else if (deviceType == 1000) {
                    saveSipAccount();
                } else if (deviceType == 80 || deviceType == 81) {
                    createHealthyDevice();
                } else {
                    createDevice();
                }
            }
        });

        //新搜索
        UIDserach_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSearched) {
                    isSearched = true;
                    startNewSearch();
                } else
                    showSearchPop();
            }
        });

        QRcodeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceAddActivity.this, CaptureActivity.class);
                // Request code 10 is the only one that onActivityResult handles.
                startActivityForResult(intent, 10);

            }
        });
        hamQRcodeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceAddActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 10);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 10 with RESULT_OK and reads the scanned text from extra "id".
        // deviceType 14 fills the camera UID and 80 or 81 fills the health UID. Any other type
        // drops the scan.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String scanResult = data.getStringExtra("id");
            if (deviceType == 14) {
                uidedit.setText(scanResult);
            }
            if (deviceType == 80 || deviceType == 81) {
                healthUid.setText(scanResult);
            }

        }

    }

    /**
     * Runs the LAN search synchronously on the calling thread, which is the UI thread when
     * triggered from a click. The adapter is cleared first, so repeated searches do not pile up
     * old results.
     */
    private void startNewSearch() {
        st_LanSearchInfo[] arrResp = Camera.SearchLAN();

        listAdapter.ClearAll();
        if (arrResp != null && arrResp.length > 0) {
            Log.e(TAG, String.valueOf(arrResp.length));
            for (st_LanSearchInfo resp : arrResp) {
                // trim() strips characters at or below space, including trailing NUL padding, so
                // each list entry holds only the UID text.
                listAdapter.AddCamera("", "", new String(resp.UID).trim());
            }
        }

        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    /**
     * Item clicks copy the chosen row's "cameraid" into the UID field and put the cursor at its
     * end. The second listener closes the popup and runs a new search.
     */
    private void showSearchPop() {
        PromptPopUtil.getInstance().showSearchPop(this, listAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                PromptPopUtil.getInstance().dismissPop();
                String strDID = (String) listAdapter.getItemContent(arg2).get("cameraid");
                uidedit.setText(strDID);
                uidedit.setSelection(uidedit.getText().toString().length());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptPopUtil.getInstance().dismissPop();
                startNewSearch();
            }
        });
    }

    /**
     * 初始化对象
     */
    private void initObj() {
        this.mHandler = new Handler();
        this.deviceInfoDao = new DeviceInfoDao(this.context);
        this.roomDao = new RoomDao(this.context);
        this.healthDeviceDao = new HealthDeviceDao(this.context);
        this.inflater = LayoutInflater.from(this.context);
        // The progress dialog shown by createDevice and createHealthyDevice. The failure paths
        // dismiss it, as does MyReceiver when a result arrives.
        progDialog = MyDialog.getMyDialog(this.context);
        this.tableManageAction = new TableManageAction(context);
    }

    /**
     * Builds a list popup from obtainTypes. The clicked position sets deviceType: 0→6, 1→5, 2→31,
     * 3→14, 4→998, 5→999, 6→80, 7→81. This mapping depends on obtainTypes keeping the same order.
     */
    public void choiceType(View v) {
        if (popup != null && popup.isShowing())
            popup.dismiss();
        final DeviceAddChoiceDeviceTypeAdapter typeAdapter = new DeviceAddChoiceDeviceTypeAdapter(this, obtainTypes(context), deviceType);

        View selDeviceType_view = LayoutInflater.from(this).inflate(R.layout.devicetype_lv, null);

        ListView selDeviceType_lv = (ListView) selDeviceType_view.findViewById(R.id.type_lv);
        selDeviceType_lv.setAdapter(typeAdapter);
        selDeviceType_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The content description is used only for logging. The position arg2 alone
                // decides the type.
                String typeName = (String) arg1.getContentDescription();
                LogUtil.d(TAG, "onItemClick()-选择设备类型[" + typeName + "]");
                // Each click first restores the name and room rows and hides the SIP and health
                // panels. Each case then only changes what differs for its type.
                deviceNameTextView.setVisibility(View.VISIBLE);
                deviceName_et.setVisibility(View.VISIBLE);
                roomTextView.setVisibility(View.VISIBLE);
                choiceRoom_ll.setVisibility(View.VISIBLE);
                homecameraname_ll.setVisibility(View.GONE);
                hamnatodynamometerly.setVisibility(View.GONE);
                switch (arg2) {
                    case 0:

                        deviceType = 6;
                        ir_ll.setVisibility(View.VISIBLE);
                        camera_ll.setVisibility(View.GONE);
                        break;
                    case 1:

                        deviceType = 5;
                        ir_ll.setVisibility(View.VISIBLE);
                        camera_ll.setVisibility(View.GONE);
                        break;
                    case 2:

                        deviceType = 31;
                        ir_ll.setVisibility(View.VISIBLE);
                        camera_ll.setVisibility(View.GONE);
                        break;
                    case 3:

                        deviceType = 14;
                        ir_ll.setVisibility(View.GONE);
                        camera_ll.setVisibility(View.VISIBLE);
                        break;
                    case 4:

                        deviceType = 998;
                        ir_ll.setVisibility(View.GONE);
                        camera_ll.setVisibility(View.GONE);
                        deviceNameTextView.setVisibility(View.GONE);
                        deviceName_et.setVisibility(View.GONE);
                        roomTextView.setVisibility(View.GONE);
                        choiceRoom_ll.setVisibility(View.GONE);
                        homecameraname_ll.setVisibility(View.VISIBLE);
                        break;
                    case 5:

                        deviceType = 999;
                        ir_ll.setVisibility(View.GONE);
                        camera_ll.setVisibility(View.GONE);
                        deviceNameTextView.setVisibility(View.GONE);
                        deviceName_et.setVisibility(View.GONE);
                        roomTextView.setVisibility(View.GONE);
                        choiceRoom_ll.setVisibility(View.GONE);
                        homecameraname_ll.setVisibility(View.VISIBLE);
                        break;
                    case 6:

                        deviceType = 80;
                        ir_ll.setVisibility(View.GONE);
                        camera_ll.setVisibility(View.GONE);
                        roomTextView.setVisibility(View.GONE);
                        choiceRoom_ll.setVisibility(View.GONE);
                        hamnatodynamometerly.setVisibility(View.VISIBLE);
                        break;
                    case 7:

                        deviceType = 81;
                        ir_ll.setVisibility(View.GONE);
                        camera_ll.setVisibility(View.GONE);
                        roomTextView.setVisibility(View.GONE);
                        choiceRoom_ll.setVisibility(View.GONE);
                        hamnatodynamometerly.setVisibility(View.VISIBLE);
                        break;
                }
                String[] types = obtainTypes(context);
                // Refreshes the adapter with the new selection before the popup closes. This
                // matters if the same adapter is shown again.
                typeAdapter.setData(types, deviceType);
                PopupWindowUtil.disPopup(popup);
            }
        });

        // Popup height is the screen height scaled by 352/1136. For a 1920-pixel-high screen, 1920
        // * 352 / 1136 = 594 after integer division.
        int height = PhoneTool.obtainResolution(this)[1] * 352 / 1136;
        popup = new PopupWindow(selDeviceType_view, width, height);
        PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.tra_bg), 0);

    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void back(View v) {
        finish();
    }

    /**
     * 设备类型对应中文字符串
     *
     * @param context
     * @return
     */
    private String[] obtainTypes(Context context) {
        // The order here must match the position switch in choiceType. For example, the fourth
        // entry (index 3) must stay the camera label, because position 3 selects deviceType 14.
        String[] types = {context.getString(R.string.tv), context.getString(R.string.aircondition), context.getString(R.string.stb),
                context.getString(R.string.camera), context.getString(R.string.homeCamera), context.getString(R.string.doorCamera),
                context.getString(R.string.hamnatodynamometer), context.getString(R.string.weighing_machine)};
        return types;
    }

    /**
     * 保存SIP房间机
     */
    private void saveHomeCamera() {
        // Runs on a new thread. Name length is counted in GBK bytes and must be 16 or less, so 8
        // Chinese characters (2 bytes each) pass and 9 fail. If GBK is unavailable, the platform
        // default charset is used.
        new Thread() {
            public void run() {
                String name = homecameraname_text.getText().toString();
                String test = "test";
                String ip = sip_ip.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(test) || TextUtils.isEmpty(ip)) {
                    ToastUtil.show(context, mHandler, "数据不能为空", Toast.LENGTH_LONG);
                } else {
                    int addNameLen;
                    try {
                        addNameLen = name.getBytes("GBK").length;
                    } catch (Exception e) {
                        addNameLen = name.getBytes().length;
                    }
                    if (addNameLen > 16) {
                        ToastUtil.showToast(context, R.string.device_name_tooLong_error);
                        LogUtil.e(TAG, "onClick()-修改设备-名称过长");
                    } else if (StringUtil.checkInvalidChars(name) == -1) {
                        ToastUtil.showToast(context, R.string.device_name_illegal_error);
                        LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
                    } else {
                        OCamera camera = new OCamera();
                        camera.setPort(0);
                        camera.setUrl("0");
                        camera.setRoomNo(-1);
                        camera.setPassword("1");

                        CameraDao cameraDao = new CameraDao(context);
                        List<Integer> cameraNos = cameraDao.selAllCameraNos();
                        // The new camera number comes from all existing camera numbers. This
                        // method also uses it as the record's uid text.
                        int cameraNo = StringUtil.getAvailableIndex(cameraNos);

                        camera.setIndex(cameraNo);
                        camera.setUid(String.valueOf(cameraNo));
                        camera.setType(3);
                        camera.setName(name);
                        camera.setUser(test);
                        camera.setIp(ip);
                        // Operation code 10 is the same code createCamera and the other SIP save
                        // methods pass for camera records. The result arrives in MyReceiver under
                        // flag 132.
                        tableManageAction.tableManage(camera, 10, 0, Constat.deviceAddActivity);
                    }
                }
            }
        }.start();


    }

    /**
     * 保存门口机
     */
    private void saveDoorCamera() {
        // Same checks as saveHomeCamera, but the camera is stored with type 4. The sip_ip text
        // goes into the uid field, and ip and user are fixed values.
        new Thread() {
            public void run() {
                String name = homecameraname_text.getText().toString();
                String ip = sip_ip.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(ip)) {
                    ToastUtil.show(context, mHandler, "数据不能为空", Toast.LENGTH_LONG);
                } else {
                    int addNameLen;
                    try {
                        addNameLen = name.getBytes("GBK").length;
                    } catch (Exception e) {
                        addNameLen = name.getBytes().length;
                    }
                    if (addNameLen > 16) {
                        ToastUtil.showToast(context, R.string.device_name_tooLong_error);
                        LogUtil.e(TAG, "onClick()-修改设备-名称过长");
                    } else if (StringUtil.checkInvalidChars(name) == -1) {
                        ToastUtil.showToast(context, R.string.device_name_illegal_error);
                        LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
                    } else {
                        OCamera camera = new OCamera();
                        camera.setPort(0);
                        camera.setUrl("0");
                        camera.setRoomNo(-1);
                        camera.setIp("192.168.1.1");
                        camera.setPassword("1");

                        CameraDao cameraDao = new CameraDao(context);
                        List<Integer> cameraNos = cameraDao.selAllCameraNos();
                        int cameraNo = StringUtil.getAvailableIndex(cameraNos);

                        camera.setIndex(cameraNo);
                        camera.setUser("test");
                        camera.setType(4);
                        camera.setName(name);
                        // 门口机的房间号保存在uid字段
                        camera.setUid(ip);

                        tableManageAction.tableManage(camera, 10, 0, Constat.deviceAddActivity);
                    }
                }
            }
        }.start();


    }

    /**
     * 保存添加账号，默认账号，账号，密码，服务器
     */
    private void saveSipAccount() {
        // Requires all four SIP fields and checks the display name with the same 16-byte GBK rule.
        // The checkbox is stored as 1 or 0 in the port field.
        new Thread() {
            public void run() {
                String sipShowName = sip_show_name.getText().toString();
                String sipAccount = sip_account.getText().toString();
                String sipPwd = sip_pwd.getText().toString();
                String sipServerIp = sip_server_ip.getText().toString();
                int isDefault = 0;
                if (is_default_account.isChecked()) {
                    isDefault = 1;
                } else
                    isDefault = 0;
                if (TextUtils.isEmpty(sipShowName) || TextUtils.isEmpty(sipAccount) || TextUtils.isEmpty(sipPwd) || TextUtils.isEmpty(sipServerIp)) {
                    ToastUtil.show(context, mHandler, "数据不能为空", Toast.LENGTH_LONG);
                } else {
                    int addNameLen;
                    try {
                        addNameLen = sipShowName.getBytes("GBK").length;
                    } catch (Exception e) {
                        addNameLen = sipShowName.getBytes().length;
                    }
                    if (addNameLen > 16) {
                        ToastUtil.showToast(context, R.string.device_name_tooLong_error);
                        LogUtil.e(TAG, "onClick()-修改设备-名称过长");
                    } else if (StringUtil.checkInvalidChars(sipShowName) == -1) {
                        ToastUtil.showToast(context, R.string.device_name_illegal_error);
                        LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
                    } else {
                        OCamera camera = new OCamera();
                        camera.setPort(isDefault);//端口字段保存是否为默认账号
                        camera.setUrl("0");
                        camera.setRoomNo(-1);
                        camera.setIp(sipServerIp);
                        camera.setPassword(sipPwd);

                        CameraDao cameraDao = new CameraDao(context);
                        List<Integer> cameraNos = cameraDao.selAllCameraNos();
                        int cameraNo = StringUtil.getAvailableIndex(cameraNos);

                        camera.setIndex(cameraNo);
                        camera.setUser(sipAccount);
                        camera.setType(5);
                        camera.setName(sipShowName);
                        camera.setUid("1111");
                        // The SIP account is registered with SipCoreManager right after the save
                        // request is sent, without waiting for the result broadcast. A
                        // LinphoneCoreException is only printed.
                        tableManageAction.tableManage(camera, 10, 0, Constat.deviceAddActivity);
                        try {
                            SipCoreManager.getInstance().initEverySipAccount(camera);
                        } catch (LinphoneCoreException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();


    }

    /**
     * 初始化红外转发器列表
     */
    private void initIr() {
        // Selects the first stored forwarder by default and shows its name. If there are none,
        // checkedIrNo stays 0 and createIrDevice will refuse to proceed.
        deviceIrSelected_tv = (TextView) findViewById(R.id.device_ir_select);
        irDeviceInfos = this.deviceInfoDao.selAllDevicesByDeviceType(26);
        if (irDeviceInfos.size() > 0) {
            DeviceInfo deviceInfo = irDeviceInfos.get(0);
            checkedIrNo = deviceInfo.getDeviceInfoNo();
            deviceIrSelected_tv.setText(deviceInfo.getDeviceName());
        } else {
            LogUtil.d(TAG, "没有红外转发器");
        }
    }

    /**
     * 设备类型对应具体名称
     *
     * @param type
     * @return
     */
    private String TypeString(int type) {
        // Only 6, 5, 31, 998, 999 and 1000 have labels. Any other type returns "", so a broadcast
        // carrying, say, 14 clears the type text.
        String result = "";
        switch (type) {
            case 6:
                result = "电视机";
                break;
            case 5:
                result = "空调";
                break;
            case 31:
                result = "机顶盒";
                break;
            case 998:
                result = "室内机";
                break;
            case 999:
                result = "门口机";
                break;
            case 1000:
                result = "sip帐号";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 初始化默认品牌
     */
    private void initCompany() {
        // 初始化公司控件
        company_et = (EditText) findViewById(R.id.company_et);
        String[] companys = obtainAllCompanys();
        // companyPos is still 0 here, so the first brand is the default. companyPos and modelPos
        // are then reset to 0 and modelName is taken from the first model of that brand.
        this.companyName = companys[this.companyPos];
        company_et.setText(this.companyName);
        company_et.setSelection(this.companyName.length());

        // 根据默认公司初始化默认型号
        companyPos = 0;

        modelPos = 0;

        String[] models = this.obtainModels(companyPos);
        // modelName is assigned only if the brand has at least one model.
        if (models != null && models.length > 0) {
            this.modelName = models[0];
        }
    }

    /**
     * 初始化默认型号
     */
    private void initModel() {

        // 根据默认公司初始化默认型号
        String[] models = obtainModels(companyPos);
        // This local variable shadows the field. initModel only fills the edit text, and the
        // modelName field is set afterwards by initCompany.
        String modelName = models[modelPos];

        model_et = (EditText) findViewById(R.id.model_et);
        model_et.setText(modelName);
        model_et.setSelection(modelName.length());
    }

    /**
     * 获取所有品牌
     *
     * @return
     */
    private String[] obtainAllCompanys() {
        // companyPos is used as an index into this array, and the same value selects the model
        // array in obtainModels.
        return this.context.getResources().getStringArray(
                R.array.air_company_en);
    }

    /**
     * 显示已选择数据列表
     *
     * @param v
     */
    public void showList(View v) {
        switch (v.getId()) {
            case R.id.choiceRoom_ll:// 房间
                LogUtil.d(TAG, "showSelectRoomList()");
                Intent intent = new Intent(this.context, ChoiceRoomActivity.class);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("roomNo", roomNo);

                startActivity(intent);
                break;
            case R.id.choiceType_ll:// 类型
                // When the screen was opened with addDeviceType 4, the type row opens
                // ChoiceEMActivity instead of ChoiceTypeActivity. Both are passed the current
                // deviceType.
                if (addDeviceType == 4) {
                    Intent choicetypeintent = new Intent(this.context, ChoiceEMActivity.class);
                    choicetypeintent.putExtra("deviceType", deviceType);
                    startActivity(choicetypeintent);
                } else {
                    Intent choicetypeintent = new Intent(this.context, ChoiceTypeActivity.class);
                    choicetypeintent.putExtra("deviceType", deviceType);
                    choicetypeintent.putExtra("roomNo", roomNo);
                    startActivity(choicetypeintent);
                }

                break;

            case R.id.choiceIr_ll:// 红外转发器
                LogUtil.d(TAG, "showSelectIrList()");
                Intent intentIr = new Intent(this.context, ChoiceIrActivity.class);
                startActivity(intentIr);
                break;

            case R.id.company_ll:// 品牌
                LogUtil.d(TAG, "showSelectCompanyList()");
                Intent intentCompany = new Intent(this.context, ChoiceCompanyActivity.class);
                startActivity(intentCompany);
                break;

            case R.id.model_ll:// 型号
                LogUtil.d(TAG, "showSelectModelList()");
                Intent intentModel = new Intent(this.context, ChoiceModelActivity.class);
                intentModel.putExtra("companyPos", companyPos);
                startActivity(intentModel);
                break;

            default:
                break;
        }
    }

    /**
     * 创建红外设备
     */
    private void createIrDevice() {

        String irAddress = "";
        if (this.checkedIrNo > 0 && this.irDeviceInfos != null
                && this.irDeviceInfos.size() > 0) {
            for (DeviceInfo deviceInfo : this.irDeviceInfos) {
                // If checkedIrNo is positive but matches no loaded forwarder, irAddress stays ""
                // and creation continues with it.
                if (deviceInfo.getDeviceInfoNo() == this.checkedIrNo) {
                    irAddress = deviceInfo.getExtAddr();
                    break;
                }
            }
        } else {
            MyDialog.dismiss(progDialog, mHandler);
            ToastUtil.show(context, mHandler, R.string.select_null_ir,
                    Toast.LENGTH_LONG);
            LogUtil.e(TAG, "请选择红外转发器");
            // Cleared on every early return so that a later result broadcast is not treated as the
            // first step of an IR save.
            this.isCreateIrDevice = false;
            return;
        }

        // roomNo must be positive and both names non-empty. For example, with roomNo still 0 the
        // save stops with a system_error toast.
        if (this.roomNo <= 0 || "".equals(this.companyName) || "".equals(this.modelName)) {
            MyDialog.dismiss(progDialog, mHandler);
            LogUtil.e(TAG, "创建设备失败.roomNo=" + roomNo + ",irAddress="
                    + irAddress + ",companyName=" + companyName + ",modelName="
                    + modelName);
            ToastUtil.show(context, mHandler, R.string.system_error,
                    Toast.LENGTH_LONG);
            this.isCreateIrDevice = false;
            return;
        }

        DeviceInfo needAddDeviceInfo = new DeviceInfo();

        List<Integer> deviceInfoNos = this.deviceInfoDao.selAllDeviceInfoNos();
        // This number is also written into the company record's deviceNo, which links the two
        // rows.
        int deviceInfoNo = StringUtil.getAvailableIndex(deviceInfoNos);
        needAddDeviceInfo.setDeviceInfoNo(deviceInfoNo);

        needAddDeviceInfo.setAppDeviceId(255);
        needAddDeviceInfo.setExtAddr(irAddress);
        needAddDeviceInfo.setEndPoint(1);
        needAddDeviceInfo.setDeviceName(deviceName);
        needAddDeviceInfo.setDeviceType(deviceType);
        needAddDeviceInfo.setRoomNo(roomNo);
        needAddDeviceInfo.setMinRange(0);
        needAddDeviceInfo.setMaxRange(0);
        needAddDeviceInfo.setStandardIrNo(0);
        needAddDeviceInfo.setInClusters("");
        needAddDeviceInfo.setOutClusters("");

        Company needAddCompany = new Company();
        List<Integer> companyNos_list = new CompanyDao(this.context).selAllCompanyNos();
        LogUtil.i(TAG, "所有厂商编号：" + companyNos_list);
        int companyNo = StringUtil.getAvailableIndex(companyNos_list);
        needAddCompany.setCompanyNo(companyNo);
        needAddCompany.setDeviceNo(deviceInfoNo);
        needAddCompany.setCompany(companyName);
        needAddCompany.setModelCode(modelName);
        // Stored in the field instead of being saved now. MyReceiver saves it with operation 11
        // only after this device save reports event 0.
        this.company = needAddCompany;
        new VibratorUtil();
        VibratorUtil.setVirbrator(context);
        tableManageAction.tableManage(needAddDeviceInfo, 3, 0,
                Constat.deviceAddActivity);
    }

    /**
     * 创建一个设备
     */
    public void createDevice() {
        EditText addDeviceName_et = (EditText) findViewById(R.id.deviceName_et);
        this.deviceName = addDeviceName_et.getText().toString().trim();
        int addNameLen;
        try {
            addNameLen = this.deviceName.getBytes("GBK").length;
        } catch (Exception e1) {
            addNameLen = this.deviceName.getBytes().length;
        }
        if (this.deviceType == 0) {
            ToastUtil.showToast(context, R.string.device_type_null_error);
            LogUtil.e(TAG, "onClick()-修改设备-类型为空");
        } else if (this.deviceName == null || this.deviceName.equals("")) {
            ToastUtil.showToast(context, R.string.device_name_null_error);
            LogUtil.e(TAG, "onClick()-修改设备-名称为空");
        } else if (addNameLen > 16) {//判断名称长度
            ToastUtil.showToast(context, R.string.device_name_tooLong_error);
            LogUtil.e(TAG, "onClick()-修改设备-名称过长");
        } else if (StringUtil.checkInvalidChars(this.deviceName) == -1) {//判断是否含有非法字符
            ToastUtil.showToast(context, R.string.device_name_illegal_error);
            LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
        } else if (this.roomNo <= 0) {//判断是否已选择房间
            ToastUtil.showToast(context, R.string.room_null_error);
        } else {
            // Shown before the worker starts. The worker's failure paths or MyReceiver dismiss it.
            MyDialog.show(this.context, this.progDialog);
            //判断设备类型是否是摄像头
            if (this.deviceType == 14) {
                // Set before the thread starts, so MyReceiver sees the right mode even if a result
                // arrives quickly. deviceType 14 goes to createCamera and every other non-zero
                // type to createIrDevice.
                this.isCreateIrDevice = false;
                new Thread() {
                    public void run() {
                        createCamera();
                    }
                }.start();

            } else {
                LogUtil.d(TAG, "创建电视或空调或机顶盒");
                this.isCreateIrDevice = true;
                new Thread() {
                    public void run() {
                        createIrDevice();
                    }
                }.start();
            }
        }
    }

    /**
     * 创建一个健康设备
     */
    private void createHealthyDevice() {
        EditText addDeviceName_et = (EditText) findViewById(R.id.deviceName_et);
        this.deviceName = addDeviceName_et.getText().toString().trim();
        int addNameLen;
        try {
            addNameLen = this.deviceName.getBytes("GBK").length;
        } catch (Exception e) {
            addNameLen = this.deviceName.getBytes().length;
        }
        if (this.deviceType == 0) {
            ToastUtil.showToast(context, R.string.device_type_null_error);
            LogUtil.e(TAG, "onClick()-修改设备-类型为空");
        } else if (this.deviceName == null || this.deviceName.equals("")) {
            ToastUtil.showToast(context, R.string.device_name_null_error);
            LogUtil.e(TAG, "onClick()-修改设备-名称为空");
        } else if (addNameLen > 16) {
            ToastUtil.showToast(context, R.string.device_name_tooLong_error);
            LogUtil.e(TAG, "onClick()-修改设备-名称过长");
        } else if (StringUtil.checkInvalidChars(this.deviceName) == -1) {
            ToastUtil.showToast(context, R.string.device_name_illegal_error);
            LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
        } else {
            String heaUid = healthUid.getText().toString().trim();
            if (heaUid == null || heaUid.equals("")) {
                ToastUtil.showToast(context, R.string.uid_null_error);
                LogUtil.e(TAG, "onClick()-修改设备-名称过长");
            } else if (StringUtil.checkInvalidChars(heaUid) == -1) {
                ToastUtil.showToast(context, R.string.device_name_illegal_error);
                LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
            } else if (!StringUtil.healthDeviceFormat(heaUid)) {
                ToastUtil.showToast(context, R.string.device_uid_format_error);
            } else {
                int uidLen;
                try {
                    uidLen = heaUid.getBytes("GBK").length;
                } catch (Exception e) {
                    uidLen = heaUid.getBytes().length;
                }
                if (uidLen > 16) {
                    ToastUtil.showToast(context, R.string.health_uid_tooLong_error);
                    LogUtil.e(TAG, "onClick()-修改设备-名称过长");
                } else {
                    HealthDevices oldHealthDevice = new HealthDeviceDao(context).selHealthDevicesByUid(heaUid);
                    // A UID that is already stored blocks the save. The UID is the value later
                    // written as the device's extAddr.
                    if (oldHealthDevice != null) {
                        MyDialog.dismiss(progDialog, mHandler);
                        ToastUtil.show(context, mHandler, R.string.health_uid_repeat_error, Toast.LENGTH_LONG);
                    } else {
                        HealthDevices newHealthDevice = new HealthDevices();
                        List<Integer> healthDevicesNos = this.healthDeviceDao.selAllHealthDevicesNos();
                        int healthDeviceNo = StringUtil.getAvailableIndex(healthDevicesNos);
                        newHealthDevice.setDeviceNo(healthDeviceNo);
                        newHealthDevice.setDeviceType(deviceType);
                        newHealthDevice.setDeviceName(deviceName);
                        newHealthDevice.setExtAddr(heaUid);
                        MyDialog.show(this.context, this.progDialog);
                        // Operation 21 is used for health devices. isCreateIrDevice is not set
                        // here, so on event 0 MyReceiver takes the plain success path: it shows
                        // createDevice_success and finishes.
                        tableManageAction.tableManage(newHealthDevice, 21, 0, Constat.deviceAddActivity);
                    }
                }
            }
        }
    }

    /**
     * 创建摄像头
     */
    private void createCamera() {
        CameraDao cameraDao = new CameraDao(this.context);
        OCamera oCamera = new OCamera();
        oCamera.setName(this.deviceName);
        oCamera.setRoomNo(this.roomNo);

        List<Integer> cameraNos = cameraDao.selAllCameraNos();
        int cameraNo = StringUtil.getAvailableIndex(cameraNos);
        oCamera.setIndex(cameraNo);

        EditText uid_et = (EditText) findViewById(R.id.uidedit);
        String uid = uid_et.getText().toString().trim();
        if (uid != null)
            uid = uid.replaceAll("-", "").toUpperCase();
        int uidLen;
        try {
            uidLen = uid.getBytes("GBK").length;
        } catch (Exception e) {
            uidLen = uid.getBytes().length;
        }
        // The empty check comes after normalization, so an input of "---" counts as empty.
        if ("".equals(uid)) {
            MyDialog.dismiss(progDialog, mHandler);
            ToastUtil.show(context, mHandler, R.string.uid_null_error,
                    Toast.LENGTH_LONG);
            LogUtil.e(TAG, "uid不能为空");
        } else if (uidLen > 30) {
            MyDialog.dismiss(progDialog, mHandler);
            ToastUtil.show(context, mHandler, R.string.uid_tooLong_error,
                    Toast.LENGTH_LONG);
            LogUtil.e(TAG, "confirmEvent()-添加摄像头uid过长");
        } else {
            // The user is fixed before the password checks. The password must be non-empty and at
            // most 20 GBK bytes.
            oCamera.setUser("admin");
            EditText pwd_et = (EditText) findViewById(R.id.password_et);
            String pwd = pwd_et.getText().toString().trim();
            int pwdLen;
            try {
                pwdLen = pwd.getBytes("GBK").length;
            } catch (Exception e) {
                pwdLen = pwd.getBytes().length;
            }
            if ("".equals(pwd)) {
                MyDialog.dismiss(progDialog, mHandler);
                ToastUtil.show(context, mHandler, R.string.password_null_error,
                        Toast.LENGTH_LONG);
                LogUtil.e(TAG, "密码不能为空");
            } else if (pwdLen > 20) {
                MyDialog.dismiss(progDialog, mHandler);
                ToastUtil.show(context, mHandler, R.string.password_tooLong_error,
                        Toast.LENGTH_LONG);
                LogUtil.e(TAG, "confirmEvent()-添加摄像头密码过长");
            } else {
                // The duplicate check uses the normalized UID, so "ab12-cd34" and "AB12CD34"
                // collide.
                OCamera tempCamera = cameraDao.selCameraByUid(uid);
                if (tempCamera != null) {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.show(context, mHandler, R.string.uid_repeat_error,
                            Toast.LENGTH_LONG);
                } else {
                    oCamera.setPassword(pwd);
                    oCamera.setType(6);
                    oCamera.setUid(uid);
                    oCamera.setIp("192.168.3.62");
                    oCamera.setUrl("203.0.113.42");
                    oCamera.setPort(87);
                    MyCamera camera = new MyCamera(oCamera.getName(), oCamera.getUid(), oCamera.getUser(), oCamera.getPassword());
                    CDeviceInfo dev = new CDeviceInfo(oCamera.getIndex(), camera.getUUID(), oCamera.getName(),
                            oCamera.getUid(), oCamera.getUser(), oCamera.getPassword(), "", 0, 0, null);
                    // The new camera is kept here and added to SecurityFragment's shared device and
                    // camera lists once the table operation below reports success.
                    pendingCameraDev = dev;
                    camera.LastAudioMode = 1;
                    // roomNo is known to be positive here because createDevice checked it. The
                    // room's name is copied onto the in-memory camera.
                    Room room = this.roomDao.selRoomByRoomNo(roomNo);
                    camera.setRoomname(room.getName());
                    camera.setBytsSnapshot(null);
                    camera.setStatus(8);
                    pendingCamera = camera;
                    LogUtil.d(TAG, "要创建摄像头：" + oCamera.toString());
                    LogUtil.d(TAG, "所有的摄像头编号：" + cameraNos);
                    new VibratorUtil();
                    VibratorUtil.setVirbrator(this.context);
                    // Operation 10 again. The pending fields are already set, so MyReceiver can
                    // add them once event 0 arrives.
                    tableManageAction.tableManage(oCamera, 10, 0, Constat.deviceAddActivity);
                }
            }
        }
    }

    /**
     * 根据品牌位置获取所有型号
     *
     * @param pos
     * @return
     */
    private String[] obtainModels(int pos) {
        String[] models = null;
        Resources res = this.context.getResources();
        switch (pos) {
            case 0:
                models = res.getStringArray(R.array.air_tcl);
                break;
            case 1:
                models = res.getStringArray(R.array.air_hitachi);
                break;
            case 2:
                models = res.getStringArray(R.array.air_gree);
                break;
            case 3:
                models = res.getStringArray(R.array.air_haier);
                break;
            case 4:
                models = res.getStringArray(R.array.air_kelon);
                break;
            case 5:
                models = res.getStringArray(R.array.air_mitsubishi);
                break;
            case 6:
                models = res.getStringArray(R.array.air_panasonic);
                break;
            case 7:
                models = res.getStringArray(R.array.air_mider);
                break;
            case 8:
                models = res.getStringArray(R.array.air_lg);
                break;
            case 9:
                models = res.getStringArray(R.array.air_samsung);
                break;
            case 10:
                models = res.getStringArray(R.array.air_sanyo);
                break;
            case 11:
                models = res.getStringArray(R.array.air_chunlan);
                break;
            case 12:
                models = res.getStringArray(R.array.air_aux);
                break;
            case 13:
                models = res.getStringArray(R.array.air_chigo);
                break;
            case 14:
                models = res.getStringArray(R.array.air_hisense);
                break;
            case 15:
                models = res.getStringArray(R.array.air_toshiba);
                break;
            case 16:
                models = res.getStringArray(R.array.air_ahong);
                break;
            case 17:
                models = res.getStringArray(R.array.air_sharp);
                break;
            case 18:
                models = res.getStringArray(R.array.air_xinke);
                break;
            case 19:
                models = res.getStringArray(R.array.air_aucma);
                break;
            case 20:
                models = res.getStringArray(R.array.air_carrier);
                break;
            case 21:
                models = res.getStringArray(R.array.air_daikin);
                break;
            case 22:
                models = res.getStringArray(R.array.air_fujitsu);
                break;

            default:
                break;
        }
        return models;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterBroadcast(this.mReceiver, this.context);
        // The pending updateThread and message 1 are removed as well, so a search that finishes
        // after the screen closes does not touch the adapter or open a popup.
        MyDialog.dismiss(this.progDialog);
        updateListHandler.removeCallbacks(updateThread);
        updateListHandler.removeMessages(1);
    }

    /**
     * Selection broadcasts are told apart by "type". Table results carry flag 132 with an "event"
     * code. Because the type branches are tested first, a broadcast with one of those types never
     * reaches the flag checks.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            int event = intent.getIntExtra("event", -1);
            LogUtil.d(TAG, "onReceive()-接收到广播。flag[" + flag + "],event[" + event + "]");
            int type = intent.getIntExtra("type", -1);

            // Sets deviceType from the broadcast, defaulting to 999, and relabels the type row.
            // 998 and 999 show the name and address panel with a matching sip_ip hint, and 1000
            // shows the SIP account panel.
            if (type == 9999) {
                int devicetype = intent.getIntExtra("devicetype", 999);
                deviceType = devicetype;
                device_type_select.setText(TypeString(devicetype));
                if (devicetype == 998) {
                    sip_ip.setHint("sip服务器域名或者ip地址");
                    homecameraname_ll.setVisibility(View.VISIBLE);
                    sip_account__ll.setVisibility(View.GONE);
                } else if (devicetype == 999) {
                    sip_ip.setHint("户外机房间号");
                    homecameraname_ll.setVisibility(View.VISIBLE);
                    sip_account__ll.setVisibility(View.GONE);
                } else if (devicetype == 1000) {
                    homecameraname_ll.setVisibility(View.GONE);
                    sip_account__ll.setVisibility(View.VISIBLE);
                }
            } else if (type == 11) {

                // Defaults to 5 when "devicetype" is missing. Only deviceType and its label
                // change, not the visible panels.
                int devicetype = intent.getIntExtra("devicetype", 5);
                deviceType = devicetype;
                device_type_select.setText(TypeString(devicetype));
            } else if (type == 0) {// 房间广播
                String roomName = intent.getStringExtra("roomName");
                // Becomes -1 when the extra is missing, which createDevice then rejects.
                roomNo = intent.getIntExtra("roomNo", -1);
                if (roomName != null) {
                    deviceRoomSelected_tv.setText(roomName);
                }
            } else if (type == 1) {// 红外转发广播
                String deviceIrName = intent.getStringExtra("deviceIrName");
                checkedIrNo = intent.getIntExtra("checkedIrNo", -1);
                if (deviceIrName != null) {
                    deviceIrSelected_tv.setText(deviceIrName);
                }
            } else if (type == 2) {// 公司广播
                String companyName = intent.getStringExtra("companyName");
                // Updated even when companyName is null. The name field keeps its previous value
                // in that case.
                companyPos = intent.getIntExtra("companyPos", -1);
                if (companyName != null) {
                    DeviceAddActivity.this.companyName = companyName;
                    company_et.setText(companyName);
                    company_et.setSelection(companyName.length());
                }
            } else if (type == 3) {// 型号广播
                String modelName = intent.getStringExtra("modelName");
                if (modelName != null) {
                    DeviceAddActivity.this.modelName = modelName;
                    model_et.setText(modelName);
                    model_et.setSelection(modelName.length());
                }
            }
            // 监听表操作结果
            else if (flag == 132) {
                LogUtil.d(TAG, "onReceive()-返回表操作结果event[" + event + "]");
                // Event 0 means success. For an IR device the first success clears
                // isCreateIrDevice and saves the company with operation 11. That second save's
                // success then falls through to the toast and finish below.
                if (event == 0) {
                    if (isCreateIrDevice) {
                        isCreateIrDevice = false;
                        LogUtil.d(TAG, "onReceive()-创建红外设备成功，需要创建对应的厂商记录");
                        tableManageAction.tableManage(company, 11, 0, Constat.deviceAddActivity);
                    } else {
                        MyDialog.dismiss(progDialog, mHandler);
                        int tId;
                        if (deviceType == 14) {
                            tId = R.string.createCamera_success;
                            // The pending objects are added only when both are set, which happens
                            // only after createCamera passed all its checks.
                            if (pendingCameraDev != null && pendingCamera != null) {
                                SecurityFragment.DeviceList.add(pendingCameraDev);
                                SecurityFragment.CameraList.add(pendingCamera);
                            }

                            EditText uid_et = (EditText) findViewById(R.id.uidedit);
                            String uid = uid_et.getText().toString().trim().replaceAll("-", "").toUpperCase();
                            // Only the camera path records a UID in the application state map,
                            // with -1 as its starting value. The key is the UID field's text,
                            // trimmed and normalized the same way as the stored UID.
                            BoYunApplication.getInstance().getStatemap().put(uid, -1);

                        } else
                            tId = R.string.createDevice_success;
                        ToastUtil.show(context, tId, Toast.LENGTH_SHORT);
                        finish();
                    }
                } else if (event == 256) {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.show(context, R.string.timeOut_error,
                            Toast.LENGTH_LONG);
                } else {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.show(context, mHandler, context
                                    .getString(R.string.createDevice_fail) + "["
                                    + event + "]",
                            Toast.LENGTH_LONG);
                }
            }
            else if (flag == -3) {
                finish();
            }
        }
    }

}
