/*
 * Blocking account-binding and login calls, built on OnlineService.post and meant for worker
 * threads. toModel maps a reply into a BaseModel: a null reply becomes NET_ERROR with "network
 * error"; otherwise statuscode and error come from the reply. requestTransfer can also store the
 * user from the same reply, and getVipBooks hands its reply to ServerApi.readGoods.
 */
package com.neusoft.neuchild.onlineupdate;

import java.util.List;
import com.neusoft.neuchild.data.Goods;
import android.content.Context;

import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.net.ApiUrls;

import org.json.JSONObject;

/**
 * 在线请求：京东账号绑定与登录（同步调用，需在工作线程中使用）
 */
public class OnlineRequest {
    private final Context context;

    public OnlineRequest(Context context) {
        this.context = context;
    }

    /**
     * 为用户绑定京东账号
     *
     * @param force "1" 时改绑已绑定到其他用户的京东账号
     */
    public BaseModel requestBindJd(String userId, String pin, String force) {
        // post skips null values, so a null force leaves that field out of the request.
        return toModel(new OnlineService(context).post(ApiUrls.JD_BIND, "user_id", userId, "pin", pin,
                "force", force));
    }

    /**
     * 以京东账号登录：转为其绑定的用户，未绑定时服务器为其创建用户；成功时保存为当前用户
     */
    public BaseModel requestTransfer(String name, String password, String email, int userId, String pin,
                                     int source, boolean saveUser) {
        // A userId of 0 or less becomes null and is dropped by post, so no user_id is sent at all.
        JSONObject json = new OnlineService(context).post(ApiUrls.JD_TRANSFER, "name", name, "password",
                password, "email", email, "user_id", userId > 0 ? String.valueOf(userId) : null, "pin", pin,
                "source", String.valueOf(source));
        BaseModel model = toModel(json);
        // The user is stored only when saveUser is requested and statuscode is "0"; saveUser reads
        // the user object from the same reply.
        if (saveUser && "0".equals(model.getStatuscode())) {
            new OnlineService(context).saveUser(json);
        }
        return model;
    }

    private BaseModel toModel(JSONObject json) {
        BaseModel model = new BaseModel();
        if (json == null) {
            model.setStatuscode(OnlineService.NET_ERROR);
            model.setError("network error");
        } else {
            // Status is read from "statuscode" here, not from the "code" field OnlineService
            // checks.
            model.setStatuscode(json.optString("statuscode"));
            // error stays null, not "", when the reply has no error field.
            model.setError(json.optString("error", null));
        }
        return model;
    }

    /**
     * 某分类的VIP书籍（分页），结果加入out
     *
     * @return 0 成功，其他为错误码
     */
    public int getVipBooks(int catId, int offset, int size, List<Goods> out) {
        return ServerApi.readGoods(new OnlineService(context).post(ApiUrls.VIP_BOOKS, "cat_id",
                String.valueOf(catId), "offset", String.valueOf(offset), "size", String.valueOf(size)), out);
    }
}
