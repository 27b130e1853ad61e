package cn.by88990.smarthome.healthy;

import cn.by88990.smarthome.secondLock.activity.AddLockUserActivity;

/**
 * 添加、编辑、删除家庭成员（表18）：名字、头像、性别、生日、身高。extra "member"，memberNo 为 -1 时是新成员。
 * 门锁的 AddLockUserActivity 就是这个界面（它的 TAG 还是 HomeMemberEditActivity），这里用它。
 */
public class HomeMemberEditActivity extends AddLockUserActivity {
}
