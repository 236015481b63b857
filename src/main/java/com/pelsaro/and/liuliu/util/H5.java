/*
 * Holds the web page addresses the app opens, grouped by task type. Each is a compile-time
 * constant made from BASE_URL plus a path. Because they are constants, Java inlines their values
 * into calling classes, so after changing any of them the callers must be recompiled.
 */
package com.pelsaro.and.liuliu.util;

/**
 * H5地址
 */
public interface H5 {

    /**
     * Every other constant here is built from this prefix, so changing it moves every page at
     * once.
     */
    String BASE_URL = "https://h5.app.example";
    /**
     * Account and phone login pages sit directly under the shared html directory, outside any task
     * folder.
     */
    String login_url = BASE_URL + "/html/account_login.html";
    String phone_login_url = BASE_URL + "/html/phone_login.html";
    String phone_code = BASE_URL + "/html/phone_code.html";

    //一些页面
    String app_agreement = BASE_URL + "/html/app_agreement.html";
    /**
     * The agreement and policy pages follow the same plain html-directory pattern as the login
     * pages.
     */
    String app_policy = BASE_URL + "/html/app_policy.html";
    /**
     * The path keeps its file name exactly as written here, with no separator between the two
     * words.
     */
    String appstart = BASE_URL + "/html/appstart.html";
    /**
     * This path resolves to the action_detail page at the top level of the html directory.
     */
    String action_detail = BASE_URL + "/html/action_detail.html";//活动



    //系统通知列表地址
    String notice_list = BASE_URL + "/html/user/notice_list.html";
    //平台消息详情页面
    String news_detail = BASE_URL+"/html/user/news_detail.html";
    //任务大厅
    String tasks = BASE_URL + "/html/tasks.html";
    //个人信息
    String user_account = BASE_URL + "/html/user/account.html";
    //资产中心
    String user_capital = BASE_URL + "/html/user/capital.html";
    //我的好友
    String user_link = BASE_URL + "/html/user/my_link.html";
    //我的积分--分成
    String user_points_log = BASE_URL + "/html/user/points_log.html";

    //认证
    String user_upload_idcard = BASE_URL + "/html/user/upload_idcard.html";

    /******************************资金相关********************************/
    String user_money_in = BASE_URL + "/html/user/money_in.html";
    //取现
    String user_money_out = BASE_URL + "/html/user/money_out.html";

    /******************************视频 抖音********************************/
    //抖音安装赚钱
    String douyin_start = BASE_URL + "/html/douyin/douyin_start.html";
    /**
     * Together with douyin_start, this forms the install flow of the douyin group.
     */
    String douyin_install = BASE_URL + "/html/douyin/douyin_install.html";
    //抖音定量视频赚钱
    String douyin_index = BASE_URL + "/html/douyin/douyin_index.html";
    /**
     * This audit page lives in the same douyin directory as the other douyin pages in this group.
     */
    String douyin_audit = BASE_URL + "/html/douyin/douyin_audit.html";
    //任务提交页面
    String douyin_submit = BASE_URL + "/html/douyin/douyin_submit.html";
    //抖音赚钱历史记录

    String douyin_history = BASE_URL + "/html/douyin/douyin_history.html";
    //抖音任务 教程
    String teach_douyin_att_search = BASE_URL + "/html/douyin/teach_douyin_att_search.html";

    /**
     * This is the base of the douyin personal-info pages; change, show and changelist below share
     * this prefix.
     */
    String douyin_person = BASE_URL + "/html/douyin/douyin_person.html";
    //抖音任务 修改个人信息
    String douyin_person_change = BASE_URL + "/html/douyin/douyin_person_change.html";
    //抖音任务--个人信息展示页面
    String douyin_person_show = BASE_URL + "/html/douyin/douyin_person_show.html";

    //抖音任务--历史记录详情

    String douyin_history_detail = BASE_URL + "/html/douyin/douyin_history_detail.html";

    /**
     * All the douyin pages except the lead-setting one below are .html files under the html/douyin
     * directory.
     */
    String douyin_person_changelist = BASE_URL + "/html/douyin/douyin_person_changelist.html";

