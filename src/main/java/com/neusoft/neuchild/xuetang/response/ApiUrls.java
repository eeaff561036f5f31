/*
 * Holds the full addresses of the xuetang server endpoints as string constants. Each constant is
 * built the same way, from the shared XT prefix followed by one path segment. All of them are set
 * when the class is first initialized, so the value net.ApiUrls.SERVER has at that moment fixes
 * them for the life of the process.
 */
package com.neusoft.neuchild.xuetang.response;

/**
 * 学堂服务器接口地址（服务器地址取自 net.ApiUrls.SERVER）
 */
public class ApiUrls {
    /**
     * No separator is added before xt/, and each segment below is appended directly after its
     * trailing slash; for a SERVER value S, LESSONS becomes S + xt/lessons.
     */
    private static final String XT = com.neusoft.neuchild.net.ApiUrls.SERVER + "xt/";

    public static final String CITIES = XT + "cities";

    public static final String CLASSES = XT + "classes";

    public static final String CLASS_BY_CODE = XT + "class_by_code";

    public static final String CLASS_DETAIL = XT + "class_detail";

    public static final String CLASS_END_TIME = XT + "class_end_time";

    public static final String CLASS_STUDENT = XT + "class_student";

    public static final String CLASS_TEACHER = XT + "class_teacher";

    public static final String COMMENTS = XT + "comments";

    public static final String COMPOSITION = XT + "composition";

    public static final String COMPOSITION_DETAIL = XT + "composition_detail";

    public static final String EXPAND_INFO = XT + "expand_info";

    public static final String HOMEWORK = XT + "homework";

    public static final String HOMEWORK_DETAIL = XT + "homework_detail";

    public static final String HOMEWORK_STATUS = XT + "homework_status";

    public static final String INFO_WITH_SUFFIX = XT + "info_with_suffix";

    public static final String LESSONS = XT + "lessons";

    public static final String LIKE = XT + "like";

    public static final String MOMENT_ALBUM = XT + "moment_album";

    public static final String MOMENT_ALBUM_LIST = XT + "moment_album_list";

    public static final String MOMENT_NEWS = XT + "moment_news";

    public static final String NEWS_DETAIL = XT + "news_detail";

    public static final String RECORDS = XT + "records";

    public static final String REMOVE_INFO = XT + "remove_info";

    public static final String REMOVE_MEMBER = XT + "remove_member";

    public static final String SCHOOLS = XT + "schools";

    public static final String SCHOOL_CLASSES = XT + "school_classes";

    public static final String STUDENT_CLASS = XT + "student_class";

    public static final String STUDENT_COMPOSITIONS = XT + "student_compositions";

    public static final String STUDENT_DETAIL = XT + "student_detail";

    public static final String STUDENT_HOMEWORK = XT + "student_homework";

    public static final String STUDENT_INFO = XT + "student_info";

    public static final String STUDENT_IN_CLASS = XT + "student_in_class";

    public static final String STUDENT_LIST = XT + "student_list";

    public static final String STUDENT_MESSAGES = XT + "student_messages";

    public static final String STUDENT_SUMMARY = XT + "student_summary";

    public static final String SUBMIT_COMMENT = XT + "submit_comment";

    public static final String TAPES = XT + "tapes";

    public static final String TARGET_RECORD = XT + "target_record";

    public static final String TEACHER_CLASS = XT + "teacher_class";

    public static final String TEACHER_CLASS_GRADE = XT + "teacher_class_grade";

    public static final String TEACHER_MESSAGES = XT + "teacher_messages";

    public static final String UPDATE_STUDENT = XT + "update_student";

    public static final String UPDATE_TEACHER_NAME = XT + "update_teacher_name";

    public static final String USER_DATA = XT + "user_data";

    public static final String REGIST_STATUS = XT + "regist_status";

    public static final String TOGGLE_REGIST = XT + "toggle_regist";

    public static final String TRANSFER_CLASS = XT + "transfer_class";

    /**
     * ApiBuilder.deleteHomework attaches its homework_id_str parameter to this address.
     */
    public static final String DELETE_HOMEWORK = XT + "delete_homework";

    public static final String ASSIGN_HOMEWORK = XT + "assign_homework";

    /**
     * The only constant whose name has a _URL suffix; its value is built the same way as all the
     * others.
     */
    public static final String CHANGE_STUDENT_NUM_URL = XT + "change_student_num";

    // 班级圈
    public static final String MOMENT_NEW_MESSAGE = XT + "moment_new_message";

    public static final String COLLECTION = XT + "collection";

    public static final String UPLOAD_PICTURE = XT + "upload_picture";

    public static final String PUBLISH_MOMENT = XT + "publish_moment";
}
