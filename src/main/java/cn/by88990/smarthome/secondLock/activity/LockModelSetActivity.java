/*
 * Lets the user view and change two settings of the lock passed in as the "lock" extra: an opening
 * mode with two choices and a closing mode with three. On create it registers a broadcast receiver
 * and asks ReadTables for table 27. Event 255 on that broadcast loads the stored settings for the
 * device from LockSetDao and checks the matching buttons, while the other events show an error.
 * Tapping a different mode builds a command 9 frame through ZCLAction, sends it through DcAction,
 * shows a progress dialog and arms a timeout. The lock's reply reaches operLock through
 * SecondLockCallback; it cancels the timeout and updates the buttons from the result.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import cn.by88990.smarthome.secondLock.bo.LockSetBo;
import cn.by88990.smarthome.secondLock.dao.LockSetDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

public class LockModelSetActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        SecondLockCallback.onLockOperCompletedListener
{
    private static final String TAG = "LockRecordShowActivity";

    private Context context;
    private TextView title_tv;
    private RadioGroup openmodelgroup, closemodelgroup;
    private RadioButton single_model_rb, double_model_rb, home_model_rb, office_model_rb, open_model_rb;
    private ImageButton right_tv;
    private DeviceItem lock;
    private LockSetBo lockSet;

    private Dialog progDialog;

    /**
     * Reused for every frame and cleared before filling, so only "authenticationWay" is passed.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    private DcAction dcAction;
    private ZCLAction zclAction;
    /**
     * Replaced with 9 before each frame is built in setLockModel.
     */
    private int action = 16;
    /**
     * The default of 1 is replaced by the lock's own endpoint in onCreate.
     */
    private int endPoint = 1;
    /**
     * Passed unchanged as the callback id of every frame and never reassigned.
     */
    private int callbackId = 0;

    private String deviceAddress;
    private int deviceInfoNo;
    private int phonewidth;
    private int phoneheight;// 手机竖屏时高度
    /**
     * The last tapped button: 1 single, 2 double, 3 home, 4 office, 5 open. It is sent as the
     * authentication way and read by showModel when the reply arrives.
     */
    private int operType;

    /**
     * Confirmed modes, where -1 means not yet known. The open mode is 0 single or 1 double, and
     * the close mode is 0 home, 1 office or 2 open. Timeouts and failed replies fall back to these
     * values.
     */
    private int openModel = -1;
    private int closeModel = -1;

    private ReadTables readTables;

    private SkinSettingManager mSettingManager;
    private LinearLayout[] layout;
    private int[] layouts = new int[]
    { R.id.background_ll };

    private LockSetDao lockSetDao;

    private ProgressBar open_progressbar, close_progressbar;

    // 设置的超时时长
    private int setModelTimeoutMsg = -2;
    /**
     * Timeout for a mode change, in milliseconds. Its message code of -2 differs from code 1,
     * which the same handler treats as a failed query.
     */
    private int setModelTime = 8000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);

        setContentView(R.layout.lock_model_set);
        context = this;

        // Without a lock there is no address to send to, so the screen closes. The return keeps
        // the rest of onCreate from using the null lock.
        lock = (DeviceItem) getIntent().getSerializableExtra("lock");
        if (lock == null)
        {
            finish();
            return;
        }
        deviceAddress = lock.getExtAddr();
        endPoint = lock.getEndPoint();
        deviceInfoNo = lock.getDeviceNo();

        // 注册监听广播
        BroadcastUtil.recBroadcast(receiver, context, Constat.second_lock_model_setting_action);

        phonewidth = PhoneTool.getViewWandH(this)[0];
        phoneheight = PhoneTool.getViewWandH(this)[1];

        // Order matters here. initObj creates readTables, which queryLockModel needs, and findView
        // must look up the buttons before a reply can reach initModel. The receiver is registered
        // above, before the query is sent.
        initObj();
        findView();
        queryLockModel();
    }

    private void queryLockModel()
    {
        int[] tables =
        { 27 };
        readTables.read(tables, Constat.second_lock_model_setting_action, 1);
    }

    /**
     * 初始化对象
     */
    private void initObj()
    {
        dcAction = new DcAction(context);
        zclAction = new ZCLAction(context);
        progDialog = MyDialog.getMyDialog(context);
        // Set on the SecondLockCallback class, and set again in onResume, so that lock replies
        // reach this screen when it returns to the front.
        SecondLockCallback.setLockOperCompletedListener(this);
        readTables = new ReadTables(context);
        lockSetDao = new LockSetDao(context);
    }

    /**
     * 初始化页面及事件
     */
    private void findView()
    {
        // Icon size is scaled from a 1920-pixel-tall reference. On a 1280-pixel screen,
        // 90*1280/1920 gives 60 wide and 60*1280/1920 gives 40 high. Multiplying first keeps
        // integer division from truncating to 0.
        int atmospherecbw = phoneheight * 90 / 1920;
        int atmospherecbh = phoneheight * 60 / 1920;
        openmodelgroup = (RadioGroup) findViewById(R.id.openmodelgroup);
        closemodelgroup = (RadioGroup) findViewById(R.id.closemodelgroup);

        single_model_rb = (RadioButton) findViewById(R.id.single_model_rb);
        // Every button starts disabled and only initModel enables them, so no change can be sent
        // before the current modes are known or the query has failed.
        single_model_rb.setEnabled(false);
        single_model_rb.setOnClickListener(this);
        double_model_rb = (RadioButton) findViewById(R.id.double_model_rb);
        double_model_rb.setEnabled(false);
        double_model_rb.setOnClickListener(this);
        home_model_rb = (RadioButton) findViewById(R.id.home_model_rb);
        home_model_rb.setEnabled(false);
        home_model_rb.setOnClickListener(this);
        office_model_rb = (RadioButton) findViewById(R.id.office_model_rb);
        office_model_rb.setEnabled(false);
        office_model_rb.setOnClickListener(this);
        open_model_rb = (RadioButton) findViewById(R.id.open_model_rb);
        open_model_rb.setEnabled(false);
        open_model_rb.setOnClickListener(this);

        openmodelgroup.setOnCheckedChangeListener(this);
        closemodelgroup.setOnCheckedChangeListener(this);

        // Each button gets its own drawable with explicit bounds, because setCompoundDrawables
        // draws using the bounds exactly as given.
        Drawable rockrbdrawable = getResources().getDrawable(R.drawable.lockselect);
        rockrbdrawable.setBounds(0, 0, atmospherecbw, atmospherecbh);
        home_model_rb.setCompoundDrawables(rockrbdrawable, null, null, null);

        Drawable officedrawable = getResources().getDrawable(R.drawable.lockselect);
        officedrawable.setBounds(0, 0, atmospherecbw, atmospherecbh);
        office_model_rb.setCompoundDrawables(officedrawable, null, null, null);

        Drawable opendrawable = getResources().getDrawable(R.drawable.lockselect);
        opendrawable.setBounds(0, 0, atmospherecbw, atmospherecbh);
        open_model_rb.setCompoundDrawables(opendrawable, null, null, null);

        Drawable singledrawable = getResources().getDrawable(R.drawable.lockselect);
        singledrawable.setBounds(0, 0, atmospherecbw, atmospherecbh);
        single_model_rb.setCompoundDrawables(singledrawable, null, null, null);

        Drawable doubledrawable = getResources().getDrawable(R.drawable.lockselect);
        doubledrawable.setBounds(0, 0, atmospherecbw, atmospherecbh);
        double_model_rb.setCompoundDrawables(doubledrawable, null, null, null);

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.lock_set);
        right_tv = (ImageButton) findViewById(R.id.right_tv);
        right_tv.setVisibility(View.INVISIBLE);
        open_progressbar = (ProgressBar) findViewById(R.id.open_progressbar);
        close_progressbar = (ProgressBar) findViewById(R.id.close_progressbar);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applies the current skin to each listed layout on every resume, not only on create.
        layout = new LinearLayout[layouts.length];
        for (int i = 0; i < layouts.length; i++)
        {
            layout[i] = (LinearLayout) this.findViewById(layouts[i]);
            mSettingManager = new SkinSettingManager(this, layout[i]);
            mSettingManager.initSkins();// 初始化皮肤
        }

        BoYunApplication.getInstance().setActivityFlag(174);
        SecondLockCallback.setLockOperCompletedListener(this);
    }

    /**
     * 返回键
     * 
     * @param v
     */
    public void back(View v)
    {
        finish();
    }

    /**
     * Enables all five buttons and hides both progress bars, then checks the buttons for the codes
     * passed in. A value with no case, such as the -1 used after errors, leaves that group's
     * checks and its model field untouched. For example, open 1 and close 2 check double and open
     * and set openModel 1 and closeModel 2.
     */
    private void initModel(int open, int close)
    {
        single_model_rb.setEnabled(true);
        double_model_rb.setEnabled(true);
        
        home_model_rb.setEnabled(true);
        open_model_rb.setEnabled(true);
        
        close_progressbar.setVisibility(View.INVISIBLE);
        open_progressbar.setVisibility(View.INVISIBLE);
        office_model_rb.setEnabled(true);
        switch (open)
        {
        case 0:
            single_model_rb.setChecked(true);
            openModel = 0;
            break;

        case 1:
            double_model_rb.setChecked(true);
            openModel = 1;
            break;
        }

        switch (close)
        {
        case 0:
            home_model_rb.setChecked(true);
            closeModel = 0;
            break;

        case 1:
            office_model_rb.setChecked(true);
            closeModel = 1;
            break;
        case 2:
            open_model_rb.setChecked(true);
            closeModel = 2;
            break;
        }
    }

    /**
     * A result of 0 commits the tapped choice by checking its button and updating openModel or
     * closeModel. A result of 1 puts the check back on the confirmed mode in the tapped group,
     * since tapping a RadioButton has already moved the check. For example, with openModel 0,
     * tapping double (operType 2) and getting result 1 checks single again. Any other result
     * changes nothing.
     */
    private void showModel(int result)
    {
        if (result == 0)
        {
            if (operType == 1)
            {
                single_model_rb.setChecked(true);
                openModel = 0;
            }

            if (operType == 2)
            {
                double_model_rb.setChecked(true);
                openModel = 1;
            }

            if (operType == 3)
            {
                home_model_rb.setChecked(true);
                closeModel = 0;
            }

            if (operType == 4)
            {
                office_model_rb.setChecked(true);
                closeModel = 1;
            }

            if (operType == 5)
            {
                open_model_rb.setChecked(true);
                closeModel = 2;
            }
        }

        if (result == 1)
        {
            if (operType == 1 && openModel == 1)
            {
                double_model_rb.setChecked(true);
            }

            if (operType == 2 && openModel == 0)
            {
                single_model_rb.setChecked(true);
            }

            // Types 3 to 5 all belong to the close group, so the confirmed close mode is restored
            // whichever of them was tapped.
            if (operType >= 3 && closeModel == 0)
            {
                home_model_rb.setChecked(true);
            }

            if (operType >= 3 && closeModel == 1)
            {
                office_model_rb.setChecked(true);
            }

            if (operType >= 3 && closeModel == 2)
            {
                open_model_rb.setChecked(true);
            }
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BroadcastUtil.unregisterBroadcast(receiver, context);
        AppManager.getAppManager().finishActivity(this);
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // Code 1 marks a failed mode query: the dialog closes, a timeout message is shown, and
            // the buttons are enabled without checking anything new.
            case 1:
                MyDialog.dismiss(progDialog);
                ToastUtil.show(context, R.string.query_lock_model_timeout, Toast.LENGTH_LONG);

                initModel(-1, -1);

                break;

            default:
                // setModelTimeoutMsg is a non-final field, so Java cannot use it as a case label,
                // and it is compared here instead.
                if (msg.what == setModelTimeoutMsg)
                {
                    ToastUtil.show(context, R.string.oper_timeout, Toast.LENGTH_LONG);
                    MyDialog.dismiss(progDialog);
                    // Restoring the confirmed modes undoes the check that the tap had already
                    // moved.
                    initModel(openModel, closeModel);
                }
                break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Flag -3 closes the screen. Flag 10002 carries the outcome of the table read in
            // "event": 255 leads to loading the stored modes, and every other event shows an error
            // and enables the buttons.
            int flag = intent.getIntExtra("flag", -1);
            int event = intent.getIntExtra("event", -1);
            @SuppressWarnings("unused")
            int type = intent.getIntExtra("type", -1); // 事件警报事件通知类型
            switch (flag)
            {
            case -3:
                BroadcastUtil.unregisterBroadcast(receiver, context);
                LockModelSetActivity.this.finish();
                break;

            case 10002:
                switch (event)
                {
                case 10:
                    // Appends the event number in brackets to the timeout text.
                    String diagnosticCode = context.getString(R.string.timeOut_error) + "[" + 10 + "]";
                    ToastUtil.show(context, diagnosticCode, Toast.LENGTH_LONG);
                    initModel(-1, -1);
                    break;

                case 15:
                    ToastUtil.show(context, R.string.host_off_line, Toast.LENGTH_LONG);
                    initModel(-1, -1);
                    break;

                case 255:
                    showModelSet();
                    break;

                default:
                    diagnosticCode = context.getString(R.string.system_error) + "[rt-default]";
                    ToastUtil.show(context, diagnosticCode, Toast.LENGTH_LONG);
                    initModel(-1, -1);
                    break;
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Left empty, so commands are sent only from onClick. As a result, the setChecked calls in
     * initModel and showModel never send anything to the lock.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.single_model_rb:
            // Stored before sending so that showModel can tell which button the reply belongs to.
            operType = 1;

            setLockModel(1);

            break;

        case R.id.double_model_rb:
            operType = 2;
            setLockModel(2);

            break;

        case R.id.home_model_rb:
            operType = 3;
            setLockModel(3);
            break;

        case R.id.office_model_rb:
            operType = 4;
            setLockModel(4);
            break;

        case R.id.open_model_rb:
            operType = 5;
            setLockModel(5);
            break;
        }
    }

    /**
     * Returns without sending when the tapped mode is already confirmed; for example, tapping
     * single while openModel is 0 does nothing. Otherwise it builds and sends the frame and arms
     * the timeout.
     */
    private void setLockModel(int operate)
    {
        if (operate == 1 && openModel == 0)
        {
            return;
        }

        if (operate == 2 && openModel == 1)
        {
            return;
        }

        if (operate == 3 && closeModel == 0)
        {
            return;
        }

        if (operate == 4 && closeModel == 1)
        {
            return;
        }

        if (operate == 5 && closeModel == 2)
        {
            return;
        }

        map.clear();
        action = 9;
        // operType equals the operate argument here. It is sent as a decimal string, for example
        // "4" for office.
        map.put("authenticationWay", operType + "");

        // Starts with 17 bytes and auto-expands, so a longer frame grows the buffer instead of
        // overflowing it.
        IoBuffer lightCtrZcl = IoBuffer.allocate(17);
        lightCtrZcl.setAutoExpand(true);

        // A return of 0 means the frame was written into the buffer; any other value shows a
        // system error and sends nothing.
        int ret = this.zclAction.getSecondDoorZCL(action, deviceAddress, endPoint, callbackId, map, lightCtrZcl);
        if (ret == 0)
        {
            VibratorUtil.setVirbrator(context);
            // The position is the frame length at this point. flip sets the limit there and
            // rewinds, so get copies exactly the written bytes from the start.
            byte[] out = new byte[lightCtrZcl.position()];
            lightCtrZcl.flip();
            lightCtrZcl.get(out);
            dcAction.zclControl(out, Constat.second_lock_model_setting_action, false);
            MyDialog.show(context, progDialog);
            // Armed after sending. operLock removes it when the command 9 reply arrives; if none
            // comes within 8000 ms, the handler reports a timeout and restores the confirmed
            // modes.
            mHandler.sendEmptyMessageDelayed(setModelTimeoutMsg, setModelTime);
        }
        else
        {
            ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
        }

    }

    @Override
    public void operLock(final String sourceAddr, int commandId, final int result, int operator)
    {
        // Only replies from this lock's address are handled, and only command 9 does anything.
        if (sourceAddr.equals(deviceAddress))
        {
            switch (commandId)
            {
            case 9:
                // 关闭倒计时定时器
                mHandler.removeMessages(setModelTimeoutMsg);
                // mHandler was created on the main thread with the activity, so posting through it
                // runs the dialog and button updates there, whichever thread calls operLock.
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        MyDialog.dismiss(progDialog);
                        showModel(result);
                    }
                });
                break;
            default:
                break;
            }
        }

    }

    /**
     * Reads the saved settings row for this device number. If a row exists, its modes become the
     * confirmed ones and their buttons are checked; if not, the buttons are enabled with nothing
     * new checked.
     */
    private void showModelSet()
    {
        lockSet = lockSetDao.selLockSetByDeviceNo(deviceInfoNo);

        if (lockSet != null)
        {
            openModel = lockSet.getOpenDoorModel();
            closeModel = lockSet.getCloseDoorModel();

            initModel(openModel, closeModel);
        }
        else
        {
            initModel(-1, -1);
        }
    }
}
