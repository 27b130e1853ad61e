/*
 * Subclass of TableOperate whose operate method and table-result callback are both empty, so it
 * does no work.
 */
package cn.by88990.smarthome.control;

import android.content.Context;

public class DeviceInfoOperate extends TableOperate {
	private Context context;
	public DeviceInfoOperate(Context context) {
		super(context);
		this.context = context;
	}
	public void operate(){
	}
	
	@Override
	public void onResult(String type,int flag, int result) {
	}
}
