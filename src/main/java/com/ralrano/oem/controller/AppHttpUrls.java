/*
 * Holds the endpoint strings the app calls, as constants. Most are paths relative to an API host,
 * with no scheme; a few are absolute URLs, and four prepend an AppConfig host when the class is
 * first loaded. Many carry a fixed query string, and several end in an open parameter such as
 * "cat_id=" or "s=", so a value has to be appended straight after. Where a path already contains
 * "?", any extra parameter must be joined with "&".
 */
package com.ralrano.oem.controller;

public class AppHttpUrls {
    /**
     * Built from AppConfig.getHost() once, during static initialization, so a host change made
     * after this class loads is not reflected here; the same holds for the other host-prefixed
     * constants.
     */
    public static final String URL_REGISTER_SUBMIT = AppConfig.getHost() + "user/user-register/";
    /**
     * Uses the custom host rather than the main host.
     */
    public static final String URL_WIWJ_REGISTER_SUBMIT = AppConfig.getCustomHost()
            + "user/5i5j/user-register/";
    public static final String URL_LOGIN = "user/login/";/*登陆*/
    /**
     * The three material lists differ only in category (1, 4 and 5); each fixes count=10 and
     * page=1, so a later page needs the page value replaced.
     */
    public static final String URL_MATRIAL_VIDEO = "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=1";
    public static final String URL_MATRIAL_PDF = "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=4";
    public static final String URL_MATRIAL_HTML = "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=5";
    /**
     * Filters by product_line=2 instead of by a category.
     */
    public static final String URL_MATRIAL_MOBILETASK = "material/?count=10&page=1&status=0&order=-create_time&product_line=2";


    public static final String URL_DASHBOARD = "statistic/boss-dashboard/";
    public static final String URL_GEI_INFO = "statistic/points/";
    /**
     * Ends in "ue_id=", so the id is appended directly to the string.
     */
    public static final String URL_LOGIN_COUNT = "user/login_count/?ue_id=";

    /**
     * Leaves "start=" open; the start value is appended to the string.
     */
    public static final String URL_GEI_GRAPH = "statistic/tei/?start=";
    public static final String URL_GET_GROUPS = "user/group/?count=10";
    public static final String URL_GET_GROUP = "user/groupex/user/?count=20";
    /**
     * Same path as URL_GET_GROUP with social=1 added to the query.
     */
    public static final String URL_GET_GROUP_XIAOMI = "user/groupex/user/?social=1&count=20";
    //分页获取成员接口
    public static final String URL_GET_MEMBERS = "user/account/quickstart/?count=50";

    /**
     * Ends in "cat_id=", so a category value completes it; it also fixes status=2, eight per page
     * and ordering by last update, newest first.
     */
    public static final String URL_HISTORY = "notification/learner/usertask/ongoing-plan/?status=2&count=8&order=-last_update_time&cat_id=";

    /**
     * Asks for up to 100000000 entries in a single request, as does the next constant.
     */
    public static final String URL_SHUNFENG_NOTICE_TASK_CATEGORY = "course/shunfeng/plan/youhuo/category/?content_type=plan&count=100000000";
    public static final String URL_SHUNFENG_TASK_CATEGORY = "course/shunfeng/plan/category/?content_type=plan&count=100000000";

    //公告任务
    public static final String SHUNFENG_URL_NOTICE = "notification/shunfeng/youhuo/learner/usertask/ongoing-plan/?count=6&cat_id=";
    /**
     * Same as SHUNFENG_URL_NOTICE without the youhuo segment; cat_id is left open for a value.
     */
    public static final String SHUNFENG_URL_TASK = "notification/shunfeng/learner/usertask/ongoing-plan/?count=6&cat_id=";
    public static final String SHUNFENG_URL_TASK_COUNT = "notification/shunfeng/learner/homepage/info/";

    /**
     * Same search path and filters as URL_SEARCH_MEMBERS in a different order; both leave "s="
     * open for a value.
     */
    public static final String URL_NEW_GET_GROUP_MEMBERS = "user/account/search/?role=1&org=1&count=15&s=";
    /**
     * Same filters as the line above, without the "s" parameter.
     */
    public static final String URL_NEW_GET_MEMBERS = "user/account/search/?count=15&org=1&role=1";
    public static final String URL_GET_MAVEN = "social/plane/subject/";

    /**
     * Differs from URL_TASK_MSG only in is_message (2 here, 1 there); URL_TASK_V2 drops that
     * filter altogether.
     */
    public static final String URL_TASK = "notification/learner/usertask/ongoing-plan/?is_message=2&count=6";
    public static final String URL_PLAN_TASK = "notification/task/?content_type=plan&child_content_type=mobiletask";
    public static final String URL_TASK_MSG = "notification/learner/usertask/ongoing-plan/?is_message=1&count=6";


