/*
 * Plain holder for one lock binding: a number and name, the target's end point, cluster id bytes,
 * command text and value, a bind status, and a begin and end hour and minute. The accessors only
 * read and write fields with no checks, so ranges such as hours and minutes are left to callers.
 */
package cn.by88990.smarthome.secondLock.bo;

/**
 * 门锁绑定：开锁后执行的设备动作或情景及其时段
 */
public class LockBindBo {

	private int no;
	private String name;
	private int endPoint;
	private byte[] clusterID;
	private String order;
	private int value;
	private int bindStatus;
	private int beginHour;
	private int beginMin;
	private int endHour;
	private int endMin;

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(int endPoint) {
		this.endPoint = endPoint;
	}

	public byte[] getClusterID() {
		return clusterID;
	}

	/**
	 * The array is stored as given, not copied, so the caller and this object share it.
	 */
	public void setClusterID(byte[] clusterID) {
		this.clusterID = clusterID;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
	}

	public int getBeginHour() {
		return beginHour;
	}

	public void setBeginHour(int beginHour) {
		this.beginHour = beginHour;
	}

	public int getBeginMin() {
		return beginMin;
	}

	public void setBeginMin(int beginMin) {
		this.beginMin = beginMin;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMin() {
		return endMin;
	}

	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}
}
