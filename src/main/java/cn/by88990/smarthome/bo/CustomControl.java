/*
 * Serializable value object for one custom template record: its index, infrared number, name,
 * device number and infrared device number. Each value has a plain getter and setter, with no
 * validation and no derived state.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 自定义模板控制bo类
 */
public class CustomControl implements Serializable{

    private int customcontrolid;// 自定义模板索引号
    private int deviceinfraredno;// 红外编号
    private String name;// 自定义模板命名
    private int deviceindex;// 设备编号
    private int irdeviceindex;//红外设备编号

    /** 获取红外设备编号*/
    public int getIrdeviceindex() {
        return irdeviceindex;
    }

    /**
     * No range check is made, so any int, including negatives and zero, is kept as given.
     */
    public void setIrdeviceindex(int irdeviceindex) {
        this.irdeviceindex = irdeviceindex;
    }

    /** 获取自定义模板索引号 */
    public int getCustomcontrolid() {
        return customcontrolid;
    }

    public void setCustomcontrolid(int customcontrolid) {
        this.customcontrolid = customcontrolid;
    }

    /** 获取红外编号 */
    public int getDeviceinfraredno() {
        return deviceinfraredno;
    }

    public void setDeviceinfraredno(int deviceinfraredno) {
        this.deviceinfraredno = deviceinfraredno;
    }

    /** 获取自定义模板名称 */
    public String getName() {
        return name;
    }

    /**
     * The name is stored as given, and null is accepted and returned unchanged by getName.
     */
    public void setName(String name) {
        this.name = name;
    }

    /** 获取设备编号 */
    public int getDeviceindex() {
        return deviceindex;
    }

    public void setDeviceindex(int deviceindex) {
        this.deviceindex = deviceindex;
    }
}
