/*
 * Builds the study-time upload URL, or extends an unsent one. Each reading session becomes the
 * record bookId,start,end,publisherId,seriesId, and further records are chained with ';'.
 */
package com.neusoft.neuchild.onlineupdate;

import com.neusoft.neuchild.net.ApiUrls;

/**
 * 拼接学习时长上传地址；未发送的记录以“;”累加在同一地址上
 */
public class UrlBuilder {

    public static String build(int userId, String version, String channel, int bookId, long startTime,
                               long endTime, String pendingUrl, int publisherId, int seriesId) {
        // For example, book 6 read from 3 to 4 with publisher 0 and series 0 gives "6,3,4,0,0".
        String record = bookId + "," + startTime + "," + endTime + "," + publisherId + "," + seriesId;
        if (pendingUrl != null) {
            // The pending URL already carries user, version and channel, so only the new record is
            // appended here.
            return pendingUrl + ";" + record;
        }
        return ApiUrls.STUDY_TIME + "?user_id=" + userId + "&version=" + version + "&channel=" + channel
                + "&records=" + record;
    }
}
