package com.neusoft.neuchild.net;

import android.content.Context;

import com.neusoft.neuchild.data.RankIndex;
import com.neusoft.neuchild.data.RankItem;
import com.neusoft.neuchild.net.manager.RequestManager;
import com.neusoft.neuchild.net.parser.BaseParser;
import com.neusoft.neuchild.net.parser.RankParser;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public class RankRequest extends NetRequest {

    private RankParser rankParser;
    private Context context;

    public RankRequest(Context context, Object requestTag) {
        super(requestTag);
        this.context = context;
        rankParser = new RankParser();
        this.requestTag = requestTag;
    }

    public synchronized void loadRankIndexes(final List<RankIndex> indexes, final RankCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.RANK_INDEX_URL, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        rankParser.parseRankIndexes(response, indexes, new ResultListener(callback));
                    }
                }, new VolleyErrorListener(callback));
        RequestManager.addRequest(request, requestTag);
    }

    public synchronized void loadRankItems(final List<RankItem> items, int userId, final String rankId, final int type, int limit, int offset, final RankCallback callback) {
        String url = String.format(ApiUrls.RANK_ITEMS_URL + "/rank_id/%s/type/%s"
                + "/limit/%s/offset/%s"
                + "/" + ParamKeys.USER_ID + "/%s"
                , rankId, type, limit, offset, userId);

        JsonObjectRequest request = new JsonObjectRequest(0, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        rankParser.parseRankItems(response, items, type, new BaseParser.ParseCallback() {
                            @Override
                            public void onResult(int error, String msg) {
                                if (null != callback)
                                    callback.onResult(error, error == 0? rankId : msg);
                            }
                        });
                    }
                }, new VolleyErrorListener(callback));
        RequestManager.addRequest(request, requestTag);
    }

    public interface RankCallback {
        void onResult(int error, String msg);
    }
}
