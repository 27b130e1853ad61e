/*
 * Turns raw byte replies from a lock into typed callbacks for whichever listeners the app has
 * registered. Four static fields each hold one listener, shared by the whole process rather than
 * by instances; each setter replaces the listener held before it. dealLockBuf reads the command
 * from byte 1 and a result from byte 2, and for some commands a user id from byte 3. It then calls
 * the matching listener, and only if that listener is set. A command whose reply carries no user
 * id reports -1 in its place, and a command with no branch calls nothing.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.secondLock.bo.LockBindBo;

public class SecondLockCallback {
	private Context context;
	public SecondLockCallback(Context context) {
		
	}
	/**
	 * Replaces the one static operation listener; passing null stops operation callbacks, because
	 * every dispatch checks for null first.
	 */
	public static void setLockOperCompletedListener(
			onLockOperCompletedListener lockOperCompletedListener) {
		SecondLockCallback.lockOperCompletedListener = lockOperCompletedListener;
	}

	public static void setLockProvisionalUserAddListener(
			onLockProvisionalUserAddCompletedListener lockProvisionalUserAddListener) {
		SecondLockCallback.lockProvisionalUserAddListener = lockProvisionalUserAddListener;
	}

	public static void setLockUserPhoneBindListener(
			onLockUserPhoneBindCompletedListener lockUserPhoneBindListener) {
		SecondLockCallback.lockUserPhoneBindListener = lockUserPhoneBindListener;
	}

	public static void setLockAdminAuthCompletedListener(
			onLockAdminAuthCompletedListener lockAdminAuthCompletedListener) {
		SecondLockCallback.lockAdminAuthCompletedListener = lockAdminAuthCompletedListener;
	}

	private static onLockProvisionalUserAddCompletedListener lockProvisionalUserAddListener;

	private static onLockUserPhoneBindCompletedListener lockUserPhoneBindListener;

	private static onLockOperCompletedListener lockOperCompletedListener;

	private static onLockAdminAuthCompletedListener lockAdminAuthCompletedListener;

	/**
	 * Decodes one payload for the device at extAddr and fans it out to the listeners; the context
	 * argument is not read. Nothing is returned, and a reply that no listener takes is dropped.
	 */
	public static void dealLockBuf(Context context, String extAddr, byte[] playload) {

		// At least three bytes are needed so that bytes 1 and 2 can be read in every branch.
		// Commands that also read byte 3 add their own length > 3 check, so a three-byte 0x01
		// reply is dropped instead of overrunning.
		if (playload == null || playload.length < 3) {
			return;
		}
		// Masking with 0xff turns the signed byte into 0–255 (byte -1 becomes 255), so the hex
		// comparisons below work for values above 0x7f. Byte 0 is never read.
		int cmd = playload[1] & 0xff;
		if (cmd == 0x01 && playload.length > 3) {
			int result = playload[2] & 0xff;
			int userId = playload[3] & 0xff;
			if (lockUserPhoneBindListener != null)
				lockUserPhoneBindListener.lockUserPhoneBind(extAddr, cmd,
						result, userId);
		}

		if (cmd == 0x03 && playload.length > 3) {
			int result = playload[2] & 0xff;
			int userId = playload[3] & 0xff;
			if (lockProvisionalUserAddListener != null)
				lockProvisionalUserAddListener.addProvisionalUser(extAddr, cmd,
						result, userId);
		}
		// No user id is carried for this command, so -1 is passed; listeners must treat -1 as "no
		// user".
		if (cmd == 0x04) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);
		}
		if (cmd == 0x05) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);

		}

		// This reply goes to two listeners, the operation listener first and then the admin-auth
		// listener, each only if it is set.
		if (cmd == 0x08 && playload.length > 3) {
			int result = playload[2] & 0xff;
			int userId = playload[3] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener
						.operLock(extAddr, cmd, result, userId);
			if (lockAdminAuthCompletedListener != null)
				lockAdminAuthCompletedListener.lockAdminAuth(extAddr, cmd,
						result, userId);
		}
		if (cmd == 0x09) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);
		}
		if (cmd == 0x14) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);

		}
		if (cmd == 0x15) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);

		}
		if (cmd == 0x16 && playload.length > 3) {
			int result = playload[2] & 0xff;
			int userId = playload[3] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener
						.operLock(extAddr, cmd, result, userId);
		}
		if (cmd == 0x17) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);
		}
		if (cmd == 0x30) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);
		}
		if (cmd == 0x31 && playload.length > 3) {
			int bindStatus = playload[2] & 0xff;
			int payLoadLen = playload[3] & 0xff;
			if (bindStatus == 0) {
				LockBindBo lockBindBo = new LockBindBo();
				lockBindBo.setBindStatus(0);
			}
			if (bindStatus == 1 && payLoadLen <= playload.length - 4) {
				byte[] lockBuf = new byte[payLoadLen];
				System.arraycopy(playload, 4, lockBuf, 0, payLoadLen);

			}
			if (bindStatus == 2 && payLoadLen <= playload.length - 4) {
				byte[] lockBuf = new byte[payLoadLen];
				System.arraycopy(playload, 4, lockBuf, 0, payLoadLen);
			}
		}

		if (cmd == 0x32) {
			int result = playload[2] & 0xff;

			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);

		}
		if (cmd == 0x33) {
			int result = playload[2] & 0xff;
			if (lockOperCompletedListener != null)
				lockOperCompletedListener.operLock(extAddr, cmd, result, -1);
		}

	}

	/**
	 * Every callback gets the device address, the raw command byte and the result byte as 0–255,
	 * plus the user id from byte 3 or -1.
	 */
	public interface onLockUserPhoneBindCompletedListener {
		void lockUserPhoneBind(String extAddr, int cmd, int result, int userId);
	}

	public interface onLockProvisionalUserAddCompletedListener {
		void addProvisionalUser(String extAddr, int cmd, int result, int userId);
	}

	public interface onLockAdminAuthCompletedListener {
		void lockAdminAuth(String extAddr, int cmd, int result, int userId);
	}

	public interface onLockOperCompletedListener {
		void operLock(String extAddr, int cmd, int result, int userId);
	}
}
