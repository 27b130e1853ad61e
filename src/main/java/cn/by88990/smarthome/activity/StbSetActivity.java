package cn.by88990.smarthome.activity;

/**
 * 机顶盒设置：按键同电视
 */
public class StbSetActivity extends TvSetActivity {
}
