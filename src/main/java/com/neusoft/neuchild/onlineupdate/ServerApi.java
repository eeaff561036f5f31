/*
 * Wraps the bookstore server's endpoints as blocking calls. Each method posts string key/value
 * pairs through one shared OnlineService and maps the JSON reply onto app data objects.
 * Single-item lookups return null when the reply or its expected object is absent. List lookups
 * return either a list or a numeric code. The three goods searches all pass their replies to
 * readGoods, which appends to a caller-supplied list. Missing JSON fields fall back to org.json
 * defaults: 0, false, an empty string, or an explicit null.
 */
package com.neusoft.neuchild.onlineupdate;

import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.BookLabel;
import android.content.Context;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookGallery;
import com.neusoft.neuchild.data.CommentModel;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.net.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 读物详情、预览图与评论的服务器接口（同步调用，需在工作线程中使用）
 */
public class ServerApi {
    /**
     * Created once from the constructor's context and used by every request this class makes.
     */
    private final OnlineService service;

    public ServerApi(Context context) {
        service = new OnlineService(context);
    }

    /**
     * @return 读物详情（含该用户的购买状态），不存在或网络错误时为null
     */
    public Book getBookDetail(int bookId, int userId) {
        // post takes alternating key and value arguments, so every id is first turned into its
        // decimal string.
        JSONObject json = service.post(ApiUrls.BOOK_DETAIL, "book_id", String.valueOf(bookId),
                "user_id", String.valueOf(userId));
        // A null reply from a failed request and a reply without a "book" object give the same
        // null, so callers cannot tell them apart.
        JSONObject b = json == null ? null : json.optJSONObject("book");
        if (b == null) {
            return null;
        }
        Book book = new Book();
        book.setId(b.optInt("id"));
        book.setName(b.optString("name"));
        // The two-argument optString returns null when the key is absent, so these fields stay
        // null for callers to test. Name, price and ext use the one-argument form and become empty
        // strings instead.
        book.setDesc(b.optString("desc", null));
        book.setImagePath(b.optString("img_original", null));
        book.setFilePath(b.optString("file", null));
        // The single "size" value fills both setTotalSize and setFileSizeSd.
        book.setTotalSize(b.optString("size", null));
        book.setFileSizeSd(b.optString("size", null));
        book.setPrice(b.optString("price"));
        book.setExt(b.optString("ext"));
        book.setPublisher(b.optString("publisher", null));
        book.setPubdate(b.optString("pubdate", null));
        book.setAges(b.optString("ages", null));
        // optInt gives 0 when "pay_status" is missing, so an absent status reads the same as 0.
        book.setPay_status(b.optInt("pay_status"));
        book.setFree_tag(b.optString("free_tag", null));
        book.setOriginal_price(b.optString("original_price", null));
        book.setEpubList(b.optString("epub_list", null));
        book.setFileUrlForProbation(b.optString("probation_file", null));
        // The trial flag comes from the key's presence alone, so a "probation_file" key with any
        // value sets it.
        book.setHaveTrailFile(b.has("probation_file"));
        book.setRegionalRestriction(b.optBoolean("regional_restriction"));
        // Only the series summary (id, name and two prices) is copied. A book whose reply has no
        // "series" object is left without a series.
        JSONObject s = b.optJSONObject("series");
        if (s != null) {
            Series series = new Series();
            series.setId(s.optInt("id"));
            series.setName(s.optString("name"));
            series.setPrice(s.optString("price", null));
            series.setOriginalPrice(s.optString("original_price", null));
            book.setSeries(series);
        }
        return book;
    }

