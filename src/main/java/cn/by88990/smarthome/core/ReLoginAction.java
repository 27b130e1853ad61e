/*
 * Restores the session with the saved gateway, either by a local UDP host query followed by a
 * login or by a direct TCP login. reLogin picks the path from NetUtil.checkNet, registers for
 * Constat.reLogin_action and starts a ten-second timeout on myHandler. receive follows the chain:
 * a host-query result (flag 134) leads to a login over UDP, or over TCP when no host was found. A
 * login result (flag 135) either ends the attempt or triggers a device-status refresh. Failures go
 * out as flag 163 on Constat.reLoginAction only when isBackGround is 1; the timeout is always
 * sent.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import cn.by88990.smarthome.activity.ReLoginPopActivity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 重新登录
 *
 */
public class ReLoginAction extends BaseAction {
    private static final String TAG = "ReLoginAction";
    private Context context;
    private LoginAction loginAction;
    private RefreshDeviceStatusAction refreshDeviceStatusAction;
    private QueryAssignHostAction queryAssignHostAction;

    /**
     * These values double as myHandler message codes. LOGIN_FAIL and LOGIN_TIMEOUT are also the
     * event extra of the flag-163 broadcast, so their values are what listeners receive.
     */
    private final int LOGIN_FAIL =1;
    private final int LOGIN_SUCCESS = 2;
    private final int LOGIN_TIMEOUT = 3;
    private final int LOGIN_SUCCESS_NET = 4;
    private int isBackGround; //0 是不在后台，1 是在后台

    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that creates this
     * object. LOGIN_FAIL and LOGIN_SUCCESS are accepted but do nothing.
     */
    final Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(myHandler != null){
                switch (msg.what) {
                    case LOGIN_FAIL:
                        break;
                    case LOGIN_SUCCESS:
                        break;
                    case LOGIN_TIMEOUT:
                        Intent intent = new Intent(Constat.reLoginAction);
                        intent.putExtra("flag", 163);
                        intent.putExtra("event", LOGIN_TIMEOUT);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        // Finishing here also calls mFinish on the inner login and query actions.
                        mFinish();
                        break;
                    case LOGIN_SUCCESS_NET:
                        // The refresh runs on myHandler after receive has already finished this
                        // action.
                        refreshDeviceStatusAction = new RefreshDeviceStatusAction(context);
                        refreshDeviceStatusAction.refreshDeviceStatus();
                        break;
                }

            }}};
    public ReLoginAction(Context context) {
        this.context = context;
        loginAction = new LoginAction(context);
        queryAssignHostAction = new QueryAssignHostAction(context);
    }

    public void reLogin(String destination, int isBackGround) {
        this.isBackGround = isBackGround;
        LogUtil.d(TAG, "reconnect()-destination[" + destination + "]");
        // Clearing the old receiver and timeout first keeps repeated calls from stacking
        // registrations or timeouts.
        unRegisterReceiver(context);
        myHandler.removeMessages(LOGIN_TIMEOUT);
        final Gateway gateway = BoYunApplication.getInstance().getGateway();
        if (null != gateway) {
            // 这里只注册重连的广播监听
            registerReceiver(context, Constat.reLogin_action);
            // -1 only logs and 0 matches no branch. In both cases the receiver stays registered
            // but no timeout is scheduled.
            int netStatus = NetUtil.checkNet(context);
            if (-1 == netStatus) {
                LogUtil.e(TAG, "reconnect()-网络错误");
            } else if (1 == netStatus) {//内网
                if(isBackGround == 1){
                    Intent intentloading = new Intent(context, ReLoginPopActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
                    intentloading.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentloading);
                }
                MinaService.setSocketType(SocketType.UDP, context);
                queryAssignHostAction.queryAssignHost(Constat.reLogin_action);
                // These ten seconds cover the whole chain. The fallback to TCP in receive does not
                // restart the timer, so the query and the login must both finish within it.
                myHandler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10 * 1000);
            } else if (netStatus > 1) {//外网
                if(isBackGround == 1){
                    Intent intentloading = new Intent(context, ReLoginPopActivity.class);
                    intentloading.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentloading);
                }
                MinaService.setSocketType(SocketType.TCP, context);
                loginAction.login(gateway.getUdpGatewayId(), gateway.getUdpPassword(), Constat.reLogin_action);
                myHandler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10 * 1000);
            }
        }
    }

    /**
     * Left empty: this class never calls sendMsg, and its timeout runs through myHandler instead.
     */
    @Override
    public void handleMsg(byte[] cmd, int what) {
    }

    @Override
    public void receive(byte[] buf, int flag, int event) {
        LogUtil.i(TAG, "receive()-接收到广播flag[" + flag + "],event["+ event + "]");
        if (flag == 134) {//134重新连接是查询到主机的广播
            if (0 == event) {//本地查询到主机
                LogUtil.d(TAG, "receive()-本地查询到主机，登录之");
                final Gateway gateway = BoYunApplication.getInstance().getGateway();
                // In the foreground a missing gateway just returns, leaving the timeout to report
                // event 3 later.
                if (gateway == null) {
                    if(isBackGround == 1){
                        Intent intent = new Intent(Constat.reLoginAction);
                        intent.putExtra("flag", 163);
                        intent.putExtra("event", LOGIN_FAIL);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        mFinish();
                    }
                    return;
                }
                loginAction.login(gateway.getUdpGatewayId(), gateway.getUdpPassword(), Constat.reLogin_action);
            } else {
                LogUtil.w(TAG, "receive()-查询主机超时");
                LogUtil.d(TAG, "receive()-切换到外网");
                final Gateway gateway = BoYunApplication.getInstance().getGateway();
                if(gateway!=null){
                	  // Any non-zero query result, including the 256 that a query timeout reports,
                	  // falls back to TCP with the same saved ID and password.
                	  MinaService.setSocketType(SocketType.TCP, context);//切换外网
                      loginAction.login(gateway.getUdpGatewayId(), gateway.getUdpPassword(), Constat.reLogin_action);
                }else{
                	  if(isBackGround == 1){
                          Intent intent = new Intent(Constat.reLoginAction);
                          intent.putExtra("flag", 163);
                          intent.putExtra("event", LOGIN_FAIL);
                          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                          ToastUtil.show(context, "读表成功", Toast.LENGTH_SHORT);
                          mFinish();
                      }
                }
                
            }

        } else if (flag == 135) {//135重新连接时登录成功的广播
        	   // Event 256 and the other non-zero events end the same way: a fail broadcast in the
        	   // background, and in the foreground nothing until the timeout fires.
        	   if (event == 256) {
        		   if(isBackGround == 1){
                       Intent intent = new Intent(Constat.reLoginAction);
                       intent.putExtra("flag", 163);
                       intent.putExtra("event", LOGIN_FAIL);
                       LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                       mFinish();
                   }
               } else if (event == 0){//登录成功
                    Log.e("ReconnectAction", "登录成功");
                    // The timeout is cancelled before finishing, and LOGIN_SUCCESS_NET is posted
                    // rather than handled inline, so the refresh runs later on myHandler's thread.
                    myHandler.removeMessages(LOGIN_TIMEOUT);
                    myHandler.sendEmptyMessage(LOGIN_SUCCESS_NET);
                    mFinish();
               }else if(isBackGround == 1){
		            Intent intent = new Intent(Constat.reLoginAction);
		            intent.putExtra("flag", 163);
		            intent.putExtra("event", LOGIN_FAIL);
		            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		            mFinish();
                } 
        }
    }

    @Override
    public void mFinish() {
    	// The inner actions are finished too, which drops the query's pending messages and
    	// receiver.
    	unRegisterReceiver(context);
        myHandler.removeMessages(LOGIN_TIMEOUT);
        if(loginAction!=null){
        	loginAction.mFinish();	
        }
        if(queryAssignHostAction!=null){
        	 queryAssignHostAction.mFinish();
        }
    }

}
