/*
 * Serializable holder for one family-member row, plus one UI-only flag, isSelected. MemberDao
 * neither writes nor reads that flag, so a member freshly read from the table always has it false.
 * The birth date is kept as three separate ints.
 */
package cn.by88990.smarthome.healthy.bo;

import java.io.Serializable;

/**
 * 家庭成员表member的一行
 */
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	/** -1 新成员 */
	private int memberNo;
	private String name;
	private int height;
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	/**
	 * Passed to HealthDataUtil to pick this member's plain or selected list icon.
	 */
	private int imgNo;
	private int role;
	private int sex;

	/** 界面上是否选中 */
	public boolean isSelected;

	public int getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(int memberNo) {
		this.memberNo = memberNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public int getImgNo() {
		return imgNo;
	}

	public void setImgNo(int imgNo) {
		this.imgNo = imgNo;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
