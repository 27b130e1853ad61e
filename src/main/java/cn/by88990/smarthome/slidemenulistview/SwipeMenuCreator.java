package cn.by88990.smarthome.slidemenulistview;

/**
 * 
 * 滑动菜单创建
 *
 */
public interface SwipeMenuCreator {
    /** 创建菜单 */
    void create(SwipeMenu menu);
}
