/*
 * Blocking facade over OnlineService and ServerApi for store data, meant for worker threads.
 * requestBookUpdate merges the server's copy of a book with the local record, so local download
 * and shelf state survive; checkUpdate runs that for every stored book. Most other methods call
 * OnlineService and turn the outcome into a BaseModel whose statuscode is "0" on success.
 */
package com.neusoft.neuchild.onlineupdate;

import com.neusoft.neuchild.data.LimitedFree;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.BookLabel;
import android.content.Context;

import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Recommend;
import com.neusoft.neuchild.storage.BookDao;

import java.util.List;
import java.util.Map;
import com.neusoft.neuchild.fragment.notice.Affiche;
import com.neusoft.neuchild.net.ApiUrls;
import org.json.JSONObject;

/**
 * 书城数据更新（阻塞调用，在工作线程中执行）
 */
public class OnlineBookUpdater {
    /**
     * A single OnlineService bound to the same context serves every call.
     */
    private final OnlineService service;

    private final Context context;

    public OnlineBookUpdater(Context context) {
        this.context = context;
        service = new OnlineService(context);
    }

    /**
     * 从服务器更新本地读物信息，保留本地文件信息
     */
    public void requestBookUpdate(int bookId, int userId) {
        Book book = new ServerApi(context).getBookDetail(bookId, userId);
        BookDao bookDao = new BookDao(context);
        Book local = bookDao.getBook(bookId);
        // Both copies must exist: a book that is not stored locally, or not returned by the
        // server, is left untouched.
        if (book == null || local == null) {
            return;
        }
        // Fields that only the device knows (local file, image and probation paths, shelf flag,
        // operate time, download state) are carried over so that the saved record keeps them.
        book.setFilePathLocal(local.getFilePathLocal());
        book.setImagePathLocal(local.getImagePathLocal());
        book.setProbationPathLocal(local.getProbationPathLocal());
        book.setBooshelfBook(local.getBooshelfBook());
        book.setOperatetime(local.getOperatetime());
        book.setDownloadState(local.getDownloadState());
        bookDao.saveBook(book);
    }

    /**
     * 取推荐栏目放入recommends
     *
     * @param params key_param_limit 每栏读物数，user 用户id，age 孩子的年龄
     */
    public BaseModel update(List<Recommend> recommends, Map<String, String> params) {
        BaseModel result = new BaseModel();
        // Missing or non-numeric values fall back to a limit of 7 and user 0.
        int limit = parseInt(params.get("key_param_limit"), 7);
        int userId = parseInt(params.get("user"), 0);
        List<Recommend> list = service.getRecommends(limit, userId, params.get("age"));
        // A null list means the network call or JSON parse failed; recommends is then left
        // unchanged.
        if (list == null) {
            result.setStatuscode("-1");
            result.setError("网络连接失败");
        } else {
            recommends.addAll(list);
            result.setStatuscode("0");
        }
        return result;
    }

    /**
     * 限时免费与免费读物
     */
    public LimitedFree getLimitedFree(Map<String, String> params) {
        return service.getLimitedFree(params);
    }

    /**
     * 查询书城读物一页放入goods（新书页：按出版日期）
     *
     * @param offset 起始位置
     * @param limit  每页数量
     */
    public BaseModel queryGoods(Map<String, String> params, BookLabel label, boolean loggedIn, String sortField,
                                String tagId, String filterValue, int offset, int limit, int userId, int queryType,
                                boolean series, Object extra, List<Goods> goods, String goodsType) {
        BaseModel result = new BaseModel();
        // Success appends one page to goods; any failure, whether network or a non-"0" server
        // code, reports -1 with the network message.
        if (service.getNewGoods(offset, limit, userId, goods)) {
            result.setStatuscode("0");
        } else {
            result.setStatuscode("-1");
            result.setError("网络连接失败");
        }
        return result;
    }

    /**
     * Any exception, including a null text, yields the default: "12" gives 12, while "abc" or null
     * gives defaultValue.
     */
    private static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 检查书架上读物的更新
     */
    public void checkUpdate(int userId) {
        // One blocking request per stored book, run one after another.
        for (Book book : new BookDao(context).queryAll()) {
            requestBookUpdate(book.getId(), userId);
        }
    }

    /**
     * 取用户的公告，有公告时statuscode为"0"并填入request
     */
    public BaseModel requestAffiche(String userId, Affiche.AfficheRequest request) {
        BaseModel result = new BaseModel();
        // A null reply (network or JSON failure) gives NET_ERROR. Otherwise statuscode is the
        // server's code as text, "" when absent, and request is filled only when an affiche object
        // is present.
        JSONObject json = service.post(ApiUrls.USER_AFFICHE, "user_id", userId);
        if (json == null) {
            result.setStatuscode(OnlineService.NET_ERROR);
            return result;
        }
        result.setStatuscode(json.optString("code"));
        JSONObject affiche = json.optJSONObject("affiche");
        if (affiche != null) {
            request.setTitle(affiche.optString("title"));
            request.setContent(affiche.optString("content"));
        }
        return result;
    }
}