    /**
     * announ 公告
     */
    public static final String URL_ACTION_NOTICE = "survey/notice/";
    public static final String URL_ACT_NOTICE_PRAISE = "survey/notice/praise/";
    /**
     * Ends in "?task=", so the task value is appended directly.
     */
    public static final String URL_ACT_NOTICE_ADD_COMMENT = "survey/notice/comment/?task=";
    /**
     * Ends right after "?", so the first appended parameter needs no leading "&".
     */
    public static final String URL_ACT_NOTICE_GET_COMMENT = "survey/notice/comment/?";

    /**
     * finish 风采
     */
    public static final String URL_GOOD_PLANTASK = "mobile/learner/mobiletask/";


    /**
     * Leaves "?group=" open for the group value.
     */
    public static final String URL_GET_GROUP_MEMBERS = "user/info/?group=";
    public static final String URL_RECORD_CONTENT = "notification/task/new/";
    public static final String URL_SUPER_EXPORT_REPORT = "notification/task/process/export/";


    public static final String URL_ADD_GROUP = "user/group/";
    /**
     * Asks for up to 100000 groups in one response.
     */
    public static final String URL_PLAN_GROUPS = "user/groupex/?count=100000";
    //按分组获取课程接口
    public static final String URL_TASK_CATEGORY = "course/category/?content_type=plan&count=1000";
    public static final String URL_TASK_CATEGORY_NEW = "course/category/new/?content_type=plan&count=1000";
    //用于获取最新的分类列表的字段+形象图片
    public static final String URL_TASK_CATEGORY_V2 = "course/category/icon/?content_type=plan&count=1000";
    public static final String URL_SPECIAL_EXAM_LIST = "massive_exam/learner/exam_task/list/";
    //发布任务
    public static final String URL_TASK_PUBLISH = "notification/task/quick-publish/";
    //一键发送
    public static final String URL_TASK_AUTO_PUBLISH = "notification/task/quick-publish-auto/";

    /**
     * Same path as URL_TASK and URL_SINGLE_TASK, with only a page size of six.
     */
    public static final String URL_TASK_V2 = "notification/learner/usertask/ongoing-plan/?count=6";
    /**
     * Bare path with no query string, so a first parameter would start with "?".
     */
    public static final String URL_SINGLE_TASK = "notification/learner/usertask/ongoing-plan/";
    public static final String URL_TASK_COUNT = "notification/learner/homepage/info/new/";
    public static final String URL_TASK_OUTLINE = "course/";
    public static final String URL_TASK_COLLECTION = "notification/learner/usertask/collection/plan/?count=6";
    /**
     * Same path as URL_TASK_COLLECTION without the count parameter.
     */
    public static final String URL_TASK_COLLECTION_CLICK = "notification/learner/usertask/collection/plan/";

    public static final String URL_SUBMIT_RATIO = "notification/user-task/";
    /**
     * Unfiltered record list; the four record URLs below add a child_content_type of course,
     * notice, mobiletask or survey.
     */
    public static final String URL_GET_ALL_RECORD = "notification/task/?content_type=plan&order=-start_time";

    public static final String URL_GET_COURSE_RECORD = "notification/task/?child_content_type=course&content_type=plan&order=-start_time";
    //活动通知获取
    public static final String URL_GET_NOTICE_RECORD = "notification/task/?child_content_type=notice&content_type=plan&order=-start_time";

    public static final String URL_GET_MOBILETASK_RECORD = "notification/task/?child_content_type=mobiletask&content_type=plan&order=-start_time";

    public static final String URL_GET_SURVEY_RECORD = "notification/task/?child_content_type=survey&content_type=plan&order=-start_time";

    //创建各类任务
    public static final String URL_CREATE_PLANTASK_STEP1 = "mobile/mobiletask/";

    public static final String URL_PLAN_TASK_DETAIL = "notification/mobiletaskdetail/";

    //创建各类任务
    public static final String URL_CREATE_PLANTASK_STEP2 = "course/plan/";

    //创建各类任务
    public static final String URL_CREATE_PLANTASK_STEP3 = "notification/task/";

    //创建各类任务
    public static final String URL_CREATE_PLANTASK_STEP4 = "notification/task/send/";

    //新闻->资讯
    public static final String URL_NEWS_HEAD = "news/mobile/?is_headliner=1&count=5";
    /**
     * Leaves "category=" open; URL_NEWS_LIST_FOR_HOMEINNS filters by category_name instead.
     */
    public static final String URL_NEWS_LIST = "news/mobile/?order=-create_time&category=";
    public static final String URL_NEWS_LIST_FOR_HOMEINNS = "news/mobile/?order=-create_time&category_name=";
    public static final String URL_NEWS_DETAIL = "news/";
    /**
     * Leaves "?news=" open for the news value.
     */
    public static final String URL_NEWS_COMMENT = "news/comment/?news=";

    public static final String URL_QINIU_TOKEN = "util/uptoken/";

    public static final String URL_CHANGE_HEAD = "user/userex/";

    public static final String URL_CHANGE_PASSWORD = "user/new-password/";//修改密码
    public static final String URL_CHANGE_EMAIL_OR_PHONE = "user/account/flat/";//修改电子邮件与电话号码

