/*
 * Handles the gateway's reply to a change of network type and builds the matching request.
 * modifyNetWork reads the result byte at 7, and on 0 saves the type from byte 8 through
 * GatewayDao.updNetWork. A nonzero gateway code is returned as is, and 0xff is returned on an
 * IOException. getMTCmd fills a ModifyNetWorkReq and writes its packet into the given IoBuffer.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.req.ModifyNetWorkReq;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

public class ModifyNetWorkAction {
    private Context context;
    private String TAG = "ModifyNetWorkAction";
    
    public ModifyNetWorkAction(Context context){
        this.context = context;
    }
    
    /**
     * 修改网络类型返回处理
     * @param inputBuf 接收数据
     * @return
     */
    public int modifyNetWork(byte[] inputBuf) {
        Log.d(TAG, "start modifyNetWork");
        int result = 0;
        try {
            
            // 7      0xff        操作结果
            result = inputBuf[7] & 0xff;
            // A nonzero code is logged and returned without updating the stored type.
            if(result != 0){
                Log.e(TAG, "网关返回处理失败");
            }else{
                //8 0x00 网络类型
                int netType = inputBuf[8] & 0xff;
                
                GatewayDao gatewayDao = new GatewayDao(context);
                // 更新网络类型
                gatewayDao.updNetWork(netType);
                result = 0;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            result = 0xff;
        }
        return result;
    }

    /**
     * 修改网络类型发送
     * @param netType 网络类型
     * @param mtCmdOut 输出命令
     * @return 0
     */
    public int getMTCmd(int netType,IoBuffer mtCmdOut) {
        // The packet is written at the buffer's current position, and the method always returns 0.
        Log.d(TAG, "start getMTCmd");
        ModifyNetWorkReq modifyNetWorkReq = new ModifyNetWorkReq();
        // 回调ID，=0
        modifyNetWorkReq.setCallbackId(0);
        // 网络类型
        modifyNetWorkReq.setNetType(netType);
        // 获取数据包
        mtCmdOut.put(modifyNetWorkReq.getReq());
        return 0;
    }
}
