/*
 * Holds one version row: a table number and that table's version number, with plain accessors.
 */
package cn.by88990.smarthome.bo;

/**
 * 版本表version的一行
 */
public class Version {

	private int tableNo;
	private int tableVersion;

	public int getTableNo() {
		return tableNo;
	}

	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}

	public int getTableVersion() {
		return tableVersion;
	}

	public void setTableVersion(int tableVersion) {
		this.tableVersion = tableVersion;
	}
}
