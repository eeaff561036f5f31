package com.neusoft.neuchild.xuetang.response;

import java.util.HashMap;
import java.util.Map;

/**
 * 学堂接口请求参数
 */
public class ApiBuilder {
    private static ApiBuilder instance;

    public static synchronized ApiBuilder getInstance() {
        if (instance == null) {
            instance = new ApiBuilder();
        }
        return instance;
    }

    /** 修改学号 */
    public Map<String, String> changeStudentNumParams(String studentId, String studentNum) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("student_id", studentId);
        params.put("s_number", studentNum);
        return params;
    }
}
