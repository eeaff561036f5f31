/*
 * Builds request parameter maps for the xuetang form endpoints through one shared instance. Each
 * method makes a new HashMap, so callers may change the result freely, and numbers are written as
 * decimal strings.
 */
package com.neusoft.neuchild.xuetang.response;

import com.neusoft.neuchild.net.NetRequest2;

import com.neusoft.neuchild.xuetang.common.RoleType;

import java.util.HashMap;
import java.util.Map;

/**
 * 学堂表单接口的参数
 */
public class ApiBuilder {
    private static final ApiBuilder instance = new ApiBuilder();

    public static ApiBuilder getInstance() {
        return instance;
    }

    public Map<String, String> classParams(int classId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", String.valueOf(classId));
        return params;
    }

    /** @param status 1 关闭注册，0 开放注册 */
    public Map<String, String> classParams(int classId, int status) {
        // Reuses the single-key map, so the result holds class_id and status.
        Map<String, String> params = classParams(classId);
        params.put("status", String.valueOf(status));
        return params;
    }

    public Map<String, String> buildTransferClassParams(String tel, int teacherId, int classId) {
        Map<String, String> params = classParams(classId);
        params.put("tel", tel);
        params.put("teacher_id", String.valueOf(teacherId));
        return params;
    }

    public NetRequest2.ApiRequest deleteHomework(String homeworksId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("homework_id_str", homeworksId);
        // Unlike the other methods this returns a whole request that pairs the map with
        // DELETE_HOMEWORK; the leading 1 is passed to ApiRequest unchanged.
        return new NetRequest2.ApiRequest(1, ApiUrls.DELETE_HOMEWORK, params);
    }

    /** 修改学号 */
    public Map<String, String> changeStudentNumParams(String studentId, String studentNum) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("student_id", studentId);
        params.put("s_number", studentNum);
        return params;
    }

    public Map<String, String> buildMomentNewMessageParams(int userId, RoleType roleType, String timestamp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId + "");
        params.put("identity", roleType.getIdentity() + "");
        // A null timestamp is sent as an empty string rather than left out; roleType cannot be
        // null, because getIdentity is called on it.
        params.put("timestamp", timestamp == null ? "" : timestamp);
        return params;
    }
}
