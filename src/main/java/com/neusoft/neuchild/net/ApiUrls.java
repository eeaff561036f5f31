/*
 * Server endpoints and request-parameter builders. Every endpoint is SERVER plus a path, joined
 * once when the class is initialized, so the neuchild.server property must be set before the class
 * is first used. The parameter helpers return a fresh HashMap seeded with user_id, which callers
 * can add to.
 */
package com.neusoft.neuchild.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口地址
 */
public class ApiUrls {
    /** 服务器地址：系统属性 neuchild.server，默认为本机 */
    public static final String SERVER = System.getProperty("neuchild.server", "http://127.0.0.1:8090/");

    /**
     * These are not compile-time constants because SERVER is read at run time. Other classes
     * therefore read them at use instead of having them inlined.
     */
    public static final String LOGIN = SERVER + "user/login";

    public static final String REGISTER = SERVER + "user/register";

    public static final String UPDATE_USER = SERVER + "user/update";

    public static final String CHANGE_PASSWORD = SERVER + "user/password";

    public static final String BIND_PHONE = SERVER + "user/bind_phone";

    public static final String USER_INFO = SERVER + "user/info";

    public static final String USER_BOOKS = SERVER + "user/books";

    public static final String USER_COUPONS = SERVER + "user/coupons";

    public static final String COUPON_GOODS = SERVER + "coupon/goods";

    public static final String RECORD_PURCHASE = SERVER + "record/purchase";

    public static final String READ_RECORD = SERVER + "record/read";

    public static final String BOOK_PROGRESS = SERVER + "record/progress";

    public static final String STUDY_TIME = SERVER + "record/study_time";

    public static final String SYNC_START = SERVER + "sync/start";

    public static final String SYNC_STOP = SERVER + "sync/stop";

    public static final String BOOK_DETAIL = SERVER + "book/detail";

    /**
     * Book detail, series detail, purchase and gallery endpoints; they share the base above like
     * all the others.
     */
    public static final String SERIES_DETAIL = SERVER + "series/detail";
    public static final String BUY_GOODS = SERVER + "goods/buy";
    public static final String BOOK_GALLERIES = SERVER + "book/galleries";

    public static final String COMMENT_LIST = SERVER + "comment/list";

    public static final String COMMENT_ADD = SERVER + "comment/add";

    public static final String JD_BIND = SERVER + "jd/bind";

    public static final String JD_TRANSFER = SERVER + "jd/transfer";

    public static final String RANK_INDEX_URL = SERVER + "rank/index";

    public static final String RANK_ITEMS_URL = SERVER + "rank/items";

    public static final String STORE_ADS = SERVER + "store/ads";

    public static final String STORE_RECOMMENDS = SERVER + "store/recommends";

    public static final String STORE_TAGS = SERVER + "store/tags";

    public static final String STORE_PUBLISHERS = SERVER + "store/publishers";

    public static final String STORE_PACKAGES = SERVER + "store/packages";

    public static final String STORE_BOOKS = SERVER + "store/books";

    public static final String PROGRAM_LIST = SERVER + "program/list";

    public static final String STORE_FREE = SERVER + "store/free";

    public static final String STORE_NEW_BOOKS = SERVER + "store/new_books";

    public static final String STORE_VIP_BOOKS = SERVER + "store/vip_books";

    public static final String SIGN_IN = SERVER + "sign/in";

    public static final String LOTTERY_DRAW = SERVER + "sign/lottery";

    public static final String RETROACTIVE = SERVER + "sign/retroactive";

    public static final String AWARD_RECORD = SERVER + "sign/award_record";

    public static final String RULE_TEXT = SERVER + "sign/rules";

    public static final String NEWBIE_TASKS = SERVER + "task/newbie";

    public static final String DAILY_TASK_LIST = SERVER + "task/daily";

    public static final String TASK_STATE = SERVER + "task/state";

    public static final String TASK_BONUS = SERVER + "task/bonus";

    /**
     * A new map is built on each call, so one caller's added keys never reach another caller. The
     * id is sent as a decimal string, for example 42 becomes "42".
     */
    public static Map<String, String> buildUserParams(int userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        return params;
    }

    public static Map<String, String> taskListParams(int userId) {
        // Task lists need only the user id.
        return buildUserParams(userId);
    }

    /** 把某类任务标为已完成（可领奖励） */
    public static Map<String, String> taskStateParams(int userId, String taskType) {
        // Adds task_type on top of user_id; HashMap stores a null taskType as null.
        Map<String, String> params = buildUserParams(userId);
        params.put("task_type", taskType);
        return params;
    }

    public static Map<String, String> taskBonusParams(int userId, String taskId) {
        // Adds task_id to the user map for claiming that task's bonus.
        Map<String, String> params = buildUserParams(userId);
        params.put("task_id", taskId);
        return params;
    }

    /**
     * Search endpoints for goods, hot tags, filters, groups and group goods.
     */
    public static final String SEARCH_GOODS = SERVER + "search/goods";

    public static final String SEARCH_HOT_TAGS = SERVER + "search/hot_tags";

    public static final String SEARCH_FILTER = SERVER + "search/filter";

    public static final String SEARCH_GROUPS = SERVER + "search/groups";

    public static final String SEARCH_GROUP_GOODS = SERVER + "search/group_goods";

    public static final String VIP_BOOKS = SERVER + "vip/books";

    /** 广告栏：1 推荐页，2 免费页 */
    public static String getAdvertisementUrl(String position) {
        // The position is appended as given, without URL encoding. For example, "1" gives
        // STORE_ADS followed by ?position=1.
        return STORE_ADS + "?position=" + position;
    }

    public static Map<String, String> getProgramListParams(int userId) {
        // Builds the same single-entry map as buildUserParams.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        return params;
    }

    public static final String USER_AFFICHE = SERVER + "user/affiche";

    public static final String VIP_STATUS = SERVER + "vip/status";

    public static final String URL_GET_FAVORITES = SERVER + "favorite/list";

    public static final String URL_SET_FAVORITE = SERVER + "favorite/set";

    public static String getVipStatusUrl(int userId) {
        // The user id goes into the query string rather than into a parameter map.
        return VIP_STATUS + "?user_id=" + userId;
    }

    /** 收藏/取消收藏的参数 */
    public static Map<String, String> buildFavoriteParams(int userId, int bookId, boolean favorite) {
        // The base map already holds user_id; the book and flag are added to it.
        Map<String, String> params = buildUserParams(userId);
        params.put("book_id", String.valueOf(bookId));
        // The flag is sent as "1" to set a favorite and "0" to clear it.
        params.put("favorite", favorite ? "1" : "0");
        return params;
    }
}
