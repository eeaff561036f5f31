/*
 * Fills caller-supplied lists from rank responses. Entries in rank_list become RankIndex objects,
 * and entries in items become RankItem objects stamped with the requested type. Each entry is
 * turned back into JSON text and bound by Gson. After the loop the callback gets onResult(0, "");
 * when the code is non-zero it gets only the error reported by getResultCode.
 */
package com.neusoft.neuchild.net.parser;

import com.google.gson.Gson;
import com.neusoft.neuchild.data.RankIndex;
import com.neusoft.neuchild.data.RankItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 排行榜解析：榜单列表（rank_list）和榜单条目（items）
 */
public class RankParser extends BaseParser {
    /**
     * One Gson instance per parser, reused for every entry.
     */
    private final Gson gson = new Gson();

    public void parseRankIndexes(JSONObject json, List<RankIndex> indexes, ParseCallback callback) {
        if (getResultCode(json, callback) != 0) {
            return;
        }
        JSONArray array = getArray(json, "rank_list");
        // A missing array adds nothing and still reports success; entries are appended, so the
        // list keeps whatever it already held.
        for (int i = 0; array != null && i < array.length(); i++) {
            indexes.add(gson.fromJson(getArrayItem(array, i).toString(), RankIndex.class));
        }
        callback.onResult(0, "");
    }

    public void parseRankItems(JSONObject json, List<RankItem> items, int type, ParseCallback callback) {
        if (getResultCode(json, callback) != 0) {
            return;
        }
        JSONArray array = getArray(json, "items");
        for (int i = 0; array != null && i < array.length(); i++) {
            RankItem item = gson.fromJson(getArrayItem(array, i).toString(), RankItem.class);
            // The caller's type is set after Gson binding, so the argument wins over any type read
            // from the entry.
            item.setType(type);
            items.add(item);
        }
        callback.onResult(0, "");
    }
}
