/*
 * Holds one scene row: its number, name, scene id, the group used when running it and a picture
 * id, Serializable with plain accessors.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 情景表scene的一行（表5）
 */
public class Scene implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sceneNo;
	private String sceneName;
	/**
	 * sceneId and groupId are separate numbers; the run call uses groupId, so the two need not be
	 * equal.
	 */
	private int sceneId;
	/** 运行情景时发"dc"情景调用的组 */
	private int groupId;
	/**
	 * Picture id, stored with no range check.
	 */
	private int picId;

	public int getSceneNo() {
		return sceneNo;
	}

	public void setSceneNo(int sceneNo) {
		this.sceneNo = sceneNo;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}
}