    public static final String URL_NEWS_PRAISE = "news/praise/";

    //邀请成员
    public static final String URL_INVITE_MEMBER = "user/invite/";

    //快速注册
    public static final String URL_QUICK_REGISTER = "user/register/trial/";


    //获取新闻栏目列表
    public static final String URL_NEWS_CATEGORY = "course/category/?content_type=news&count=1000";

    //修改用户成为群组经理
    public static final String URL_CHANGE_MEMBER_PERMISSION = "user/role/change/";

    /**
     * Asks for up to 100000 entries, ordered by create_time.
     */
    public static final String URL_GET_MEMBER_ID = "user/account-role/?count=100000&order=create_time";

    public static final String URL_DELETE_GROUP = "user/bulkdeletegroups/";
    public static final String URL_NEW_DELETE_MEMBER = "user/group/removeusers/";
    public static final String URL_DELETE_MEMBER = "user/bulkdeleteusers/";
    public static final String URL_NEW_INVITE_MEMBER_GET_ATTRS = "user/attribute/?sys=2&count=20";

    /**
     * Leaves "task_id=" open for the task value.
     */
    public static final String URL_RECORD_DETAIL = "notification/task/process/detail/new/?task_id=";
    /**
     * Leaves "q=" open, with 15 groups per page.
     */
    public static final String URL_SEARCH_GROUPS = "user/group/?count=15&q=";
    public static final String URL_ADD_MEMBERS_TO_GROUP = "user/group/addusers/";

    public static final String URL_SEARCH_MEMBERS = "user/account/search/?count=15&role=1&org=1&s=";
    public static final String URL_ZHILIAO_MINE = "social/plane/relation/";
    public static final String URL_ZHILIAO_MINE_REPLY = "social/plane/relation/new-message/";
    public static final String URL_ZHILIAO_FIND = "social/plane/";

    public static final String URL_SHARE_LINK = "wechat/share/";
    public static final String URL_QUICK_START_SHARE = "statistic/dashboard/?share=1";
    public static final String URL_QUICK_START_SHARE_LINK = "wechat/share/user-share.html?";


    /**
     * Leaves "email=" open; URL_PHONE_HAS_EXISTED uses the same check path with "phone=".
     */
    public static final String URL_EMAIL_HAS_EXISTED = "user/userex/check/?email=";
    public static final String URL_ADD_MEMBER = "user/account/quickstart/";
    /**
     * Holds the same path as URL_ADD_MEMBER; editing one constant leaves the other unchanged.
     */
    public static final String URL_NEW_INVITE_MEMBER = "user/account/quickstart/";
    public static final String URL_PHONE_HAS_EXISTED = "user/userex/check/?phone=";
    public static final String URL_ADD_GROUP_MEMBERS = "user/group/bulkupdate/";
    public static final String URL_ADD_CATEGORY = "course/category/";
    public static final String URL_SUBMIT_MATERIAL = "material/";
    /**
     * Holds the same path as URL_SUBMIT_MATERIAL.
     */
    public static final String URL_SUBMIT_PLANTASK_STEP1 = "material/";
    public static final String URL_SUBMIT_PLANTASK_STEP2 = "mobile/mobiletaskwork/";
    public static final String URL_PLANTASK_COMMENT = "mobile/mobiletaskworkreview/";
    public static final String URL_ECLASS_KEY = "livecourse/key/";
    /**
     * An absolute URL rather than a host-relative path, like the two scan URLs below.
     */
    public static final String URL_ECLASS_ENTER_ROOM = "http://liveapi1.live.example/room/enterroom";

    /**
     * The service_phone parameter carries no value.
     */
    public static final String URL_DASHBOARD_GET_PHONE = "company/profile/?service_phone";
    public static final String URL_CODE = "user/authcode/";
    //获取是否注销接口
    public static final String URL_LOGOUT = "user/logout/";
    public static final String URL_GET_USER_EDIT_DATA = "user/attribute/user_modifible/";
    public static final String URL_GET_PASSWD = "user/resetpasswd/";
    public static final String URL_GET_PASSWD_EX = "user/resetpasswd/ex/";
    /**
     * Host-prefixed at class load, like URL_REGISTER_SUBMIT, so it keeps the host that was set at
     * that moment.
     */
    public static final String URL_FORGET_PASSWORD = AppConfig.getHost() + "user/forgetpwd/";
    public static final String URL_DEVICE_REPORT = "notification/client/";

    public static final String URL_TUANWEI_REGISTER = AppConfig.getHost() + "user/account/tuanwei/";
    /**
     * These two paths have no trailing slash, unlike most others here.
     */
    public static final String URL_CODE_LMDX = "user/lumi/code";
    public static final String URL_LOGIN_LMDX = "user/lumi/login_by_code";
    public static final String URL_POST_SCANL_RESULT = "http://qr.example/scan-login";
    public static final String URL_POST_SCANL_RESULT_1 = "http://qr.example/browser-status";

    public final static String HMS_URL_LOGIN = "user/login_hms/";
}
