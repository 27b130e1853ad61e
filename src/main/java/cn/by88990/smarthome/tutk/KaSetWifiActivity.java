/*
 * Lets the user pick a Wi-Fi network for a TUTK camera and send the camera its password. On
 * create, the activity takes the camera from KaUrlEditActivity's static field and asks it for its
 * access-point list. Replies reach receiveIOCtrlData, which repackages them as Messages for
 * handler; there the list is parsed into m_wifiList and shown. Picking a row stores wifiap and
 * opens the Modifpwd password popup, whose confirm sends the set-wifi request, plays a five-dot
 * animation driven by timer and timehandler, and after 30 seconds posts code 11 to open
 * DeviceAddActivity. A delayed message -1 ends any search that gets no reply within timeout.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.AddKaActivity;
import cn.by88990.smarthome.activity.DeviceAddActivity;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.ui.EditPopupCommon;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KaSetWifiActivity extends Activity implements IRegisterIOTCListener {

    private TextView commit;
    private ImageButton right_tv;
    private TextView title_content;
    private ImageView back_iv;
    private LinearLayout kawifilistlayout;
    /**
     * Parsed access points in reply order; the adapter's SSID array is built in the same order, so
     * a list row position indexes straight into this list.
     */
    private List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
    /**
     * Access point chosen by the last row click, read later by Modifpwd.confirm; it stays null if
     * the clicked position is past the list.
     */
    private AVIOCTRLDEFs.SWifiAp wifiap = null;
    /**
     * Delay in milliseconds before the search timeout message -1 fires, used both on create and on
     * each refresh.
     */
    private int timeout = 15000;
    private PopupWindow popupWindow;
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    private Timer timer;
    private ListView wifisetlist;
    private SkinSettingManager mSettingManager;
    private LinearLayout[] layout;
    /**
     * View ids that SkinSettingManager skins in onResume; layout holds one LinearLayout per id.
     */
    private int[] layouts = new int[]{R.id.background_ll};
    private Modifpwd modifpwdpop;
    private MyCamera mycamera;
    private final String TAG = "KaSetWifiActivity";
    private LinearLayout progress_bar;
    private String newpwd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager so that code 11 and onDestroy can close this activity by
        // class or instance.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.ka_wifilist);
        commit = (TextView) findViewById(R.id.commit);
        right_tv = (ImageButton) findViewById(R.id.right_tv);
        title_content = (TextView) findViewById(R.id.title_tv);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        kawifilistlayout = (LinearLayout) findViewById(R.id.kawifilistlayout);

        right_tv.setVisibility(View.GONE);
        commit.setVisibility(View.VISIBLE);
        commit.setText(R.string.btnRefresh);
        modifpwdpop = new Modifpwd(KaSetWifiActivity.this);
        progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears any pending timeout first, so only the newest request's 15-second window
                // can show the timeout toast.
                handler.removeMessages(-1);
                if (mycamera != null) {
                    // request the wifi list
                    mycamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
                }
                // The list is hidden during a search and shown again only when a list reply
                // arrives; a timeout hides the progress bar but leaves the list hidden.
                wifisetlist.setVisibility(View.INVISIBLE);
                progress_bar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(-1, timeout);
            }
        });
        wifisetlist = (ListView) findViewById(R.id.wifi_list);
        // The camera session is shared through a static field. When it is null, no request is sent
        // and no callbacks are registered, so only the timeout message -1 will fire.
        this.mycamera = KaUrlEditActivity.mycamera;
        if (mycamera != null) {
            // The listener must be registered before the request is sent, otherwise the reply
            // could arrive with no one listening.
            this.mycamera.registerIOTCListener(this);
            mycamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
        }
        title_content.setText(R.string.setwifi);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaSetWifiActivity.this.finish();
            }
        });
        wifisetlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wifiap = null;
                // The bounds check keeps a stale click, made while the list is being cleared and
                // refilled, from throwing; wifiap then stays null and confirm sends nothing.
                if (position < m_wifiList.size()) {
                    wifiap = m_wifiList.get(position);
                }
                // The popup is dismissed before it is shown, so a second click reuses it rather
                // than stacking a second copy.
                modifpwdpop.dismiss();
                modifpwdpop.showEditPopup(getResources().getString(R.string.please_input_wifipwd));
            }
        });
        handler.sendEmptyMessageDelayed(-1, timeout);
    }

    @Override
    protected void onResume() {
        // The layout array is rebuilt on every resume, so skin changes made in other screens are
        // applied when the user returns.
        layout = new LinearLayout[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            layout[i] = (LinearLayout) findViewById(layouts[i]);
            mSettingManager = new SkinSettingManager(this, layout[i]);
            mSettingManager.initSkins();
        }
        super.onResume();
    }


    /**
     * 缩放中间点
     */
    private void alpha_vtog(View v) {
        // Scales from 0 to 1.2 about the view's centre. With an 800 ms duration, REVERSE mode and
        // INFINITE repeats, each dot grows and shrinks for as long as it is shown.
        ScaleAnimation animation = new ScaleAnimation(0, 1.2f, 0, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    /**
     * Dot index shared between the timer thread, which sends it and then increments it, and
     * timehandler, which reads msg.what on the main thread.
     */
    private int number;

    /**
     * Called once per timer tick with 0, 1, 2, … At 200 ms a tick, dots 1 to 5 start at 0, 200,
     * 400, 600 and 800 ms. Index 4 cancels the timer, so later indices are not produced. Dot 1 is
     * never hidden, so case 0 only animates it.
     */
    private void initImageAnima(int i) {
        switch (i) {
            case 0:
                alpha_vtog(imageView1);
                break;
            case 1:
                imageView2.setVisibility(View.VISIBLE);
                alpha_vtog(imageView2);
                break;
            case 2:
                imageView3.setVisibility(View.VISIBLE);
                alpha_vtog(imageView3);
                break;
            case 3:
                imageView4.setVisibility(View.VISIBLE);
                alpha_vtog(imageView4);
                break;
            case 4:
                imageView5.setVisibility(View.VISIBLE);
                alpha_vtog(imageView5);
                timer.cancel();
                timer = null;
                break;

            default:
                break;
        }

    }

    /**
     * Moves the timer ticks from the Timer thread onto the thread that created this Handler,
     * because views may only be changed there.
     */
    private Handler timehandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            initImageAnima(msg.what);
        }
    };


    /**
     * Created during field initialisation, so it binds to the looper of the thread that builds the
     * activity. IOTC callbacks post here so that all view work happens on that thread.
     */
    private Handler handler = new Handler()

    {

        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            // Message codes from every source meet in this one switch: IO control types, session
            // result codes, and the local codes -1 and 11. A new local code must not equal any of
            // the others. Only the wifi list response reads data, which then comes from receiveIOCtrlData.
            byte[] data = bd.getByteArray("data");
            switch (msg.what) {


                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
                    Log.e(TAG, "获得结果，搜索wifi");
                    break;

                }
                // wifi list response
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
                    // A reply cancels the pending timeout, so the timeout toast does not follow a
                    // result that has already arrived.
                    handler.removeMessages(-1);
                    wifisetlist.setVisibility(View.VISIBLE);
                    // Layout of the reply: a little-endian record count at offset 0, then
                    // fixed-size records from offset 4. In each record, bytes 0–31 hold the SSID
                    // and bytes 32, 33, 34 and 35 hold mode, enctype, signal and status.
                    int cnt = Packet.byteArrayToInt_Little(data, 0);
                    int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    m_wifiList.clear();
                    // A count of 0 or less, or a reply shorter than one record, skips parsing
                    // entirely. The progress bar and adapter are then left as they were, and no
                    // toast is shown.
                    if (cnt > 0 && data.length >= (4 + 36)) {
                        int pos = 4;
                        // Only the 36 bytes read from each record are bounds-checked. With a
                        // record size of 36 and cnt 2, a 76-byte reply gives both records, but a
                        // 60-byte reply stops after one, because 36 + 4 + 36 = 76 > 60.
                        for (int i = 0; i < cnt && i * size + pos + 36 <= data.length; i++) {
                            byte ssid[] = new byte[32];
                            System.arraycopy(data, i * size + pos, ssid, 0, 32);
                            byte mode = data[i * size + pos + 32];
                            byte enctype = data[i * size + pos + 33];
                            byte signal = data[i * size + pos + 34];
                            byte status = data[i * size + pos + 35];
                            m_wifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode, enctype, signal, status));
                            // Status 1 means the camera reports a switched network, so the connect
                            // animation popup, if it was ever created, is closed early. The
                            // 30-second code 11 is still pending.
                            if (0 == status) {
                            } else if (1 == status) {
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                                Log.e(TAG, "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP切换网络成功");
                            } else if (2 == status) {
                                Log.e(TAG, "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP切换网络失败");
                            }
                        }
                        String[] arySSID = new String[m_wifiList.size()];
                        for (int mm = 0; mm < m_wifiList.size(); mm++) {
                            // getString trims each 32-byte SSID at its first NUL byte.
                            arySSID[mm] = getString(m_wifiList.get(mm).ssid);
                        }
                        // Output the SSIDs
                        if (arySSID.length > 0) {
                            WifiAdapter adapter = new WifiAdapter(arySSID, KaSetWifiActivity.this);
                            wifisetlist.setAdapter(adapter);
                            progress_bar.setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(KaSetWifiActivity.this, "搜索失败", Toast.LENGTH_SHORT);
                            progress_bar.setVisibility(View.GONE);
                        }
                    }


                    break;
                }
                case -1: {
                    progress_bar.setVisibility(View.GONE);
                    ToastUtil.show(KaSetWifiActivity.this, R.string.search_timeout, Toast.LENGTH_SHORT);
                    break;
                }
                // Posted 30 seconds after a password is confirmed. popupWindow is set by then,
                // because confirm creates it before posting 11. The camera's UID and password go
                // to DeviceAddActivity, and the add-camera activities, this one included, are
                // finished.
                case 11:
                    popupWindow.dismiss();
                    Intent nextintent = new Intent(KaSetWifiActivity.this, DeviceAddActivity.class);
                    nextintent.putExtra("addDeviceType", 966);
                    nextintent.putExtra("uid", mycamera.getUID());
                    nextintent.putExtra("pwd", mycamera.getPassword());
                    startActivity(nextintent);
                    AppManager.getAppManager().finishActivity(KaUrlEditActivity.class);
                    AppManager.getAppManager().finishActivity(AddKaWifiActivity.class);
                    AppManager.getAppManager().finishActivity(KaconfigsActivity.class);
                    AppManager.getAppManager().finishActivity(KaCameraconfigActivity.class);
                    AppManager.getAppManager().finishActivity(AddKaActivity.class);
                    AppManager.getAppManager().finishActivity(KaSetWifiActivity.class);
                    break;

            }
        }

    };


    /**
     * Password popup. Its confirm callback is the only place the set-wifi request is sent.
     */
    private class Modifpwd extends EditPopupCommon {


        public Modifpwd(Activity context) {
            super(context);
        }

        @Override
        public void cancle() {
            modifpwdpop.dismiss();
        }

        @Override
        public void confirm(String newpwd, String thisuid) {
            // An empty password keeps the popup open and sends nothing.
            if (newpwd == null || newpwd.equals("")) {
                ToastUtil.show(KaSetWifiActivity.this, R.string.please_input_wifipwd, Toast.LENGTH_SHORT);
                return;
            } else {
                // The request goes out only when a camera is connected and an access point was
                // picked, but the animation and the 30-second code 11 below still run either way.
                if (mycamera != null && wifiap != null) {
                    // send the chosen wifi and its password to the camera
                    mycamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(wifiap.ssid, newpwd.getBytes(), wifiap.mode, wifiap.enctype));
                }
                modifpwdpop.dismiss();
                // A view is inflated on every confirm, but it is used only the first time, when
                // the popup is created. Later confirms reuse the first popup and its dot views.
                View view = LayoutInflater.from(KaSetWifiActivity.this).inflate(R.layout.point_anim, null);
                if (null == popupWindow) {
                    popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }

                    });
                    PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.drawable.black_bg));
                    imageView1 = (ImageView) view.findViewById(R.id.point_1);
                    imageView2 = (ImageView) view.findViewById(R.id.point_2);
                    imageView3 = (ImageView) view.findViewById(R.id.point_3);
                    imageView4 = (ImageView) view.findViewById(R.id.point_4);
                    imageView5 = (ImageView) view.findViewById(R.id.point_5);
                    ((TextView) view.findViewById(R.id.loading_tv)).setText("");
                }
                // Dots 2–5 are hidden again and number is reset, so a repeated confirm replays the
                // animation from the first dot.
                imageView2.setVisibility(View.INVISIBLE);
                imageView3.setVisibility(View.INVISIBLE);
                imageView4.setVisibility(View.INVISIBLE);
                imageView5.setVisibility(View.INVISIBLE);
                number = 0;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                                   public void run() {
                                       timehandler.sendEmptyMessage(number);
                                       number++;
                                   }
                               }
                        , 0, 200);


                popupWindow.showAtLocation(KaSetWifiActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                // Jumps on to device adding after 30 seconds whatever the camera replied.
                // onDestroy removes this message if the user leaves first.
                handler.sendEmptyMessageDelayed(11, 30000);
            }
        }
    }

    /**
     * Reads up to the first NUL byte or the end of the array. Bytes 0x41 0x42 0x00 give "AB". The
     * bytes before the NUL are decoded as UTF-8, so multi-byte SSIDs read correctly.
     */
    private static String getString(byte[] s) {
        // With no NUL byte, i reaches s.length and the whole array is decoded.
        int i = 0;
        for (; i < s.length; i++) {
            if (s[i] == 0x00) {
                break;
            }
        }
        return new String(s, 0, i, Charset.forName("UTF-8"));
    }

    @Override
    protected void onDestroy() {
        // Removing the pending 11 stops DeviceAddActivity from being launched after the user has
        // left this screen. Unregistering the listener stops the camera from posting replies to a
        // destroyed activity.
        handler.removeMessages(11);
        if (mycamera != null) {
            mycamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Video frames, frame statistics and channel info are not used on this screen, so these
     * callbacks do nothing.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

        Bundle bd = new Bundle();

        // The cast assumes every camera reporting here is a MyCamera. The session result code
        // becomes msg.what, so it is handled only if it equals one of the codes in handler's
        // switch.
        bd.putString("requestDevice", ((MyCamera) camera).getUUID());
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);

    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {

        // Replies from any other camera sharing the listener are dropped by this reference
        // comparison. The byte array is carried in the Bundle under "data", which handler reads
        // back.
        if (mycamera == camera) {

            Bundle bd = new Bundle();

            bd.putInt("sessionChannel", sessionChannel);
            bd.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }
}
