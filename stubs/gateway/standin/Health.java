package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The health devices behind the gateway (part of the gateway stand-in): a blood-pressure meter
 * (device type 80) and a scale (81), which the gateway knows by their UID in the health device
 * table (21). Their readings are given at start, one a line: {@code UID MEMBER HIGH LOW PULSE} for
 * a meter, {@code UID MEMBER WEIGHT} (kg) for a scale, MEMBER being the family member (table 18)
 * the reading was taken for. A reading comes in once table 21 holds its device: the gateway keeps
 * it as a row of table 19 (blood pressure: member, high, low, pulse, time) or 20 (weight: member,
 * weight, time), time being when it came in; the app reads those tables. The gateway also keeps
 * the family whole: a member that a lock user is bound to (table 26) is not deleted.
 */
public class Health {

	private final GatewayStandIn gateway;
	private final List<String[]> waiting = new ArrayList<String[]>();
	/** When the last reading came in (each comes in later than the one before). */
	private long last;

	Health(GatewayStandIn gateway) {
		this.gateway = gateway;
	}

	/** A reading, as a line above. */
	public void reading(String line) {
		synchronized (gateway) {
			waiting.add(line.trim().split("\\s+"));
		}
	}

	/** Takes in the readings whose device table 21 holds (before each table read). */
	void takeIn() {
		for (Iterator<String[]> it = waiting.iterator(); it.hasNext();) {
			String[] r = it.next();
			int type = deviceType(r[0]);
			if (type == 80 || type == 81) {
				ByteBuffer row = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
				for (int i = 1; i < r.length; i++) {
					row.putInt(Integer.parseInt(r[i]));
				}
				last = Math.max(System.currentTimeMillis(), last + 1);
				row.putLong(last);
				int table = type == 80 ? 19 : 20;
				TreeMap<Integer, byte[]> rows = gateway.table(table);
				gateway.put(table, rows.isEmpty() ? 1 : rows.lastKey() + 1, Arrays.copyOf(row.array(), row.position()));
				it.remove();
			}
		}
	}

	/** The type of the health device with this UID in table 21, or -1. Row: name, UID (2-byte length + UTF-8 each), type. */
	private int deviceType(String uid) {
		for (byte[] row : gateway.rows(21)) {
			ByteBuffer b = ByteBuffer.wrap(row).order(ByteOrder.LITTLE_ENDIAN);
			b.position(2 + (b.getShort() & 0xffff));
			byte[] id = new byte[b.getShort() & 0xffff];
			b.get(id);
			if (uid.equals(new String(id, StandardCharsets.UTF_8))) {
				return b.getInt();
			}
		}
		return -1;
	}

	/** Whether a lock user is bound to one of the members a "tm" delete names (table 26's rows start with the member). */
	boolean bound(byte[] tm) {
		for (byte[] bind : gateway.rows(26)) {
			int member = ByteBuffer.wrap(bind).order(ByteOrder.LITTLE_ENDIAN).getInt();
			for (int p = 10; p + 1 < tm.length; p += 2) {
				if (member == ((tm[p] & 0xff) | (tm[p + 1] & 0xff) << 8)) {
					return true;
				}
			}
		}
		return false;
	}
}
