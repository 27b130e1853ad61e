/*
 * Handles the gateway's reply to a change of local IP settings and builds the matching request.
 * modifyLocalIp reads the result byte at 7. On 0 it decodes three dotted IPv4 strings from bytes
 * 8-11, 12-15 and 16-19 and saves them through GatewayDao.updLocalIP. A nonzero gateway code is
 * returned as is, and 0xff is returned on an IOException. getMICmd fills a ModifyLocalIpReq and
 * writes its packet into the given IoBuffer.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.req.ModifyLocalIpReq;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

public class ModifyLocalIpAction {
    private Context context;
    private String TAG = "ModifyLocalIpAction";
    
    public ModifyLocalIpAction(Context context){
        this.context = context;
    }
    
    /**
     * 动态设置IP返回处理
     * @param inputBuf 接收数据
     * @return
     */
    public int modifyLocalIp(byte[] inputBuf) {
        Log.d(TAG, "start modifyLocalIp");
        int result = 0;
        try {
            
            // 7      0xff        操作结果
            result = inputBuf[7] & 0xff;
            // Any nonzero code is logged and returned without touching the database.
            if(result != 0){
                Log.e(TAG, "网关返回处理失败");
            }else{
                // 若是OK:
                // 8-11 0xaabbccdd 本地IP
                int five = inputBuf[8] & 0xff;
                int four = inputBuf[9] & 0xff;
                int three = inputBuf[10] & 0xff;
                int two = inputBuf[11] & 0xff;
                String localIP = five + "." + four + "." + three + "."
                        + two;
                // 12-15 0xaabbccdd 本地网关
                int five1 = inputBuf[12] & 0xff;
                int four1 = inputBuf[13] & 0xff;
                int three1 = inputBuf[14] & 0xff;
                int two1 = inputBuf[15] & 0xff;
                String localGateway = five1 + "." + four1 + "."
                        + three1 + "." + two1;
                // 16-19 0xaabbccdd 本地掩码
                int five2 = inputBuf[16] & 0xff;
                int four2 = inputBuf[17] & 0xff;
                int three2 = inputBuf[18] & 0xff;
                int two2 = inputBuf[19] & 0xff;
                String localMask = five2 + "." + four2 + "."
                        + three2 + "." + two2;
                
                GatewayDao gatewayDao = new GatewayDao(context);
                // 更新网关IP
                gatewayDao.updLocalIP(localIP, localGateway, localMask);
                result = 0;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            result = 0xff;
        }
        return result;
    }

    /**
     * 动态修改IP发送
     * @param localIP 本地IP
     * @param localGateway 本地网关
     * @param localMask 本地掩码
     * @param miCmdOut 输出命令
     * @return 0
     */
    public int getMICmd(String localIP, String localGateway, String localMask, IoBuffer miCmdOut) {
        // The packet is written at the buffer's current position, and the method always returns 0.
        Log.d(TAG, "start getMICmd");
        ModifyLocalIpReq modifyLocalIpReq = new ModifyLocalIpReq();
        // 回调ID，=0
        modifyLocalIpReq.setCallbackId(0);
        // 本地IP
        modifyLocalIpReq.setLocalIP(localIP);
        // 本地网关
        modifyLocalIpReq.setLocalGateway(localGateway);
        // 本地掩码
        modifyLocalIpReq.setLocalMask(localMask);
        // 获取数据包
        miCmdOut.put(modifyLocalIpReq.getReq());
        return 0;
    }
}
