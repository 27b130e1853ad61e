package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * The gateway's security side (part of the gateway stand-in; the sensors are not rebuilt). It keeps
 * each sensor node's arm state, armed until disarmed: an arm command (the app's
 * ZCLAction.getArmZCL: a "dc" for cluster 0x0501, command 0, [26] arm mode, 0 = disarm) sets it and
 * is answered with status 0. The alarms are given at start, one a line {@code alarm EXTADDR SECONDS}
 * (the sensor's IEEE address, the seconds after start when it goes off), or by {@link #alarm}. An
 * alarm of a sensor that the device table (3) holds is kept as a row of table 17 (deviceInfoNo,
 * alarmStatus 1, zone status 1, time, disarmFlag 1 when the sensor was disarmed, bak) and reported
 * in a "pr" frame laid out as Devices reports, for the IAS zone cluster 0x0500: [26-27] zone
 * status, [28] 0, [29-30] the alarm's row index (LE), [31] the disarm flag.
 */
public class Alarms {

	private final GatewayStandIn gateway;
	private final Set<String> disarmed = new HashSet<String>();
	private final Timer timer = new Timer("gateway-stand-in-alarms", true);

	Alarms(GatewayStandIn gateway) {
		this.gateway = gateway;
	}

	/** The sensor at extAddr goes off after this many seconds. */
	public void alarm(final String extAddr, long seconds) {
		timer.schedule(new TimerTask() {
			public void run() {
				alarm(extAddr);
			}
		}, seconds * 1000);
	}

	/** The sensor at extAddr goes off now; false when table 3 does not hold it. */
	public boolean alarm(String extAddr) {
		synchronized (gateway) {
			for (Map.Entry<Integer, byte[]> d : gateway.indexed(3).entrySet()) {
				byte[] row = d.getValue();
				int n = (row[0] & 0xff) | (row[1] & 0xff) << 8;
				if (!extAddr.equalsIgnoreCase(new String(row, 2, n, StandardCharsets.UTF_8))) {
					continue;
				}
				TreeMap<Integer, byte[]> alarms = gateway.table(17);
				int no = alarms.isEmpty() ? 1 : alarms.lastKey() + 1;
				int flag = disarmed.contains(extAddr.toUpperCase()) ? 1 : 0;
				ByteBuffer alarm = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
				alarm.putInt(d.getKey()).putInt(1).putInt(1).putLong(System.currentTimeMillis()).putInt(flag).putInt(0);
				gateway.put(17, no, alarm.array());
				byte[] f = GatewayStandIn.frame("pr", new byte[26]);
				f[8] = 3;
				System.arraycopy(Devices.hexBytes(extAddr), 0, f, 9, 8);
				f[17] = row[n + 2];
				f[18] = 0x04;
				f[19] = 0x01;
				f[21] = 0x05;
				f[22] = 0x18;
				f[23] = 1;
				f[25] = 6;
				f[26] = 1;
				f[29] = (byte) no;
				f[30] = (byte) (no >> 8);
				f[31] = (byte) flag;
				gateway.push(f);
				return true;
			}
			return false;
		}
	}

	/** Answers an arm command (into out); false for any other "dc". Called holding the gateway. */
	boolean dc(byte[] req, List<byte[]> out) {
		if (req.length < 27 || req[20] != 0x01 || req[21] != 0x05 || req[23] != 0) {
			return false;
		}
		String addr = Devices.hex(req, 9, 8);
		if (req[26] == 0) {
			disarmed.add(addr);
		} else {
			disarmed.remove(addr);
		}
		byte[] reply = new byte[26];
		System.arraycopy(req, 0, reply, 0, 25);
		reply[2] = 0;
		reply[3] = 26;
		out.add(reply);
		return true;
	}
}