    /**
     * @return 系列详情及其中的读物，不存在或网络错误时为null
     */
    public SeriesDetail getSeriesDetail(int seriesId) {
        JSONObject json = service.post(ApiUrls.SERIES_DETAIL, "series_id", String.valueOf(seriesId));
        // As in getBookDetail, a failed request and a missing "series" object both yield null.
        JSONObject s = json == null ? null : json.optJSONObject("series");
        if (s == null) {
            return null;
        }
        SeriesDetail series = new SeriesDetail();
        series.setId(s.optInt("id"));
        series.setName(s.optString("name"));
        series.setPrice(s.optString("price", null));
        series.setOriginalPrice(s.optString("original_price", null));
        ArrayList<Book> books = new ArrayList<Book>();
        JSONArray array = s.optJSONArray("books");
        // The null test sits in the loop condition, so a missing "books" array gives an empty list
        // instead of an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject b = array.optJSONObject(i);
            Book book = new Book();
            // Each listed book gets only id, name, price and cover URL; its other fields keep
            // their Book defaults.
            book.setId(b.optInt("id"));
            book.setName(b.optString("name"));
            book.setPrice(b.optString("price"));
            book.setImagePath(b.optString("img_original", null));
            books.add(book);
        }
        series.setmSeriesBooks(books);
        return series;
    }

    /**
     * 购买读物：支付完成时服务器记为已购
     *
     * @return 已支付并购买成功
     */
    public boolean buyBook(int userId, int bookId) {
        JSONObject json = service.post(ApiUrls.BUY_GOODS, "user_id", String.valueOf(userId),
                "goods_id", String.valueOf(bookId));
        // Only pay_status 1 counts as bought. For example, {"pay_status":2} returns false, and so
        // do a missing field (read as 0) and a null reply.
        return json != null && json.optInt("pay_status") == 1;
    }

    public List<BookGallery> getGalleries(int bookId) {
        // Never returns null: a failed request and a book with no galleries both give an empty
        // list. The bookId argument, not a reply field, is set on each gallery.
        List<BookGallery> list = new ArrayList<BookGallery>();
        JSONObject json = service.post(ApiUrls.BOOK_GALLERIES, "book_id", String.valueOf(bookId));
        JSONArray array = json == null ? null : json.optJSONArray("galleries");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject g = array.optJSONObject(i);
            BookGallery gallery = new BookGallery();
            gallery.setId(g.optInt("id"));
            gallery.setBookId(bookId);
            gallery.setOriginal_urlPath(g.optString("url"));
            list.add(gallery);
        }
        return list;
    }

    /**
     * @return 评论列表（新的在前），网络错误时为null
     */
    public List<CommentModel> getComments(int bookId) {
        JSONObject json = service.post(ApiUrls.COMMENT_LIST, "book_id", String.valueOf(bookId));
        // A failed request returns null here, unlike getGalleries, while a reply with no comments
        // returns an empty list. This lets callers tell the two apart.
        if (json == null) {
            return null;
        }
        List<CommentModel> list = new ArrayList<CommentModel>();
        JSONArray array = json.optJSONArray("comments");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            CommentModel comment = new CommentModel();
            comment.setId(c.optInt("id"));
            comment.setUserName(c.optString("user_name"));
            comment.setContent(c.optString("content"));
            // The rating is read as a double and narrowed to float, so 4.5 becomes 4.5f. A missing
            // rating becomes 0.
            comment.setRating((float) c.optDouble("rating", 0));
            comment.setTime(c.optString("time"));
            list.add(comment);
        }
        return list;
    }

    /**
     * 发表评论
     *
     * @return "0" 成功，其他为错误码
     */
    public String sendComment(int userId, int bookId, String content, int rating) {
        JSONObject json = service.post(ApiUrls.COMMENT_ADD, "user_id", String.valueOf(userId),
                "book_id", String.valueOf(bookId), "content", content, "rating", String.valueOf(rating));
        // A null reply and a reply lacking "code" both map to OnlineService.NET_ERROR, so callers
        // see one value for either case.
        return json == null ? OnlineService.NET_ERROR : json.optString("code", OnlineService.NET_ERROR);
    }

    /**
     * 按关键字搜索读物（书名或简介含关键字），结果加入out
     *
     * @param offset 起始位置
     * @param size   每页个数
     * @return 0 成功，其他为错误码
     */
    public int searchGoods(BookLabel label, boolean isAll, String status, String sort, String filter, int offset,
                           int size, int userId, int firstPage, boolean isLabel, String keyword, List<Goods> out,
                           Object extra) {
        // The request carries keyword, offset, size and userId. readGoods appends the parsed goods
        // to out and returns the reply's code.
        return readGoods(service.post(ApiUrls.SEARCH_GOODS, "keyword", keyword, "offset", String.valueOf(offset),
                "size", String.valueOf(size), "user_id", String.valueOf(userId)), out);
    }

    /**
     * 热门搜索标签
     *
     * @return 0 成功，其他为错误码
     */
    public int getTags(List<String> out) {
        // The hot-tag request posts no parameters.
        JSONObject json = service.post(ApiUrls.SEARCH_HOT_TAGS);
        if (json == null) {
            // OnlineService.NET_ERROR is parsed as an int here, so it must hold a decimal number.
            return Integer.parseInt(OnlineService.NET_ERROR);
        }
        JSONArray array = json.optJSONArray("tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Tags are appended after whatever out already holds; out is not cleared first.
            out.add(array.optString(i));
        }
        // A reply without "code" yields -1. A code that is not numeric throws
        // NumberFormatException.
        return Integer.parseInt(json.optString("code", "-1"));
    }

    /**
     * 按年龄段、标签与版权方筛选读物（同时满足）
     *
     * @param publisher -1 为全部
     */
    public int filterGoods(int agesFrom, int agesTo, List<Integer> tags, int publisher, int offset, int size,
                           List<Goods> out) {
        // Tag ids are joined with commas and no trailing separator, so [3, 7, 12] becomes
        // "3,7,12". A null or empty list sends an empty string.
        StringBuilder tagIds = new StringBuilder();
        for (int i = 0; tags != null && i < tags.size(); i++) {
            tagIds.append(i == 0 ? "" : ",").append(tags.get(i));
        }
        return readGoods(service.post(ApiUrls.SEARCH_FILTER, "ages_from", String.valueOf(agesFrom), "ages_to",
                String.valueOf(agesTo), "tags", tagIds.toString(), "publisher", String.valueOf(publisher),
                "offset", String.valueOf(offset), "size", String.valueOf(size)), out);
    }

    /**
     * 组合筛选（年级与标签组："gid|tid,tid gid|tid"）
     */
    public int searchGroupGoods(String params, int offset, int size, List<Goods> out) {
        // params is sent unchanged, so the caller must already format it as the group string.
        return readGoods(service.post(ApiUrls.SEARCH_GROUP_GOODS, "params", params, "offset",
                String.valueOf(offset), "size", String.valueOf(size)), out);
    }

    /**
     * 解析读物列表
     *
     * @return 0 成功，其他为错误码
     */
    static int readGoods(JSONObject json, List<Goods> out) {
        // Shared by the three goods searches. It is static and package-visible, so it needs only
        // the reply, not a service instance.
        if (json == null) {
            return Integer.parseInt(OnlineService.NET_ERROR);
        }
        JSONArray array = json.optJSONArray("goods");
        // Goods are appended to out in reply order. Missing numeric fields read as 0, so an entry
        // without "series_id" gets seriesId 0.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject g = array.optJSONObject(i);
            Goods goods = new Goods();
            goods.setId(g.optInt("id"));
            goods.setName(g.optString("name"));
            goods.setType(g.optString("type"));
            goods.setPrice(g.optString("price"));
            goods.setImagePath(g.optString("img_original", null));
            goods.setAges(g.optString("ages", null));
            goods.setPublisherId(g.optInt("publisher_id"));
            goods.setSeriesId(g.optInt("series_id"));
            goods.setBookVipState(g.optInt("vip"));
            goods.setIs_bundle(g.optInt("is_bundle"));
            out.add(goods);
        }
        // The code is parsed after the loop, so goods are appended even when the server reports a
        // nonzero code.
        return Integer.parseInt(json.optString("code", "-1"));
    }
}