    //抖音 线索
    String douyin_leadsetting = BASE_URL + "/douyin/leadsetting";


    /******************************视频 快手********************************/
    //快手安装赚钱
    String fast_start = BASE_URL + "/html/fast/fast_start.html";
    /**
     * The fast group mirrors the douyin group page for page, differing only in the directory and
     * prefix.
     */
    String fast_install = BASE_URL + "/html/fast/fast_install.html";
    //快手定量视频赚钱
    String fast_index = BASE_URL + "/html/fast/fast_index.html";
    /**
     * This audit page sits beside fast_index under the html/fast directory.
     */
    String fast_audit = BASE_URL + "/html/fast/fast_audit.html";
    //任务提交页面
    String fast_submit = BASE_URL + "/html/fast/fast_submit.html";
    //快手赚钱历史记录

    String fast_history = BASE_URL + "/html/fast/fast_history.html";

    /**
     * This is the base of the fast personal-info pages, which parallel the douyin ones.
     */
    String fast_person = BASE_URL + "/html/fast/fast_person.html";
    //快手任务 修改个人信息
    String fast_person_change = BASE_URL + "/html/fast/fast_person_change.html";
    //快手任务--个人信息展示页面
    String fast_person_show = BASE_URL + "/html/fast/fast_person_show.html";

    //快手任务--历史记录详情

    String fast_history_detail = BASE_URL + "/html/fast/fast_history_detail.html";

    /**
     * This is the last fast-group page; its file name matches the constant name.
     */
    String fast_person_changelist = BASE_URL + "/html/fast/fast_person_changelist.html";



    /******************************视频 视频号********************************/


    //视频号任务首页
    String wx_task = BASE_URL + "/html/wxtask/wx_index.html";
    //视频号提交页面
    String wx_task_submit = BASE_URL + "/html/wxtask/wxvideo_submit.html";
    /**
     * The submit and start pages use a wxvideo_ file prefix, while the index and history pages use
     * wx_; all four share the wxtask directory.
     */
    String wx_task_start = BASE_URL + "/html/wxtask/wxvideo_start.html";
    //视频号赚钱历史记录

    String wx_task_history = BASE_URL + "/html/wxtask/wx_history.html";

    /******************************视频 秒拍********************************/
    //首页
    String shot_index = BASE_URL + "/html/shot/shot_index.html";
    //提交页面
    String shot_submit = BASE_URL + "/html/shot/shot_submit.html";
    //开始页
    String shot_start = BASE_URL + "/html/shot/shot_start.html";
    //秒拍赚钱历史记录

    String shot_history_list = BASE_URL + "/html/shot/shot_history_list.html";
    //秒拍历史记录详情
    String shot_history_detail = BASE_URL + "/html/shot/shot_history_detail.html";

    /******************************视频 火山********************************/
    //首页
    String huoshan_index = BASE_URL + "/html/huoshan/huoshan_index.html";
    /**
     * The huoshan group has both this audit page and a start page, like the douyin and fast
     * groups.
     */
    String huoshan_audit = BASE_URL + "/html/huoshan/huoshan_audit.html";
    //火山提交页面
    String huoshan_submit = BASE_URL + "/html/huoshan/huoshan_submit.html";

    //火山赚钱历史记录

    String huoshan_history = BASE_URL + "/html/huoshan/huoshan_history.html";
    //火山任务 教程
    String teach_huoshan_att = BASE_URL + "/html/huoshan/teach_huoshan_att.html";

    /**
     * This is the base of the huoshan personal-info pages, which follow the douyin naming pattern.
     */
    String huoshan_person = BASE_URL + "/html/huoshan/huoshan_person.html";
    //火山任务 修改个人信息
    String huoshan_person_change = BASE_URL + "/html/huoshan/huoshan_person_change.html";
    //火山任务--个人信息展示页面
    String huoshan_person_show = BASE_URL + "/html/huoshan/huoshan_person_show.html";
    //火山开始页
    String huoshan_start = BASE_URL + "/html/huoshan/huoshan_start.html";
    /**
     * This is the changelist page of the huoshan personal-info pages.
     */
    String huoshan_person_changelist = BASE_URL + "/html/huoshan/huoshan_person_changelist.html";
    /**
     * Distinct from huoshan_history above: the two constants resolve to different files.
     */
    String huoshan_history_list = BASE_URL + "/html/huoshan/huoshan_history_list.html";
    //火山历史记录详情
    String huoshan_history_detail = BASE_URL + "/html/huoshan/huoshan_history_detail.html";

