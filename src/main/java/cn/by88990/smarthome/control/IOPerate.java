/*
 * Callback that hands one integer operation result to its listener.
 */
package cn.by88990.smarthome.control;

/**
 * 操作结果回调：0 表示成功
 */
public interface IOPerate {
	public void onResult(int result);
}
