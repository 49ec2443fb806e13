package com.torritor.fx.sdk.core.entity;

/**
 * 角色上报节点
 */
public enum Report {

    //选服页(角色选择创建页打点)
    SELECT_SERVER_PAGE,

    //创建角色页(打开创建角色页打点)
    CREATE_ROLE_PAGE,

    //创建角色(角色创建的时候进行打点)
    CREATE_ROLE,

    //进入游戏(点击进入游戏打点)
    ENTER_GAME,

    //角色升级达成(角色升级达成)
    UPGRADE_LEVEL,

    //新手引导结束
    FX_TUTORIAL_FINISH,

    //关卡完成
    FX_LEVEL_FINISH,

    //主线任务(主线任务完成)
    FX_QUEST_FINISH,

    //打开商城
    FX_OPEN_MALL,

    //战斗力提升
    UPGRADE_POWER,

    //充值总金额
    TOTAL_RECHARGE
}