    /**
     * This tutorial page is separate from teach_huoshan_att, which points to a different file.
     */
    String teach_huoshan_att_search = BASE_URL + "/html/huoshan/teach_huoshan_att_search.html";

    /**
     * This uses the wxvideo directory, not the wxtask directory of the other video-account pages.
     */
    String new_video_account = BASE_URL + "/html/wxvideo/wxvideo.html";


    /******************************文章 零百度********************************/

    //首页
    String book_index = BASE_URL + "/html/book/book_index.html";

    //开始页
    String book_start = BASE_URL + "/html/book/book_start.html";

    /**
     * This audit page sits beside the other book pages.
     */
    String book_audit = BASE_URL + "/html/book/book_audit.html";

    //历史记录
    String book_history_list = BASE_URL + "/html/book/book_history.html";

    /**
     * The constant names in the book group do not always match their files; book_history_list, for
     * example, resolves to book_history.html.
     */
    String book_submit = BASE_URL + "/html/book/book_submit.html";

    /******************************文章 PDD********************************/

    //首页
    String pdd_index = BASE_URL + "/html/pdd/pdd_index.html";
    //安装教程
    String pdd_start = BASE_URL + "/html/pdd/pdd_start.html";

    //提交页面
    String pdd_submit = BASE_URL + "/html/pdd/pdd_submit.html";
    //历史记录
    String pdd_history = BASE_URL + "/html/pdd/pdd_history.html";


    /******************************文章 淘宝********************************/
    //首页
    String taobao_index = BASE_URL + "/html/taobao/taobao_index.html";
    //提交操作
    String taobao_submit = BASE_URL + "/html/taobao/taobao_submit.html";
    //安装教程
    String taobao_start = BASE_URL + "/html/taobao/taobao_start.html";
    //历史记录
    String taobao_history = BASE_URL + "/html/taobao/taobao_history.html";

    /**
     * Only the taobao group among the article tasks defines a history-detail page.
     */
    String taobao_history_detail = BASE_URL + "/html/taobao/taobao_history_detail.html";


    /******************************文章 自学********************************/
    //首页
    String write_index = BASE_URL + "/html/write/write_index.html";
    //提交操作
    String write_submit = BASE_URL + "/html/write/write_submit.html";
    //开始页
    String write_start = BASE_URL + "/html/write/write_start.html";
    //历史记录
    String write_history_list = BASE_URL + "/html/write/write_history_list.html";

    /******************************独立会员********************************/
    //首页
    String student_index = BASE_URL + "/html/student/index.html";
    //列表
    String student_list = BASE_URL + "/html/student/student_list.html";

    /******************************官方媒体********************************/
    //首页
    String official_account_index = BASE_URL + "/html/official/official_index.html";
    //提交操作
    String official_submit = BASE_URL + "/html/official/official_submit.html";

    /*************************雪花直播*******************************************************/
    //首页
    String dy_live_index = BASE_URL + "/html/live/live_index.html";
    //教程
    String tech_dy_live = BASE_URL + "/html/live/teach_dy_live.html";

    //直播列表
    String dy_live_order_list  = BASE_URL + "/html/live/dy_live_order_list.html";
    //直播详情
    String dy_live_order_details  = BASE_URL + "/html/live/dy_live_order_details.html";

    //APP个人页面的BANNER
    String URL_MINE_BANNER = BASE_URL + "/html/mine_banner.html";


    /**
     * This sits directly under the html directory, like the top-level pages defined near the
     * start.
     */
    String action_center = BASE_URL + "/html/action_center.html";
}
