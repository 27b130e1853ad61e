/*
 * Process-wide static holder for the gateway and CC2530 firmware details parsed from the update
 * server, plus a registry of listeners notified with the update type. GatewayVersionCheck writes
 * these fields and then walks the listener list, so readers see whatever the last check left
 * behind. Nothing in this class resets them.
 */
package cn.by88990.smarthome.bo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网关版本bo
 * @see cn.by88990.smarthome.core.GatewayVersionCheck 网关检查
 */
public class GatewayVersion {
    public static int gatewayVersion;
    public static String gatewayIp;
    public static int gatewayPort = 0;
    public static int gatewayType = 0;
    public static String gatewayPath;
    public static int gatewayTimeout = 0;
    public static boolean gatewayNeedUpdate = false;

    public static int cc2530Version;
    public static String cc2530Ip;
    public static int cc2530Port = 0;
    public static int cc2530Type = 0;
    public static String cc2530Path;
    public static int cc2530Timeout = 0;
    public static boolean cc2530NeedUpdate = false;

    public static int type;
    public static String deviceModel;

    /**
     * Copy-on-write list, so a listener can add or remove itself during notification without
     * disturbing the loop in progress.
     */
    public static List<gatewayUpdateListener> gatewayUpdateListeners = new CopyOnWriteArrayList<gatewayUpdateListener>();

    /** 网关更新 */
    public interface gatewayUpdateListener {
        void onGatewayUpdate(int type);
    }

    /** 获取网关更新监听 */
    public static synchronized List<gatewayUpdateListener> getGatewayUpdateLister() {
        return gatewayUpdateListeners;
    }

    /** 添加网关更新监听 */
    public static synchronized void addGatewayUpdateLister(
            gatewayUpdateListener l) {
        // Adding the same listener twice has no effect, because the check and the add run together
        // under the class lock.
        if (!gatewayUpdateListeners.contains(l)) {
            gatewayUpdateListeners.add(l);
        }
    }

    /** 删除网关更新监听 */
    public static synchronized void removeGatewayUpdateLister(
            gatewayUpdateListener l) {
        gatewayUpdateListeners.remove(l);
    }
}
