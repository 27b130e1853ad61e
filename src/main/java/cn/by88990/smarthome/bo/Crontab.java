/*
 * Holds one timer entry: at hour and minute, on each weekday whose bit is set in week, the device
 * deviceIndex is to run order with value and direction. It is Serializable and every field has a
 * plain getter and setter.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 定时表crontab的一行（表9）：到时间让设备deviceIndex执行order
 */
public class Crontab implements Serializable {

	/**
	 * Fixed so that serialized Crontab objects stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int crontabNo;
	private String name;
	private int deviceIndex;
	/** 对应列controlCommand */
	private String order;
	private int value;
	private int direction;
	/**
	 * No range check is made here on hour or minute; values outside a clock's range are stored as
	 * given.
	 */
	private int hour;
	private int minute;
	/** 重复的星期：第0位星期一 … 第6位星期日 */
	private int week;

	public int getCrontabNo() {
		return crontabNo;
	}

	public void setCrontabNo(int crontabNo) {
		this.crontabNo = crontabNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}

	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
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

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * Example: Monday and Friday are bits 0 and 4, so week = 1 + 16 = 17; day d (0 for Monday)
	 * repeats when (week >> d) & 1 is 1.
	 */
	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}
}
