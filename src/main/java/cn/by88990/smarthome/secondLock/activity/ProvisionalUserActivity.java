/*
 * Lists the provisional users of one lock in a grid, after bringing the local tables up to date.
 * Each resume starts a background version read and a three-second timeout message. The broadcast
 * receiver compares the reported versions with those stored for tables 26 and 28. It requests a
 * data read when either has grown; otherwise it draws straight from the database.
 * showProvisionalUsers joins bound names, keyed by lockerIndex, with the users from LockUserDao.
 * Tapping a user or the add button opens the edit or add screen, with the lock passed along.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.secondLock.adapter.LockProvisionalUserManageAdapter;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.secondLock.dao.LockUserMemberBindDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能锁临时用户
 */
public class ProvisionalUserActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "ProvisionalUserActivity";
    private GridView user_gv;
    private PopupWindow popupWindow;
    private LockProvisionalUserManageAdapter lockProvisionalUserManageAdapter;
    private TextView title_tv;
    private ImageButton right_tv;
    private Context context;
    private SkinSettingManager mSettingManager;
    private LinearLayout[] layout;
    private int[] layouts = new int[] {R.id.background_ll};
    private int action = 0x10;
    /**
     * Default only; onCreate overwrites it with the lock's end point before any read starts.
     */
    private int endPoint = 0x01;
    private int callbackId = 0x00;// 第几次发指令缺省为0
    private LockUserDao lockUserDao;
    /**
     * Backing list for the grid; showProvisionalUsers replaces it with the DAO result and hands
     * the new list to the adapter through refresh.
     */
    private List<LockUserBo> lockProvisionalUsers = new ArrayList<LockUserBo>();
    private LockUserMemberBindDao lockUserMemberBindDao;
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Shared with the adapter so each user cell can be labelled by its lockerIndex.
     */
    private Map<Integer, String> provisionalNameInfo = new HashMap<Integer, String>();
    private ReadTables readTables;
    private Dialog progDialog;
    private VersionDao versionDao;
    private DcAction dcAction;
    private ZCLAction zclAction;
    /**
     * Table numbers, as strings, whose reported version exceeds the stored one; filled by the
     * receiver and later passed to updVersions on event 255.
     */
    private List<String> tableVersion = new ArrayList<String>();
    /**
     * Versions parsed from the latest version reply, kept until event 255 so updVersions can
     * receive them.
     */
    private HashMap<Integer,Integer> newVersionMap;
    /**
     * Stored versions looked up for tableNos; cleared and refilled on every version reply.
     */
    private HashMap<Integer, Integer> tables_map = new HashMap<Integer, Integer>();
    private DeviceItem lock;
    private String deviceAddress;
    private int deviceInfoNo;

    /**
     * Set to 26 and 28 in initObj; used both to look up stored versions and as the tables
     * requested in queryAllUsers.
     */
    int[] tableNos = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this); // 加入到activity栈
        setContentView(R.layout.lock_user_manage);
        context = this;

        // Without the lock extra the activity closes before initObj, findView or the receiver
        // registration run.
        lock = (DeviceItem) getIntent().getSerializableExtra("lock");
        if (lock == null) {
            finish();
            return;
        }

        // initObj creates the DAOs, ReadTables and progress dialog that the receiver and
        // showProvisionalUsers use, so it runs before the receiver is registered.
        initObj();
        findView();

        // Replies to both the version read and the data read arrive on this action.
        BroadcastUtil.recBroadcast(receiver, context,
                Constat.second_lock_provisional_user_list_action);

        deviceAddress = lock.getExtAddr();
        endPoint = lock.getEndPoint();
        // deviceInfoNo is the key for every DAO query on this screen.
        deviceInfoNo = lock.getDeviceNo();

        // Closed either by showProvisionalUsers or by the three-second timeout message.
        MyDialog.show(context, progDialog);
    }

    /**
     * Runs the version request off the UI thread. The timeout message is queued before the read,
     * so the receiver's hasMessages(0x0A) check is already true when a reply arrives. A reply
     * after three seconds no longer takes the version branch.
     */
    public void readTableVersion() {
        new Thread() {
            @Override
            public void run() {
                // Local array, shadowing the field, that asks only for table 14.
                int[] tableNos = new int[1];

                tableNos[0] = 14;

                mHandler.sendEmptyMessageDelayed(0x0A, 3000);
                // 读取命令表相应表的版本号
                readTables.read(tableNos, Constat.second_lock_provisional_user_list_action, 2);
            }

        }.start();
    }

    /**
     * 下面开始查询数据
     */
    private void queryAllUsers() {
        // Reached only when the receiver has put at least one table number into tableVersion. The
        // read below requests the field tableNos, 26 and 28, in mode 1.
        int[] tables = new int[tableVersion.size()];
        for (int k = 0; k < tableVersion.size(); k++) {
            tables[k] = Integer.parseInt(tableVersion.get(k));
        }

        // 读取命令表 一票通用
        readTables.read(tableNos, Constat.second_lock_provisional_user_list_action, 1);
        // 数据读取完成并保存在本地后，开始显示记录
    }

    /**
     * 显示JB门锁临时用户
     */
    private void showProvisionalUsers() {

        // Each loading path that ends here closes the progress dialog first.
        MyDialog.dismiss(progDialog);
        // Bound names for this device come from the member-bind table; a repeated lockerIndex
        // overwrites the earlier name.
        List<LockUserMemberBindBo> list = lockUserMemberBindDao
                .selAllBindProvisionals(deviceInfoNo);
        // Names are keyed by lockerIndex. The map is cleared and rebuilt here on each refresh.
        provisionalNameInfo.clear();
        if (list != null && list.size() > 0) {
            for (LockUserMemberBindBo lockUserMemberBindBo : list) {
                provisionalNameInfo.put(
                        lockUserMemberBindBo.getLockerIndex(),
                        lockUserMemberBindBo.getName());
            }
        }

        // 刷新界面，清空列表的数据
        lockProvisionalUsers.clear();
        // The adapter is first given the empty list, then the fresh query result; both refresh
        // calls pass the same name map.
        lockProvisionalUserManageAdapter.refresh(lockProvisionalUsers,
                provisionalNameInfo);

        // Only users of type 2 for this device are selected.
        int[] types = new int[] {2};
        lockProvisionalUsers = lockUserDao
                .selAllUsers(deviceInfoNo, types);
        lockProvisionalUserManageAdapter.refresh(lockProvisionalUsers,
                provisionalNameInfo);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skins are reapplied on each resume; with one id in layouts, a single SkinSettingManager
        // ends up in mSettingManager.
        layout = new LinearLayout[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            layout[i] = (LinearLayout) findViewById(layouts[i]);
            mSettingManager = new SkinSettingManager(this, layout[i]);
            mSettingManager.initSkins();
        }

        // Registers this screen with the application under activity flag 177.
        BoYunApplication.getInstance()
                .setActivityFlag(177);
        // Reading on every resume means that returning from the add, edit or reset screens reloads
        // the list.
        readTableVersion();
    }

    public void back(View v) {
        finish();
    }

    private void initObj() {
        dcAction = new DcAction(context);
        zclAction = new ZCLAction(context);
        readTables = new ReadTables(context);
        lockUserDao = new LockUserDao(context);
        lockUserMemberBindDao = new LockUserMemberBindDao(context);
        versionDao = new VersionDao(context);
        progDialog = MyDialog.getMyDialog(context);
        // The tables whose versions decide whether data must be re-read.
        tableNos[0] = 26;
        tableNos[1] = 28;
    }

    private void findView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.lock_provisionaluser_show);
        right_tv = (ImageButton) findViewById(R.id.right_tv);
        right_tv.setVisibility(View.VISIBLE);
        right_tv.setImageResource(R.drawable.add);
        // Opens AddProvisionalUserActivity with the same lock; the new user appears once onResume
        // reloads the list.
        right_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ProvisionalUserActivity.this,
                        AddProvisionalUserActivity.class);
                intent.putExtra("lock", lock);
                startActivity(intent);
            }
        });
        user_gv = (GridView) findViewById(R.id.user_gv);
        // 先清空，再设置适配器
        lockProvisionalUsers.clear();
        lockProvisionalUserManageAdapter = new LockProvisionalUserManageAdapter(
                this, lockProvisionalUsers, provisionalNameInfo);
        user_gv.setOnItemClickListener(this);
        user_gv.setAdapter(lockProvisionalUserManageAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops replies from reaching a finished activity; mFinish is called only if
        // initObj created the reader.
        BroadcastUtil.unregisterBroadcast(receiver, context);
        AppManager.getAppManager().finishActivity(this);

        if (readTables != null) {
            readTables.mFinish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The user object comes from the clicked view's tag_room tag, which the adapter must set.
        // The edit screen receives the lock and that user's id as lockerIndex.
        LockUserBo lockUserBo = ((LockUserBo) arg1.getTag(R.id.tag_room));
        Intent intent = new Intent(ProvisionalUserActivity.this,
                EditProvisionalUserActivity.class);
        intent.putExtra("lock", lock);
        intent.putExtra("lockerIndex", lockUserBo.getLockUserId());
        startActivity(intent);
    }

    /**
     * 编辑临时用户pop
     * 
     * @param currentMemberBo
     */
    private void showChoose(final LockUserBo currentMemberBo) {
        // Acts as a toggle: a call while the popup is visible only dismisses it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            View userView = LayoutInflater.from(this).inflate(
                    R.layout.lock_provisional_edit, null);
            ImageView cancle = (ImageView) userView
                    .findViewById(R.id.lock_edit_cancel);
            cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    PopupWindowUtil.disPopup(popupWindow);
                    // Nulling the field lets the next call build a fresh popup.
                    popupWindow = null;
                }
            });
            Button provisional_edit_btn = (Button) userView
                    .findViewById(R.id.provisional_edit_btn);
            provisional_edit_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    PopupWindowUtil.disPopup(popupWindow);
                    popupWindow = null;
                    Intent intent = new Intent(ProvisionalUserActivity.this,
                            EditProvisionalUserActivity.class);
                    intent.putExtra("lock", lock);
                    intent.putExtra("lockerIndex",
                            currentMemberBo.getLockUserId());
                    startActivity(intent);

                }
            });
            Button provisional_pwd_reset_btn = (Button) userView
                    .findViewById(R.id.provisional_pwd_reset_btn);
            provisional_pwd_reset_btn
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            PopupWindowUtil.disPopup(popupWindow);
                            popupWindow = null;
                            Intent intent = new Intent(
                                    ProvisionalUserActivity.this,
                                    provisionalResetPwdActivity.class);
                            intent.putExtra("lock", lock);
                            intent.putExtra("lockerIndex",
                                    currentMemberBo.getLockUserId());
                            startActivity(intent);
                        }
                    });

            // -1 for both sizes fills the window; the popup gets a transparent background and is
            // centred over its own view.
            popupWindow = new PopupWindow(userView, -1, -1);
            PopupWindowUtil.initPopup(popupWindow,
                    getResources().getDrawable(R.color.transparent));
            popupWindow.showAtLocation(userView, Gravity.CENTER, 0, 0);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 defaults mark extras that are absent from the broadcast.
            int flag = intent.getIntExtra("flag", -1);
            int event = intent.getIntExtra("event", -1);
            int type = intent.getIntExtra("type", -1);

            byte[] buf = intent.getByteArrayExtra("receData");
            // flag -3 closes the screen after unregistering, so no further replies are handled.
            if (flag == -3) {
                BroadcastUtil.unregisterBroadcast(receiver, context);
                finish();
            } else if (flag == 10002 && buf == null) {

                // A reply without data carries only a status event; every case except 15 still
                // shows what the database holds.
                switch (event) {
                case 10:
                    String msg = context.getString(R.string.timeOut_error)
                            + "[" + event + "]";

                    showProvisionalUsers();

                    break;
                case 15:
                    ToastUtil.show(context, R.string.host_off_line,
                            Toast.LENGTH_LONG);
                    break;
                case 255:

                    // updVersions receives the table list and the versions parsed from the last
                    // version reply, and then the list is drawn.
                    versionDao.updVersions(tableVersion,
                            newVersionMap);
                    showProvisionalUsers();

                    break;
                default:
                    msg = context.getString(R.string.system_error)
                            + "[rt-default]";

                    showProvisionalUsers();

                    break;
                }
            } else if (buf != null && mHandler.hasMessages(0x0A)
                    && 10002 == flag) {
                // A data reply counts only while the timeout message is still queued; removing it
                // keeps the timeout from closing the dialog afterwards.
                mHandler.removeMessages(0x0A);

                // Keys 26, 28 and 18 start at 0; progressVersionBuf is given these and buf, and
                // its result is also kept in newVersionMap for event 255.
                HashMap<Integer, Integer> tableVersion_map = new HashMap<Integer, Integer>();

                tableVersion_map.put(26, 0);
                tableVersion_map.put(28, 0);
                tableVersion_map.put(18, 0);

                HashMap<Integer, Integer> resultMap = newVersionMap = DealResultUtil
                        .progressVersionBuf(tableVersion_map, buf);

                tables_map.clear();
                tableVersion.clear();

                // Stored versions are looked up only for tableNos, 26 and 28.
                versionDao.selOldVersions(tables_map, tableNos);
                // -1 stands for a version missing on either side, so a table absent from both is
                // not re-read. Example: stored 3 and reported 5 for table 26 gives 5 > 3, so "26"
                // is queued.
                int bindVerision = -1;
                if (tables_map.get(26) != null)
                    bindVerision = tables_map.get(26);

                int newBindVerision = -1;
                if (resultMap != null
                        && resultMap.get(26) != null)
                    newBindVerision = resultMap
                            .get(26);

                if (newBindVerision > bindVerision) {// 字段变大，则版本号也就变大
                    tableVersion.add(Integer
                            .toString(26));
                }

                int nicknameVersion = -1;
                if (tables_map.get(28) != null)
                    nicknameVersion = tables_map
                            .get(28);

                int newNicknameVersion = -1;
                if (resultMap != null
                        && resultMap.get(28) != null)
                    newNicknameVersion = resultMap
                            .get(28);

                if (newNicknameVersion > nicknameVersion) {// 字段变大，则版本号也就变大
                    tableVersion.add(Integer
                            .toString(28));
                }

                // Any newer table triggers a data read; otherwise the list is drawn from the rows
                // already stored.
                if (tableVersion.size() > 0) {
                    queryAllUsers();
                } else {
                    showProvisionalUsers();
                }
            } else if (event == 265
                    && type == 7) {

                // Event 265 with type 7 restarts the version read, which refreshes the list.
                readTableVersion();
            }
        }
    };

    /**
     * Created on the UI thread, so the delayed message posted from the reader thread is handled
     * here. 0x0A is the three-second timeout: it closes the progress dialog, and once it has fired
     * the receiver no longer accepts version replies.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x0A) {
                MyDialog.dismiss(progDialog, mHandler);
            }
        }
    };

    @Override
    public void onClick(View v) {
        v.getId();

    }

}
