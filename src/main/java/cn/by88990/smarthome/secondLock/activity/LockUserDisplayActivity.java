/*
 * Shows one user stored on a second-generation door lock and lets the user toggle which unlock
 * methods are enabled, change the user's password, delete the user from the lock, or bind, rebind
 * or unbind the user to a household member. On start it asks for table versions, reads tables 26,
 * 28 and 18 when a remote version is newer, and then fills the screen from the local LockUserDao
 * and LockUserMemberBindDao data in showLockUserInfo. Lock commands are encoded by ZCLAction, sent
 * with DcAction, guarded by an 8-second timeout message and answered through operLock. Bind-table
 * writes go through TableOperate and come back in proTmResult or proReadTable. The display code,
 * the command builders and the reply handlers all read and update isBindHomeMember, lockMember and
 * the six is*Set/is*Enable strings.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.core.SecondLockCallback.onLockOperCompletedListener;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.secondLock.adapter.UnbindLockUserHomeMemberChooseAdapter;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.secondLock.dao.LockUserMemberBindDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 二代门锁用户信息显示
 */
@SuppressLint("NewApi")
public class LockUserDisplayActivity extends Activity implements OnClickListener, onLockOperCompletedListener,
        cn.by88990.smarthome.secondLock.activity.AddLockUserActivity.onAddHomeMemberCompletedListener {
    private static final String TAG = "LockUserDisplayActivity";

    /**
     * Reads device tables. It serves both the version query in readTableVersion and the table
     * refresh in queryLockUserAuth.
     */
    private ReadTables readTables;

    /**
     * The lock user being shown. It arrives from the intent and is replaced by fresh rows from
     * lockUserDao in showLockUserInfo and proTmResult. It also carries the bound member's fields,
     * which are copied in from the bind table.
     */
    private LockUserBo lockMember;
    /**
     * Lock device from the intent. It supplies the address, end point and device number that the
     * commands and table queries here use.
     */
    private DeviceItem lock;

    private TextView title_tv;

    private View customView; // 定义自定义布局
    private View customView_un; // 定义自定义布局
    private TextView lock_member_bind_familyname_tv; // 注册用户名称
    private PopupWindow morepop; // 定义popupWindow控件
    private PopupWindow morepop_un; // 定义popupWindow控件

    private Button changebinding_bt; // 更换绑定
    private Button deletelockuser_bt; // 删除用户
    private Button disbinding_bt; // 解除绑定
    private Button modify_lock_user_pwd_bt; // 更改密码
    private Button modify_un_bind_lock_user_pwd_bt; // 更改密码
    private ViewGroup lock_user_unbind_in;
    private ViewGroup lock_user_bind_in;
    private LinearLayout lock_user_unbind_pwd_ll;

    private ImageView lock_member_unbind_img_iv;
    private TextView lock_member_unbind_index_iv;
    private ImageView lock_member_unbind_pwd_iv;
    private ImageView lock_member_unbind_finger_iv;
    private ImageView lock_member_unbind_ic_iv;
    private TextView lock_member_unbind_delete_tv;
    private TextView lock_member_unbind_dobind_tv;
    private TextView un_bind_safetylevel_tv;

    private ImageView lock_member_bind_img_iv;
    private TextView lock_member_bind_index_iv;
    private TextView lock_member_bind_name_tv;
    private TextView lock_member_bind_sex_tv;
    private TextView lock_member_bind_birthday_tv;
    private TextView lock_member_bind_height_tv;
    private ImageView lock_member_bind_pwd_iv;
    private ImageView lock_member_bind_finger_iv;
    private ImageView lock_member_bind_ic_iv;
    private TextView bind_safetylevel_tv;
    private Dialog progDialog;

    private String deviceAddress;
    private DcAction dcAction;
    private ZCLAction zclAction;
    /**
     * Command code of the lock command built last. Each builder overwrites it before encoding:
     * 0x15 in lockUserSet, 0x04 in deleteLockUser and 0x05 in modifyLockPwd.
     */
    private int action = 0x10;
    /**
     * onCreate replaces this with the lock's own end point.
     */
    private int endPoint = 1;
    /**
     * Passed unchanged to every getSecondDoorZCL call. Nothing here changes it from 0.
     */
    private int callbackId = 0;
    private String newPwd;// 解锁密码
    private ImageView right_tv; // 显示锁标图片信息
    private PopupWindow popupWindow;
    private Context context;
    private boolean secondDone = false;
    /**
     * Fixed for the life of the screen. showLockUserInfo uses it to reload lockMember and to look
     * up its binding.
     */
    private int lockerIndex;// userId
    /**
     * Binary text built from getUserAddAuth in showLockUserInfo. showAuthentication reads the
     * characters at indexes 5 to 7.
     */
    private String authenticationWay = "";// 验证方式
    private String authenticationSetStatus = "";// 是否验证方式可用
    private int isBindHomeMember = 1;// 是否家庭成员绑定 0已绑定，1未绑定
    private String isPwdSet = "0";// 是否开启密码：0关闭，1开启
    private String isFingerSet = "0";// 是否开启指纹：0关闭，1开启
    private String isIcSet = "0";// 是否开启IC：0关闭，1开启
    private String isPwdEnable = "0";// 密码是否可用：0不可用，1可用
    private String isFingerEnable = "0";// 指纹是否可用：0不可用，1可用
    private String isIcEnable = "0";// IC是否可用：0不可用，1可用
    /**
     * Parameter map shared by lockUserSet, deleteLockUser and modifyLockPwd. Each of them clears
     * it before filling it, so no key carries over from an earlier command.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * onClick sets this before calling lockUserSet, so that showLockOpered flips the matching flag
     * when the reply succeeds.
     */
    private int lockSetType = 1;// 1.密码，2.指纹，3.IC
    /**
     * Views that onResume gives the current skin.
     */
    private int[] layouts = { R.id.background_ll };
    private LinearLayout[] layout;
    private SkinSettingManager mSettingManager;

    private View chooseHomeMemberView; // 解绑用户选择视图
    private GridView chooseUnbindHomeMemberGv; // 解绑用户选择列表
    private List<Member> unbindHomeMembers = new ArrayList<Member>(); // 已解绑的家庭成员
    /**
     * -1 means no real member is chosen. The popups reset it to -1, and doUserBind does nothing in
     * that case.
     */
    private int selectedMemberNo; // 选中的家庭成员编号
    private UnbindLockUserHomeMemberChooseAdapter lockuserchooseadapter;// 门锁解绑成员选择适配器

    private VersionDao versionDao;
    private int deviceInfoNo;
    private LockUserDao lockUserDao;
    private LockUserMemberBindDao lockUserMemberBindDao;
    /**
     * True when doUserBind found an existing bind row, so the write is an update (operation 1)
     * rather than an insert (operation 0). proTmResult and proReadTable both branch on it.
     */
    private boolean isEdit = false;
    /**
     * Set by doDisBind and cleared by doUserBind, so that proTmResult can tell an unbind result
     * from a bind result.
     */
    private boolean isDelete = false;
    /**
     * 1 means unbind and 2 means delete the lock user. It is copied from the confirm popup's type
     * when the user confirms.
     */
    private int deleteType;
    /**
     * The bind row being written. doUserBind builds it and doUserDel re-reads it; proTmResult
     * stores it locally once the write succeeds.
     */
    private LockUserMemberBindBo lockUserMemberBindBo;
    private View user_delete_confirm_view; // 用户删除确认视图
    private int confirmType = 1; // 1.解除绑定，2.锁用户删除

    private int queryAuthTimeoutMsg = -1; // 查询超时
    private int operTimeoutMsg = -2; // 操作超时
    /**
     * 8000 ms. Each lock command posts operTimeoutMsg with this delay, and operLock removes the
     * message when the lock answers first.
     */
    private int operTime = 8 * 1000; // 操作超时

    /**
     * Bound lock users keyed by lock user id. It is rebuilt on each showLockUserInfo call.
     */
    private Map<Integer, LockUserBo> userInfo = new HashMap<Integer, LockUserBo>();
    /**
     * Numbers, as text, of the tables whose remote version is newer than the local one. The
     * receiver fills it, and queryLockUserAuth turns it into an int array.
     */
    private List<String> tableVersion = new ArrayList<String>();// 需更新数据表
    /**
     * Remote versions parsed from the last version reply. They are kept so that the later event
     * 255 broadcast can save them with updVersions.
     */
    private HashMap<Integer, Integer> newVersionMap;// 数据表版本
    /**
     * Local versions that selOldVersions loads for the table numbers in tableNos.
     */
    private HashMap<Integer, Integer> tables_map = new HashMap<Integer, Integer>();// 数据表版本
    /**
     * Table numbers 26, 28 and 18, set in initObj. Their stored versions are compared with the
     * version reply.
     */
    int[] tableNos = new int[3];
    /**
     * 1 when the member grid was opened by the bind action and 2 when opened by change binding.
     * addHomeMember uses it to rebuild the same list.
     */
    private int addMemberType = -1;

    /**
     * Receives the results of table writes and reads and handles each one on a new thread, so
     * proTmResult and proReadTable run off the caller's thread. The view refreshes inside them are
     * posted to mHandler. Flags other than 132 and 10002 are only logged.
     */
    private TableOperate tableOperate = new TableOperate(this) {
        @Override
        public void onResult(final String actionType, final int flag, final int result) {
            LogUtil.i(TAG, "onResult()-actionType[" + actionType + "],flag[" + flag + "],result[" + result + "]");
            new Thread() {
                @Override
                public void run() {
                    if (flag == 132) {
                        proTmResult(result);
                    } else if (flag == 10002) {
                        LogUtil.d(TAG, "onResult()-数据同步结果");
                        proReadTable(result);
                    }
                }
            }.start();
        }
    };

    /**
     * Needs both the lockMember and lock extras; if either is missing, the screen closes before
     * any listener or receiver is set up. Otherwise it registers as the AddLockUserActivity
     * callback and for second_lock_user_set_action broadcasts. initObj runs before findView and
     * readTableVersion because both use the objects it creates. The progress dialog shown last is
     * dismissed later by showLockUserInfo or by a timeout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.userinfo_layout);
        lockMember = (LockUserBo) getIntent().getSerializableExtra("lockMember");
        lock = (DeviceItem) getIntent().getSerializableExtra("lock");
        if (null == lockMember || null == lock) {
            finish();
            return;
        }
        lockerIndex = lockMember.getLockUserId();
        context = this;
        deviceAddress = lock.getExtAddr();
        endPoint = lock.getEndPoint();
        deviceInfoNo = lock.getDeviceNo();
        // This is a static slot. onDestroy clears it only if it still points here, so a
        // registration made by a newer screen survives.
        AddLockUserActivity.addHomeMemberCompletedListener = this;
        // Registered before readTableVersion so that the version reply broadcast is not missed.
        BroadcastUtil.recBroadcast(receiver, context, Constat.second_lock_user_set_action);
        initObj();
        findView();
        readTableVersion();
        MyDialog.show(context, progDialog);
    }

    /**
     * Asks for table versions on a worker thread. The reply arrives as a flag 10002 broadcast
     * carrying receData, and the receiver compares it with the stored versions. The receiver also
     * reruns this method when it gets event 265 with type 7.
     */
    public void readTableVersion() {
        new Thread() {
            @Override
            public void run() {
                // Only table 14 is requested here, while the receiver parses the reply for tables
                // 26, 28 and 18.
                int[] tableNos = { 14 };
                // Message 10 marks a 3000 ms window; if it expires, handleMessage shows the user
                // from the local tables. The receiver accepts a version reply only while this
                // message is still queued, and removes it when it does.
                mHandler.sendEmptyMessageDelayed(10, 3000);
                readTables.read(tableNos, Constat.second_lock_user_set_action, 2);
            }
        }.start();
    }

    /**
     * 查询锁用戶
     */
    private void queryLockUserAuth() {
        // Converts the table numbers collected by the receiver, so ["26","18"] becomes {26, 18},
        // and reads those tables. The completion broadcast with event 255 then saves newVersionMap
        // and redraws. The receiver calls this only when at least one table is newer, so the array
        // is not empty.
        int[] tables = new int[tableVersion.size()];
        for (int k = 0; k < tableVersion.size(); k++) {
            tables[k] = Integer.parseInt(tableVersion.get(k));
        }
        readTables.read(tables, Constat.second_lock_user_set_action, 1);
    }

    /**
     * Switches between the bound panel (member photo, name, sex, birthday, height) and the unbound
     * panel according to isBindHomeMember. It closes the more menu first because that menu's items
     * differ per state. The lock user id is padded with zeros, so 7 shows as "007" and 12 as
     * "012".
     */
    private void showBindLayout() {
        if (0 == isBindHomeMember) {
            if (null != morepop && morepop.isShowing())
                morepop.dismiss();
            lock_user_bind_in.setVisibility(View.VISIBLE);
            lock_user_unbind_in.setVisibility(View.GONE);
            // The bound fields come from lockMember as showLockUserInfo filled it from the bind
            // table.
            lock_member_bind_img_iv.setImageResource(HealthDataUtil
                    .getMemberListIcon(lockMember.getFamilyMemberImgNo()));
            lock_member_bind_name_tv.setText(lockMember.getFamilyMemberName());
            lock_member_bind_familyname_tv.setText(lockMember.getFamilyMemberName());
            // Sex 0 shows the male label; any other value shows the female label.
            lock_member_bind_sex_tv.setText((lockMember.getFamilyMemberSex() == 0) ? R.string.health_male
                    : R.string.health_female);
            lock_member_bind_birthday_tv.setText(lockMember.getFamilyMemberBirthday());
            lock_member_bind_height_tv.setText(lockMember.getFamilyMemberHeight() + "");
            int lockMemberId = lockMember.getLockUserId();
            String index;
            if (lockMemberId < 10) {
                index = "00" + lockMemberId;
            } else {
                index = "0" + lockMemberId;
            }
            lock_member_bind_index_iv.setText(index);
            right_tv.setVisibility(View.VISIBLE);
        } else {
            if (null != morepop && morepop.isShowing())
                morepop.dismiss();
            right_tv.setVisibility(View.VISIBLE);
            lock_user_bind_in.setVisibility(View.GONE);
            lock_user_unbind_in.setVisibility(View.VISIBLE);
            lock_member_unbind_img_iv.setImageResource(R.drawable.lock_user_unbind_bg);
            int lockMemberId = lockMember.getLockUserId();
            String index;
            if (lockMemberId < 10) {
                index = "00" + lockMemberId;
            } else {
                index = "0" + lockMemberId;
            }
            lock_member_unbind_index_iv.setText(index);
        }
    }

    /**
     * 显示验证方式
     */
    private void showAuthentication() {
        // All six flags are reset to "0" first. An empty or null auth string then leaves every
        // method hidden and the level low, instead of keeping values from an earlier call.
        isPwdSet = "0";
        isIcSet = "0";
        isFingerSet = "0";
        isIcEnable = "0";
        isFingerEnable = "0";
        isPwdEnable = "0";
        // The string needs at least eight characters. The characters at indexes 5, 6 and 7 are
        // finger, IC and password, so for "00000101" finger is "1", IC "0" and password "1".
        if (null != authenticationWay && !"".equals(authenticationWay)) {
            isFingerSet = authenticationWay.substring(5, 6);
            isIcSet = authenticationWay.substring(6, 7);
            isPwdSet = authenticationWay.substring(7, 8);
        }
        // Same layout as authenticationWay. The characters there say which methods the user has,
        // and these say which of them are currently switched on.
        if (null != authenticationSetStatus && !"".equals(authenticationSetStatus)) {
            isFingerEnable = authenticationSetStatus.substring(5, 6);
            isIcEnable = authenticationSetStatus.substring(6, 7);
            isPwdEnable = authenticationSetStatus.substring(7, 8);
        }
        // A method whose set character is "0" is hidden. A set method shows the chosen or unchosen
        // icon according to its enable character. Only the panel matching isBindHomeMember is
        // changed.
        if (0 == isBindHomeMember) {
            if ("0".equals(isPwdSet)) {
                lock_member_bind_pwd_iv.setVisibility(View.INVISIBLE);
            } else {
                if ("0".equals(isPwdEnable)) {
                    lock_member_bind_pwd_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_bind_pwd_iv.setImageResource(R.drawable.lock_choose);
                }
            }
            if ("0".equals(isIcSet)) {
                lock_member_bind_ic_iv.setVisibility(View.INVISIBLE);
            } else {
                if ("0".equals(isIcEnable)) {
                    lock_member_bind_ic_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_bind_ic_iv.setImageResource(R.drawable.lock_choose);
                }
            }
            if ("0".equals(isFingerSet)) {
                lock_member_bind_finger_iv.setVisibility(View.INVISIBLE);
            } else {
                if ("0".equals(isFingerEnable)) {
                    lock_member_bind_finger_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_bind_finger_iv.setImageResource(R.drawable.lock_choose);
                }
            }
        } else {
            if ("0".equals(isPwdSet)) {
                lock_member_unbind_pwd_iv.setVisibility(View.INVISIBLE);
            } else {
                if ("0".equals(isPwdEnable)) {
                    lock_member_unbind_pwd_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_unbind_pwd_iv.setImageResource(R.drawable.lock_choose);
                }
            }
            if ("0".equals(isIcSet)) {
                lock_member_unbind_ic_iv.setVisibility(View.INVISIBLE);
            } else {
                if ("0".equals(isIcEnable)) {
                    lock_member_unbind_ic_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_unbind_ic_iv.setImageResource(R.drawable.lock_choose);
                }
            }
            if ("0".equals(isFingerSet)) {
                lock_member_unbind_finger_iv.setVisibility(View.INVISIBLE);
            } else {
                if ("0".equals(isFingerEnable)) {
                    lock_member_unbind_finger_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_unbind_finger_iv.setImageResource(R.drawable.lock_choose);
                }
            }
        }
        // A method counts 1 only if it is both set and enabled. Example: password set and enabled,
        // finger set but disabled, and IC not set gives 1 + 0 + 0 = 1, so the level is low. Levels
        // 0 and 1 both show low, 2 shows medium and 3 shows high.
        int pwd = "0".equals(isPwdSet) ? 0 : ("0".equals(isPwdEnable)) ? 0 : 1;
        int ic = "0".equals(isIcSet) ? 0 : ("0".equals(isIcEnable)) ? 0 : 1;
        int finger = "0".equals(isFingerSet) ? 0 : ("0".equals(isFingerEnable)) ? 0 : 1;
        int level = pwd + finger + ic;
        if (level <= 1) {
            if (0 == isBindHomeMember) {
                bind_safetylevel_tv.setText(R.string.lock_level_low);
            } else {
                un_bind_safetylevel_tv.setText(R.string.lock_level_low);
            }
        }
        if (level == 2) {
            if (0 == isBindHomeMember) {
                bind_safetylevel_tv.setText(R.string.lock_level_medium);
            } else {
                un_bind_safetylevel_tv.setText(R.string.lock_level_medium);
            }
        }
        if (level == 3) {
            if (0 == isBindHomeMember) {
                bind_safetylevel_tv.setText(R.string.lock_level_high);
            } else {
                un_bind_safetylevel_tv.setText(R.string.lock_level_high);
            }
        }
    }

    /**
     * Reapplies the skin to each view listed in layouts. It also takes the static
     * SecondLockCallback listener slot, so lock replies reach operLock while this screen is in
     * front; onDestroy releases the slot.
     */
    @Override
    protected void onResume() {
        layout = new LinearLayout[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            layout[i] = (LinearLayout) this.findViewById(layouts[i]);
            mSettingManager = new SkinSettingManager(this, layout[i]);
            mSettingManager.initSkins();
        }
        BoYunApplication.getInstance().setActivityFlag(176);
        SecondLockCallback.setLockOperCompletedListener(this);
        super.onResume();
    }

    /**
     * Click handler referenced from the layout; it closes the screen.
     */
    public void back(View v) {
        finish();
    }

    /**
     * 显示锁操作
     */
    private void showLockOpered() {
        // Runs after the lock accepted a 0x15 command. It flips the local enable flag chosen by
        // lockSetType, matching the flipped value lockUserSet sent, and swaps that method's icon.
        // A flag that is neither "0" nor "1" is left as it is. The safety level is then recomputed
        // as in showAuthentication; for example, switching on the only set method moves the level
        // from 0 to 1, which is still low.
        if (lockSetType == 1) {
            if ("0".equals(isPwdEnable)) {
                isPwdEnable = "1";
                if (0 == isBindHomeMember) {
                    lock_member_bind_pwd_iv.setImageResource(R.drawable.lock_choose);
                } else {
                    lock_member_unbind_pwd_iv.setImageResource(R.drawable.lock_choose);
                }
            } else if ("1".equals(isPwdEnable)) {
                isPwdEnable = "0";
                if (0 == isBindHomeMember) {
                    lock_member_bind_pwd_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_unbind_pwd_iv.setImageResource(R.drawable.lock_unchoose);
                }
            }
        }
        if (lockSetType == 2) {
            if ("0".equals(isFingerEnable)) {
                isFingerEnable = "1";
                if (0 == isBindHomeMember) {
                    lock_member_bind_finger_iv.setImageResource(R.drawable.lock_choose);
                } else {
                    lock_member_unbind_finger_iv.setImageResource(R.drawable.lock_choose);
                }
            } else if ("1".equals(isFingerEnable)) {
                isFingerEnable = "0";
                if (0 == isBindHomeMember) {
                    lock_member_bind_finger_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_unbind_finger_iv.setImageResource(R.drawable.lock_unchoose);
                }
            }
        }
        if (lockSetType == 3) {
            if ("0".equals(isIcEnable)) {
                isIcEnable = "1";
                if (0 == isBindHomeMember) {
                    lock_member_bind_ic_iv.setImageResource(R.drawable.lock_choose);
                } else {
                    lock_member_unbind_ic_iv.setImageResource(R.drawable.lock_choose);
                }
            } else if ("1".equals(isIcEnable)) {
                isIcEnable = "0";
                if (0 == isBindHomeMember) {
                    lock_member_bind_ic_iv.setImageResource(R.drawable.lock_unchoose);
                } else {
                    lock_member_unbind_ic_iv.setImageResource(R.drawable.lock_unchoose);
                }
            }
        }
        int pwd = "0".equals(isPwdSet) ? 0 : ("0".equals(isPwdEnable)) ? 0 : 1;
        int ic = "0".equals(isIcSet) ? 0 : ("0".equals(isIcEnable)) ? 0 : 1;
        int finger = "0".equals(isFingerSet) ? 0 : ("0".equals(isFingerEnable)) ? 0 : 1;
        int level = pwd + finger + ic;
        if (level <= 1) {
            if (0 == isBindHomeMember) {
                bind_safetylevel_tv.setText(R.string.lock_level_low);
            } else {
                un_bind_safetylevel_tv.setText(R.string.lock_level_low);
            }
        }
        if (level == 2) {
            if (0 == isBindHomeMember) {
                bind_safetylevel_tv.setText(R.string.lock_level_medium);
            } else {
                un_bind_safetylevel_tv.setText(R.string.lock_level_medium);
            }
        }
        if (level == 3) {
            if (0 == isBindHomeMember) {
                bind_safetylevel_tv.setText(R.string.lock_level_high);
            } else {
                un_bind_safetylevel_tv.setText(R.string.lock_level_high);
            }
        }
    }

    /**
     * 初始化对象
     */
    private void initObj() {
        // Creates the command encoder and sender, the progress dialog and the DAOs. It must run
        // before findView, readTableVersion and any command, since all of them use these objects.
        dcAction = new DcAction(context);
        zclAction = new ZCLAction(context);
        progDialog = MyDialog.getMyDialog(context);
        lockUserDao = new LockUserDao(context);
        lockUserMemberBindDao = new LockUserMemberBindDao(context);
        readTables = new ReadTables(context);
        versionDao = new VersionDao(context);
        // Tables whose local versions the receiver compares with the version reply.
        tableNos[0] = 26;
        tableNos[1] = 28;
        tableNos[2] = 18;
    }

    /**
     * 找到布局
     */
    @SuppressLint("InflateParams")
    private void findView() {
        // Binds the views of both the bound and unbound panels once. showBindLayout later only
        // toggles which panel is visible, so all these views exist in either state.
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.lock_user_show);
        lock_user_bind_in = (ViewGroup) findViewById(R.id.lock_user_bind_in);
        lock_user_unbind_in = (ViewGroup) findViewById(R.id.lock_user_unbind_in);
        lock_user_unbind_pwd_ll = (LinearLayout) findViewById(R.id.lock_user_unbind_pwd_ll);
        lock_user_unbind_pwd_ll.setOnClickListener(this);
        lock_member_unbind_img_iv = (ImageView) findViewById(R.id.lock_member_unbind_img_iv);
        lock_member_unbind_index_iv = (TextView) findViewById(R.id.lock_member_unbind_index_iv);
        lock_member_unbind_pwd_iv = (ImageView) findViewById(R.id.lock_member_unbind_pwd_iv);
        lock_member_unbind_pwd_iv.setOnClickListener(this);
        lock_member_unbind_finger_iv = (ImageView) findViewById(R.id.lock_member_unbind_finger_iv);
        lock_member_unbind_finger_iv.setOnClickListener(this);
        lock_member_unbind_ic_iv = (ImageView) findViewById(R.id.lock_member_unbind_ic_iv);
        lock_member_unbind_ic_iv.setOnClickListener(this);
        lock_member_unbind_delete_tv = (TextView) findViewById(R.id.lock_member_unbind_delete_tv);
        lock_member_unbind_delete_tv.setOnClickListener(this);
        lock_member_unbind_dobind_tv = (TextView) findViewById(R.id.lock_member_unbind_dobind_tv);
        lock_member_unbind_dobind_tv.setOnClickListener(this);
        un_bind_safetylevel_tv = (TextView) findViewById(R.id.un_bind_safetylevel_tv);

        lock_member_bind_img_iv = (ImageView) findViewById(R.id.lock_member_bind_img_iv);
        lock_member_bind_index_iv = (TextView) findViewById(R.id.lock_member_bind_index_iv);
        lock_member_bind_name_tv = (TextView) findViewById(R.id.lock_member_bind_name_tv);
        lock_member_bind_familyname_tv = (TextView) findViewById(R.id.lock_member_bind_familyname_tv);
        lock_member_bind_sex_tv = (TextView) findViewById(R.id.lock_member_bind_sex_tv);
        lock_member_bind_birthday_tv = (TextView) findViewById(R.id.lock_member_bind_birthday_tv);
        lock_member_bind_height_tv = (TextView) findViewById(R.id.lock_member_bind_height_tv);
        lock_member_bind_pwd_iv = (ImageView) findViewById(R.id.lock_member_bind_pwd_iv);
        lock_member_bind_finger_iv = (ImageView) findViewById(R.id.lock_member_bind_finger_iv);
        lock_member_bind_ic_iv = (ImageView) findViewById(R.id.lock_member_bind_ic_iv);
        bind_safetylevel_tv = (TextView) findViewById(R.id.bind_safetylevel_tv);
        lock_member_bind_pwd_iv.setOnClickListener(this);
        lock_member_bind_finger_iv.setOnClickListener(this);
        lock_member_bind_ic_iv.setOnClickListener(this);
        // 创建一个LayoutInflater来承载我们自定义的布局图
        customView = LayoutInflater.from(this).inflate(R.layout.popup_lock, null);
        customView_un = LayoutInflater.from(this).inflate(R.layout.popup_lock_un, null);
        // 找到布局图中的控件
        disbinding_bt = (Button) customView.findViewById(R.id.disbinding_bt);
        changebinding_bt = (Button) customView.findViewById(R.id.changebinding_bt);
        deletelockuser_bt = (Button) customView.findViewById(R.id.deletelockuser_bt);
        modify_lock_user_pwd_bt = (Button) customView.findViewById(R.id.modify_lock_user_pwd_bt);
        modify_un_bind_lock_user_pwd_bt = (Button) customView_un.findViewById(R.id.modify_un_bind_lock_user_pwd_bt);
        disbinding_bt.setOnClickListener(this);
        changebinding_bt.setOnClickListener(this);
        deletelockuser_bt.setOnClickListener(this);
        modify_lock_user_pwd_bt.setOnClickListener(this);
        modify_un_bind_lock_user_pwd_bt.setOnClickListener(this);
        // 实例化popupWindow对象，并调用构造方法，设置它的参数
        morepop = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        morepop_un = new PopupWindow(customView_un, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 找到"更多"按钮控件
        right_tv = (ImageView) findViewById(R.id.right_tv);
        right_tv.setImageResource(R.drawable.userinfomore);
        // 添加按钮事件监听
        right_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                lockPop(right_tv);
            }
        });

        // One grid view is inflated here and reused by both member popups. Each time a popup
        // opens, it replaces the grid's adapter.
        chooseHomeMemberView = LayoutInflater.from(context).inflate(R.layout.lockuserchooselayout, null); // 家庭成员选择视图
        chooseUnbindHomeMemberGv = (GridView) chooseHomeMemberView.findViewById(R.id.choosegridview); // 解绑用户选择列表
        chooseUnbindHomeMemberGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The adapter stores each member on its cell under tag_room. The -1 placeholder
                // opens AddLockUserActivity, whose callback makes addHomeMember reload this grid.
                // A real member is marked as selected by refreshing the adapter.
                Member member = (Member) arg1.getTag(R.id.tag_room);
                selectedMemberNo = member.getMemberNo();
                if (-1 == member.getMemberNo()) {
                    // intent跳到添加成员
                    Intent intent = new Intent(context, AddLockUserActivity.class);
                    startActivity(intent);
                } else {
                    lockuserchooseadapter.resfreshList(unbindHomeMembers, selectedMemberNo);
                }
            }
        });
        Button cancle = (Button) chooseHomeMemberView.findViewById(R.id.do_user_bind_cancle);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the field lets the toggle checks in the popup methods open a new popup
                // next time.
                PopupWindowUtil.disPopup(popupWindow);
                popupWindow = null;
            }
        });
        Button do_user_bind_ok = (Button) chooseHomeMemberView.findViewById(R.id.do_user_bind_ok);
        do_user_bind_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Confirms the chosen member. doUserBind ignores the tap while the selection is
                // -1.
                doUserBind();

            }
        });
    }

    /**
     * 用户绑定
     */
    private void doUserBind() {
        // Nothing happens while the placeholder is selected or no member is chosen. Otherwise an
        // existing bind row for this device and lock user is reused as an update. Without one, a
        // new row is given a free bind number on a background thread before table 26 is written.
        // The result comes back to proTmResult through tableOperate.
        if (-1 != selectedMemberNo) {
            isDelete = false;
            lockUserMemberBindBo = lockUserMemberBindDao.selLockUserMemberBind(deviceInfoNo,
                    lockMember.getLockUserId());
            if (null != lockUserMemberBindBo) {
                isEdit = true;
            } else {
                isEdit = false;
                lockUserMemberBindBo = new LockUserMemberBindBo();
            }
            lockUserMemberBindBo.setDeviceNo(deviceInfoNo);
            lockUserMemberBindBo.setLockerIndex(lockMember.getLockUserId());
            lockUserMemberBindBo.setMemberIndex(selectedMemberNo);
            // The bind row stores no name.
            lockUserMemberBindBo.setName("");
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... arg0) {
                    int result = 0;
                    if (!isEdit) {
                        // 新增绑定，分配绑定编号
                        List<Integer> bindNoList = lockUserMemberBindDao.selAllLockUserMemberNos();
                        // The new number comes from StringUtil.getAvailableIndex over every stored
                        // bind number.
                        int bindNo = StringUtil.getAvailableIndex(bindNoList);
                        lockUserMemberBindBo.setBindNo(bindNo);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // onPostExecute is where the dialog is shown and the write is sent, after the
                    // bind number is set.
                    VibratorUtil.setVirbrator(context);
                    MyDialog.show(context, progDialog);
                    // Operation 1 updates the existing row; operation 0 inserts the new one.
                    tableOperate.tableManage(lockUserMemberBindBo, 26, isEdit ? 1 : 0,
                            Constat.second_lock_user_set_action);
                }
            }.execute();
        }
    }

    /**
     * 删除绑定用户
     */
    private void doUserDel() {
        // If no bind row is left for this lock user, there is nothing to delete, so it reports
        // success and closes. Otherwise it sends a delete (operation 2) for the row's bind number
        // on table 26. The background step does no work; the send happens in onPostExecute.
        lockUserMemberBindBo = lockUserMemberBindDao.selLockUserMemberBind(deviceInfoNo, lockMember.getLockUserId());
        if (null == lockUserMemberBindBo) {
            ToastUtil.show(context, mHandler, R.string.oper_success, 1);
            mHandler.removeMessages(operTimeoutMsg);
            finish();
        } else {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... arg0) {
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    tableOperate.tableManage(lockUserMemberBindBo.getBindNo(), 26, 2,
                            Constat.second_lock_user_set_action);
                }
            }.execute();
        }
    }

    /**
     * 返回结果处理
     * 
     * @param result
     */
    private void proTmResult(int result) {
        // Handles the result of a table 26 write, on the worker thread that tableOperate started.
        // On 0, an unbind removes the local row, while a bind stores the row locally, rereads
        // lockMember and redraws on the main thread. 250 removes the local row that was being
        // written or unbound, 256 reports a timeout, and any other code is shown in hex, so 18
        // appears as "[0x12]".
        MyDialog.dismiss(progDialog, mHandler);
        if (result == 0) {
            mHandler.removeMessages(operTimeoutMsg);
            if (isDelete) {
                // 删除绑定表数据
                lockUserMemberBindDao.delLockUserMemberBindBoById(lockMember.getBindNo());
                // An unbind keeps the screen open and switches to the unbound panel; deleteType 2
                // closes the screen instead.
                if (deleteType == 1) {
                    isBindHomeMember = 1;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLockUserInfo();
                            showAuthentication();
                            showBindLayout();
                            if (null != popupWindow && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                if (deleteType == 2) {
                    ToastUtil.show(context, mHandler, R.string.oper_success, 1);
                    finish();
                }
            } else {
                // The write succeeded, so the local table is brought in line before reloading.
                if (isEdit) {
                    lockUserMemberBindDao.updLockUserMemberBindBo(lockUserMemberBindBo);
                } else {
                    lockUserMemberBindDao.insLockUserMemberBindBo(lockUserMemberBindBo);
                }
                // 显示解绑视图
                lockMember = lockUserDao.selLockUserById(deviceInfoNo, lockerIndex, 1);
                if (null == lockMember) {
                    isBindHomeMember = 1;
                } else {
                    isBindHomeMember = 0;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLockUserInfo();
                        showAuthentication();
                        showBindLayout();
                        if (null != popupWindow && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            ToastUtil.show(context, mHandler, R.string.success, 0);
        } else if (result == 250) {
            // isDelete decides which bind number the local delete uses.
            lockUserMemberBindDao.delLockUserMemberBindBoById(isDelete ? lockMember.getBindNo()
                    : lockUserMemberBindBo.getBindNo());
            MyDialog.dismiss(progDialog, mHandler);
            mHandler.removeMessages(operTimeoutMsg);
        } else if (result == 256) {
            mHandler.removeMessages(operTimeoutMsg);
            ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
        } else {
            String t = context.getString(R.string.fail) + "[0x" + Integer.toHexString(result) + "]";
            ToastUtil.show(context, mHandler, t, 1);
            mHandler.removeMessages(operTimeoutMsg);
        }
    }

    /**
     * 返回结果处理
     * 
     * @param result
     */
    private void proReadTable(int result) {
        // Handles table read results. 10 is a timeout, and any code other than 10 or 255 is a
        // failure. On 255 while inserting a new binding, a bind row already present for this lock
        // user counts as failure. Otherwise, the first time only, a new bind number is allocated
        // and the insert on table 26 is sent again. When isEdit is true, a 255 result does nothing
        // here.
        switch (result) {
        case 10:
            // 超时
            LogUtil.e(TAG, "receive()-数据同步超时");
            MyDialog.dismiss(progDialog, mHandler);
            ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
            break;
        case 255:
            // 成功
            if (!isEdit) {
                LockUserMemberBindBo userBind = lockUserMemberBindDao.selLockUserMemberBind(deviceInfoNo,
                        lockMember.getLockUserId());
                if (null != userBind) {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.show(context, mHandler, R.string.fail, 1);
                    break;
                }
                // secondDone lets the follow-up write to table 26 start only once in this
                // activity's life. A later success report shows failure instead.
                if (!secondDone) {
                    secondDone = true;
                    // Same free-number allocation as doUserBind, repeated because the check above
                    // found no row for this lock user.
                    List<Integer> bindNoList = lockUserMemberBindDao.selAllLockUserMemberNos();
                    int bindNo = StringUtil.getAvailableIndex(bindNoList);
                    lockUserMemberBindBo.setBindNo(bindNo);
                    tableOperate.tableManage(lockUserMemberBindBo, 26, 0, Constat.second_lock_user_set_action);
                    break;
                } else {
                    MyDialog.dismiss(progDialog, mHandler);
                    ToastUtil.show(context, mHandler, R.string.fail, 1);
                }
            }
            break;
        default:
            MyDialog.dismiss(progDialog, mHandler);
            ToastUtil.show(context, mHandler, R.string.fail, 1);
            break;
        }
    }

    /**
     * Opens the more menu that matches the bound state, below the given view. A touch on the
     * popup's root view dismisses it, and returning false leaves the touch event unconsumed.
     */
    private void lockPop(final View view) {
        if (0 == isBindHomeMember) {
            morepop.showAsDropDown(view);
            customView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != morepop && morepop.isShowing()) {
                        morepop.dismiss();
                    }
                    return false;
                }
            });
        } else if (1 == isBindHomeMember) {
            morepop_un.showAsDropDown(view);
            customView_un.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != morepop_un && morepop_un.isShowing()) {
                        morepop_un.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Created on the main thread, so its messages and posts run there. operTimeoutMsg (-2) fires
     * when a lock command gets no reply within operTime. Message 10 fires when the version reply
     * did not arrive within 3000 ms, and the screen then draws from the local tables.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.what;
            if (msgWhat == queryAuthTimeoutMsg) {
                // 查询超时
                MyDialog.dismiss(progDialog);
                showAuthentication();
            } else if (msgWhat == operTimeoutMsg) {
                // 操作超时
                MyDialog.dismiss(progDialog);
                ToastUtil.show(context, R.string.oper_timeout, 1);
            } else if (msgWhat == 10) {
                showLockUserInfo();
            }
        }
    };

    /**
     * Undoes what onCreate and onResume registered: the broadcast receiver, the AppManager entry,
     * the lock callback listener and, if it still points here, the add-member listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterBroadcast(receiver, context);
        AppManager.getAppManager().finishActivity(this);
        SecondLockCallback.setLockOperCompletedListener(null);
        if (AddLockUserActivity.addHomeMemberCompletedListener == this) {
            AddLockUserActivity.addHomeMemberCompletedListener = null;
        }
        // 不再接收之后别的界面的写表、读表结果
        tableOperate.mFinish();
    }

    /**
     * Handles second_lock_user_set_action broadcasts. Flag -3 closes the screen. Flag 10002
     * without receData is a read-completion event; flag 10002 with receData is the version reply,
     * which is used only while message 10 is still pending. Event 265 with type 7 restarts the
     * version check.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            int event = intent.getIntExtra("event", -1);
            int type = intent.getIntExtra("type", -1);
            byte[] buf = intent.getByteArrayExtra("receData");
            LogUtil.i(TAG, "onReceive()-灯光接收到广播flag[" + flag + "],event[" + event + "]");
            if (flag == -3) {
                BroadcastUtil.unregisterBroadcast(receiver, context);
                finish();
            } else if (flag == 10002 && null == buf) {
                switch (event) {
                case 10:
                    // 超时
                    String text = context.getString(R.string.timeOut_error) + "[" + event + "]";
                    ToastUtil.show(context, text, 1);
                    break;
                case 15:
                    ToastUtil.show(context, R.string.host_off_line, 1);
                    break;
                // On 255, the versions parsed from the reply are saved for the tables in
                // tableVersion, and the screen is drawn from the local tables.
                case 255:
                    versionDao.updVersions(tableVersion, newVersionMap);
                    showLockUserInfo();
                    break;
                default:
                    String textE = context.getString(R.string.system_error) + "[rt-default]";
                    ToastUtil.show(context, textE, 1);
                    break;
                }
            } else if (null != buf && mHandler.hasMessages(10) && 10002 == flag) {
                // 版本同步
                mHandler.removeMessages(10);
                // Seeds tables 26, 28 and 18 with 0 and passes them with the reply to
                // progressVersionBuf. The result is also kept in newVersionMap for the save on
                // event 255.
                HashMap<Integer, Integer> tableVersion_map = new HashMap<Integer, Integer>();
                tableVersion_map.put(26, 0);
                tableVersion_map.put(28, 0);
                tableVersion_map.put(18, 0);

                HashMap<Integer, Integer> resultMap = newVersionMap = DealResultUtil.progressVersionBuf(tableVersion_map, buf);
                tables_map.clear();
                tableVersion.clear();
                versionDao.selOldVersions(tables_map, tableNos);

                // A missing local or remote version counts as -1, and a table is added only when
                // its remote version is strictly greater. Example: local 3 and remote 5 adds "26";
                // no local row and remote 0 also adds it, since 0 > -1; a local 3 with no remote
                // value does not add it.
                int td26 = -1;
                Integer td26_Version = tables_map.get(26);
                if (null != td26_Version) {
                    td26 = td26_Version;
                }
                int td26_c = -1;
                if (null != resultMap && null != resultMap.get(26)) {
                    td26_c = resultMap.get(26);
                }
                if (td26_c > td26) {
                    tableVersion.add("26");
                }

                int td28 = -1;
                Integer td28_Version = tables_map.get(28);
                if (null != td28_Version) {
                    td28 = td28_Version;
                }
                int td28_c = -1;
                if (null != resultMap && null != resultMap.get(28)) {
                    td28_c = resultMap.get(28);
                }
                if (td28_c > td28) {
                    tableVersion.add("28");
                }

                int td18 = -1;
                Integer td18_Version = tables_map.get(18);
                if (null != td18_Version) {
                    td18 = td18_Version;
                }
                int td18_c = -1;
                if (null != resultMap && null != resultMap.get(18)) {
                    td18_c = resultMap.get(18);
                }
                if (td18_c > td18) {
                    tableVersion.add("18");
                }
                // If no table is newer, the screen is drawn at once. Otherwise the tables are read
                // first and the screen is drawn on the event 255 broadcast.
                if (tableVersion.size() > 0) {
                    queryLockUserAuth();// 查询锁用戶
                } else {
                    showLockUserInfo();
                }
            } else if (event == 265 && type == 7) {
                readTableVersion();
            }
        }
    };

    /**
     * Routes taps. The method icons on either panel toggle password (1), finger (2) or IC (3)
     * through lockUserSet and store the type in lockSetType for showLockOpered. The delete and
     * unbind entries open the confirm popup with type 2 or 1. Bind and change binding open the
     * member grid with addMemberType 1 or 2. The remaining entries open the password popup.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.lock_member_bind_pwd_iv:
            lockSetType = 1;
            lockUserSet(1);
            break;
        case R.id.lock_member_bind_finger_iv:
            lockSetType = 2;
            lockUserSet(2);
            break;
        case R.id.lock_member_bind_ic_iv:
            lockSetType = 3;
            lockUserSet(3);
            break;
        case R.id.lock_user_unbind_pwd_ll:
            showLockPwdChangePop();
            break;
        case R.id.lock_member_unbind_pwd_iv:
            lockSetType = 1;
            lockUserSet(1);
            break;
        case R.id.lock_member_unbind_finger_iv:
            lockSetType = 2;
            lockUserSet(2);
            break;
        case R.id.lock_member_unbind_ic_iv:
            lockSetType = 3;
            lockUserSet(3);
            break;
        case R.id.lock_member_unbind_dobind_tv:
            addMemberType = 1;
            showSelectUserPop();
            break;
        case R.id.lock_member_unbind_delete_tv:
            showLockUserDelPop(2);
            confirmType = 2;
            break;
        case R.id.disbinding_bt:
            showLockUserDelPop(1);
            confirmType = 1;
            break;
        case R.id.changebinding_bt:
            addMemberType = 2;
            changeSelectUserPop();
            break;
        case R.id.deletelockuser_bt:
            showLockUserDelPop(2);
            confirmType = 2;
            break;
        case R.id.modify_lock_user_pwd_bt:
            showLockPwdChangePop();
            break;
        case R.id.modify_un_bind_lock_user_pwd_bt:
            showLockPwdChangePop();
            break;
        default:
            break;
        }
    }

    /**
     * 解绑
     */
    private void doDisBind() {
        // Unbinds by deleting the bind row (operation 2) on table 26. isDelete tells proTmResult
        // to remove the local row and switch to the unbound panel on success.
        int bindNo = lockMember.getBindNo();
        isDelete = true;
        MyDialog.show(context, progDialog);
        tableOperate.tableManage(bindNo, 26, 2, Constat.second_lock_user_set_action);
    }

    @SuppressLint("InflateParams")
    private void lockUserSet(int type) {
        // Builds a 0x15 command that carries all three enable flags, with the one chosen by type
        // flipped. With isPwdEnable "1" and type 1, the map sends password "0" and the other two
        // unchanged. The local flags stay as they are until operLock reports success and
        // showLockOpered flips them.
        map.clear();
        if (type == 1) {
            if ("0".equals(isPwdEnable)) {
                map.put("isPwdEnable", "1");
            } else if ("1".equals(isPwdEnable)) {
                map.put("isPwdEnable", "0");
            }
            map.put("isFingerEnable", isFingerEnable);
            map.put("isIcEnable", isIcEnable);
        }
        if (type == 2) {
            map.put("isPwdEnable", isPwdEnable);
            if ("0".equals(isFingerEnable)) {
                map.put("isFingerEnable", "1");
            } else if ("1".equals(isFingerEnable)) {
                map.put("isFingerEnable", "0");
            }
            map.put("isIcEnable", isIcEnable);
        }
        if (type == 3) {
            map.put("isPwdEnable", isPwdEnable);
            map.put("isFingerEnable", isFingerEnable);
            if ("0".equals(isIcEnable)) {
                map.put("isIcEnable", "1");
            } else if ("1".equals(isIcEnable)) {
                map.put("isIcEnable", "0");
            }
        }
        map.put("userId", lockMember.getLockUserId() + "");
        action = 0x15;
        // 17 bytes is only the starting size; auto-expand lets the encoder write more.
        IoBuffer lightCtrZcl = IoBuffer.allocate(17);
        lightCtrZcl.setAutoExpand(true);
        int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint, callbackId, map, lightCtrZcl);
        if (ret == 0) {
            // position() is the number of bytes written, so flip followed by get copies exactly
            // those bytes into out.
            byte[] out = new byte[lightCtrZcl.position()];
            lightCtrZcl.flip();
            lightCtrZcl.get(out);
            MyDialog.show(context, progDialog);
            dcAction.zclControl(out, Constat.second_lock_user_list_action, false);
            // If operLock does not remove this message within 8000 ms, mHandler closes the dialog
            // and shows the timeout text.
            mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime);
        } else {
            // When encoding fails, nothing is sent and no timeout is started.
            ToastUtil.show(context, R.string.system_error, 1);
        }
    }

    /**
     * 删除锁用户
     */
    @SuppressLint("InflateParams")
    private void deleteLockUser() {
        // Sends the 0x04 command with only the user id. operLock handles the reply: 0 and 1 close
        // the screen, 2 keeps it open with a message, and any other code shows a failure.
        map.clear();
        map.put("userId", lockMember.getLockUserId() + "");
        action = 0x04;
        IoBuffer lightCtrZcl = IoBuffer.allocate(17);
        lightCtrZcl.setAutoExpand(true);
        int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint, callbackId, map, lightCtrZcl);
        if (ret == 0) {
            byte[] out = new byte[lightCtrZcl.position()];
            lightCtrZcl.flip();
            lightCtrZcl.get(out);
            MyDialog.show(context, progDialog);
            dcAction.zclControl(out, Constat.second_lock_user_list_action, false);
            mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime);
        } else {
            ToastUtil.show(context, R.string.system_error, 1);
        }
    }

    /**
     * 显示确认取消视图
     */
    @SuppressLint("InflateParams")
    private void showLockUserDelPop(final int type) {
        // Builds a new confirm view and popup on each call, replacing popupWindow. Type 1 asks to
        // unbind and runs doDisBind; type 2 asks to delete and runs deleteLockUser. deleteType
        // records which of the two proTmResult should expect.
        user_delete_confirm_view = LayoutInflater.from(context).inflate(R.layout.lock_user_delete_confirm, null);
        Button user_delete_cancel = (Button) user_delete_confirm_view.findViewById(R.id.do_user_delete_cancle);
        TextView lock_user_delete_show_tv = (TextView) user_delete_confirm_view
                .findViewById(R.id.lock_user_delete_show_tv);
        if (type == 1) {
            lock_user_delete_show_tv.setText(R.string.lock_user_disbind_confirm);
        }
        if (type == 2) {
            lock_user_delete_show_tv.setText(R.string.lock_user_delete_confirm);
        }
        user_delete_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PopupWindowUtil.disPopup(popupWindow);
                popupWindow = null;
            }
        });
        Button do_user_delete_ok = (Button) user_delete_confirm_view.findViewById(R.id.do_user_delete_ok);
        do_user_delete_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (type == 2) {
                    deleteType = 2;
                    deleteLockUser();
                }
                if (type == 1) {
                    deleteType = 1;
                    doDisBind();
                }
            }
        });
        popupWindow = new PopupWindow(user_delete_confirm_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent));
        popupWindow.showAtLocation(user_delete_confirm_view, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示修改密码变更
     */
    @SuppressLint("InflateParams")
    private void showLockPwdChangePop() {
        // Works as a toggle: if a popup is showing, the call only dismisses it. The new password
        // must be non-empty and at most six characters, so "123456" is sent, while "1234567" is
        // rejected with a message and the popup stays open.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            View userView = LayoutInflater.from(this).inflate(R.layout.lock_member_pwd_modify, null);
            Button cancle = (Button) userView.findViewById(R.id.cancle);
            final TextView lock_member_new_pwd_tv = (TextView) userView.findViewById(R.id.lock_member_new_pwd_tv);
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    PopupWindowUtil.disPopup(popupWindow);
                    popupWindow = null;
                }
            });
            Button ok = (Button) userView.findViewById(R.id.ok);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    newPwd = lock_member_new_pwd_tv.getText().toString();
                    if (newPwd == null || "".equals(newPwd)) {
                        ToastUtil.show(context, R.string.lock_provisional_user_pwd_invalid, 1);
                    } else {
                        if (newPwd.length() > 6) {
                            ToastUtil.show(context, R.string.lock_provisional_user_pwd_len_invalid, 1);
                        } else {
                            modifyLockPwd(newPwd);
                        }
                    }

                }
            });
            popupWindow = new PopupWindow(userView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent));
            popupWindow.showAtLocation(userView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 修改密码
     * 
     * @param pwd
     */
    @SuppressLint("InflateParams")
    private void modifyLockPwd(String pwd) {
        // Sends the 0x05 command with the user id and the new password. The popup closes only
        // after encoding succeeds, so on failure the entered text stays for another try. operLock
        // shows success or failure when the lock answers.
        map.clear();
        map.put("userId", lockMember.getLockUserId() + "");
        map.put("pwd", pwd);
        action = 0x05;
        IoBuffer lightCtrZcl = IoBuffer.allocate(17);
        lightCtrZcl.setAutoExpand(true);
        int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint, callbackId, map, lightCtrZcl);
        if (ret == 0) {
            byte[] out = new byte[lightCtrZcl.position()];
            lightCtrZcl.flip();
            lightCtrZcl.get(out);
            MyDialog.show(context, progDialog);
            PopupWindowUtil.disPopup(popupWindow);
            popupWindow = null;
            dcAction.zclControl(out, Constat.second_lock_user_list_action, false);
            mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime);
        } else {
            ToastUtil.show(context, R.string.system_error, 1);
        }
    }

    /**
     * 显示可用的用户列表
     */
    @SuppressLint("InflateParams")
    private void showSelectUserPop() {
        // Works as a toggle, like the password popup. Otherwise it lists the unbound home members
        // that lockUserDao returns for this device and appends a placeholder numbered -1 as the
        // last cell, which opens AddLockUserActivity. The selection starts at -1, so confirming
        // without a tap does nothing.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow = new PopupWindow(chooseHomeMemberView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
            // A new list is fetched on each opening, so the placeholder from an earlier opening is
            // not repeated.
            unbindHomeMembers = lockUserDao.selAllUnbindHomeMembers(deviceInfoNo);
            Member member = new Member();
            member.setMemberNo(-1);
            unbindHomeMembers.add(member);
            selectedMemberNo = -1;
            lockuserchooseadapter = new UnbindLockUserHomeMemberChooseAdapter(this, unbindHomeMembers);
            chooseUnbindHomeMemberGv.setAdapter(lockuserchooseadapter);
            popupWindow.showAtLocation(chooseHomeMemberView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 显示可用的用户列表(新列表包括加自己)
     */
    @SuppressLint("InflateParams")
    private void changeSelectUserPop() {
        // Same as showSelectUserPop, except that the currently bound member is added before the
        // placeholder so it can be chosen again. That member's number is also passed to the
        // adapter.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow = new PopupWindow(chooseHomeMemberView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
            unbindHomeMembers = lockUserDao.selAllUnbindHomeMembers(deviceInfoNo);
            // The current member is built from lockMember's number, photo and name.
            int memberNo = lockMember.getFamilyMemberNo();
            int icon = lockMember.getFamilyMemberImgNo();
            String name = lockMember.getFamilyMemberName();
            Member memberSelect = new Member();
            memberSelect.setImgNo(icon);
            memberSelect.setMemberNo(memberNo);
            memberSelect.setName(name);
            unbindHomeMembers.add(memberSelect);
            Member member = new Member();
            member.setMemberNo(-1);
            unbindHomeMembers.add(member);
            selectedMemberNo = -1;
            lockuserchooseadapter = new UnbindLockUserHomeMemberChooseAdapter(this, unbindHomeMembers, memberNo);
            chooseUnbindHomeMemberGv.setAdapter(lockuserchooseadapter);
            popupWindow.showAtLocation(chooseHomeMemberView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 显示锁用户信息
     */
    private void showLockUserInfo() {
        // Reloads the lock user for lockerIndex and closes the screen if the user is gone. Bound
        // users are indexed by lock user id. If this user is among them, its bind number and
        // member details are copied onto lockMember and isBindHomeMember becomes 0; otherwise it
        // becomes 1. showBindLayout runs after that flag is set, and showAuthentication runs after
        // the auth strings are rebuilt from the fresh row.
        MyDialog.dismiss(progDialog);
        lockMember = lockUserDao.selLockUserById(deviceInfoNo, lockerIndex, 1);
        if (null != lockMember) {
            List<LockUserBo> lockUserList = lockUserDao.selAllbindHomeMembers(deviceInfoNo);
            // Cleared first so that a binding removed since the last call does not linger.
            userInfo.clear();
            if (null != lockUserList && lockUserList.size() > 0) {
                for (LockUserBo lockUserBo : lockUserList) {
                    userInfo.put(lockUserBo.getLockUserId(), lockUserBo);
                }
            }
            isBindHomeMember = 1;
            if (null != userInfo && null != userInfo.get(lockerIndex)) {
                isBindHomeMember = 0;
                // 用户关联信息处理
                lockMember.setBindNo(userInfo.get(lockerIndex).getBindNo());
                lockMember.setFamilyMemberNo(userInfo.get(lockerIndex).getFamilyMemberNo());
                lockMember.setFamilyMemberName(userInfo.get(lockerIndex).getFamilyMemberName());
                lockMember.setFamilyMemberImgNo(userInfo.get(lockerIndex).getFamilyMemberImgNo());
                lockMember.setFamilyMemberSex(userInfo.get(lockerIndex).getFamilyMemberSex());
                lockMember.setFamilyMemberBirthday(userInfo.get(lockerIndex).getFamilyMemberBirthday());
                lockMember.setFamilyMemberHeight(userInfo.get(lockerIndex).getFamilyMemberHeight());
            }
            showBindLayout();
            // The two auth values become the binary strings that showAuthentication slices.
            authenticationWay = StringUtil.intToBinaryEightStringZero(lockMember.getUserAddAuth());
            authenticationSetStatus = StringUtil.intToBinaryEightStringZero(lockMember.getUserSetAuth());
            showAuthentication();
        } else {
            finish();
        }
    }

    /**
     * Called through SecondLockCallback; replies for any other device address are ignored. Each
     * handled command code cancels the pending operation timeout before acting on the result.
     */
    @Override
    public void operLock(String extAddr, int cmd, int result, int userId) {
        if (extAddr.equals(deviceAddress)) {
            // 0x15 is the command that lockUserSet sends; on success the flip is applied locally.
            if (cmd == 0x15) {
                mHandler.removeMessages(operTimeoutMsg);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyDialog.dismiss(progDialog);
                            showLockOpered();
                        }
                    });
                } else {
                    MyDialog.dismiss(progDialog);
                    ToastUtil.show(context, R.string.oper_fail, 1);
                }
            }
            // 0x04 is the reply to deleteLockUser. Result 0 reports success and closes the screen.
            if (cmd == 0x04) {
                mHandler.removeMessages(operTimeoutMsg);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, mHandler, R.string.oper_success, 1);
                            finish();
                        }
                    });
                }
                // Result 1 also closes the screen, with a message about the user.
                if (result == 1) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, mHandler, R.string.lock_user_delete_no_this_user, 1);
                            finish();
                        }
                    });
                }
                // Result 2 leaves the user on the lock and keeps the screen open.
                if (result == 2) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyDialog.dismiss(progDialog);
                            mHandler.removeMessages(operTimeoutMsg);
                            ToastUtil.show(context, R.string.admin_must_be_left_one, 1);
                        }
                    });

                }
                // Any other code only closes the dialog and shows a failure.
                if (result != 0 && result != 1 && result != 2) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyDialog.dismiss(progDialog);
                            ToastUtil.show(context, R.string.oper_fail, 1);
                        }
                    });
                }
            }
            // 0x05 is the reply to modifyLockPwd. The screen stays open whatever the result.
            if (cmd == 0x05) {
                mHandler.removeMessages(operTimeoutMsg);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.oper_success, 1);
                            MyDialog.dismiss(progDialog);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.oper_fail, 1);
                            MyDialog.dismiss(progDialog);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called back by AddLockUserActivity through its static listener. It rebuilds the grid with
     * the same list the popup that opened it built: addMemberType 1 for showSelectUserPop and 2
     * for changeSelectUserPop. selectedMemberNo is not changed here.
     */
    @Override
    public void addHomeMember(int type) {
        if (addMemberType == 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    unbindHomeMembers = lockUserDao.selAllUnbindHomeMembers(deviceInfoNo);
                    Member member = new Member();
                    member.setMemberNo(-1);
                    unbindHomeMembers.add(member);
                    lockuserchooseadapter = new UnbindLockUserHomeMemberChooseAdapter(LockUserDisplayActivity.this,
                            unbindHomeMembers);
                    chooseUnbindHomeMemberGv.setAdapter(lockuserchooseadapter);
                }
            });
        }
        if (addMemberType == 2) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    unbindHomeMembers = lockUserDao.selAllUnbindHomeMembers(deviceInfoNo);
                    int memberNo = lockMember.getFamilyMemberNo();
                    int icon = lockMember.getFamilyMemberImgNo();
                    String name = lockMember.getFamilyMemberName();
                    Member memberSelect = new Member();
                    memberSelect.setImgNo(icon);
                    memberSelect.setMemberNo(memberNo);
                    memberSelect.setName(name);
                    unbindHomeMembers.add(memberSelect);
                    Member member = new Member();
                    member.setMemberNo(-1);
                    unbindHomeMembers.add(member);
                    lockuserchooseadapter = new UnbindLockUserHomeMemberChooseAdapter(LockUserDisplayActivity.this,
                            unbindHomeMembers, memberNo);
                    chooseUnbindHomeMemberGv.setAdapter(lockuserchooseadapter);
                }
            });
        }
    }
}
