package com.quavivik.bi;

/**
 * Event ids for user actions in dialogs and screens. The string values are what the analytics side
 * receives, so renaming one splits its history under a new key.
 */
public class BIConstants {
    // 更新更新弹框 更新：
    public static final String UPDATE_UPDATE = "update_update";

    // 更新更新弹框 取消：
    public static final String UPDATE_CANCEL = "update_cancel";

    // 注销弹层 注销：
    public static final String LOGOUT_LOGOUT = "logout_logout";

    // 注销弹层 取消：
    public static final String LOGOUT_CANCEL = "logout_cancel";

    // 退出弹层 退出：
    public static final String EXIT_EXIT = "exit_exit";

    // 退出弹层 取消：
    public static final String EXIT_CANCEL = "cancel_exit";

    // 清理弹层 清理：
    public static final String CLEAN_CLEAN = "clean_clean";

    // 更新清理弹层 清理：
    public static final String UPCLEAN_CLEAN = "upclean_clean";

    // 更新清理弹层 取消：
    public static final String UPCLEAN_CANCEL = "upclean_cancel";

    // 登录 登录：
    public static final String LOGIN_LOGIN = "login_login";

    // 首页 我的班级：
    public static final String MY_CLASS = "main_my_class";

    // 首页 TV免费公开课：
    public static final String TV_FREE_CLASS = "main_tv_free_class";

    // 首页 个人信息：
    public static final String USER_PROFILE = "main_user_profile";

    // 首页 清理垃圾：
    public static final String CLEAN_LESSON = "main_clean_lesson";

    // 首页 进入教室
    public static final String ENTER_CLASS = "main_enter_class";

    // 首页 pageup
    public static final String MAIN_PAGE_PRIOR = "main_page_prior";

    // 首页 pagedown
    public static final String MAIN_PAGE_NEXT = "main_page_next";

    // 课程列表 下载课程：
    public static final String DOWNLOAD_LESSON = "lesson_download_lesson";

    // 课程列表 进入学习：
    public static final String ENTER_LESSON = "lesson_enter_lesson";

    // 课程列表 pageup
    public static final String LESSON_PAGE_PRIOR = "lesson_page_prior";

    // 课程列表 pagedown
    public static final String LESSON_PAGE_NEXT = "lesson_page_next";

    // 播放界面 停止/播放:
    public static final String PLAYER_PAUSE_PLAY = "player_pause_play";

    // 播放界面 继续播放:
    public static final String PLAYER_RESUME_PLAY = "player_resume_play";

    // 播放界面 pageup
    public static final String PLAYER_PAGE_PRIOR = "player_page_prior";

    // 播放界面 pagedown
    public static final String PLAYER_PAGE_NEXT = "player_page_next";

    // 播放界面 音量增大:
    public static final String PLAYER_VOL_UP = "player_vol_up";

    // 播放界面 音量减小
    public static final String PLAYER_VOL_DOWN = "player_vol_down";

    // 点击TV班级中的classin 播放：
    public static final String ONCLICK_FREECLASS_CLASSIN = "onclick_freeclass_classin";

    // 点击私有班级中的classin 播放：
    public static final String ONCLICK_MYCLASS_CLASSIN = "onclick_myclass_classin";
}
