/*
 * Blocking HTTP client for account, coupon, reading-record, sync and store calls, meant for worker
 * threads. Nearly every call goes through post, which form-encodes name/value pairs and hands them
 * to request. request opens an HttpURLConnection, reads the body even on HTTP errors and parses it
 * as JSON, returning null on any I/O or JSON failure. Callers then read code, result or arrays
 * from the JSON. Account calls pass the reply to saveUser, which stores its user through UserDao,
 * and some store calls write tags, labels, coupons and goods through BookDao.
 */
package com.neusoft.neuchild.onlineupdate;

import java.util.Map;
import com.neusoft.neuchild.data.LimitedFree;
import com.neusoft.neuchild.data.GoodsLimitFree;
import com.neusoft.neuchild.data.Goods;
import android.content.Context;

import com.neusoft.neuchild.data.Advertisement;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.BookPackage;
import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.data.CouponGoodsInfo;
import com.neusoft.neuchild.data.CouponInfo;
import com.neusoft.neuchild.data.GoodsInfo;
import com.neusoft.neuchild.data.PublisherLogo;
import com.neusoft.neuchild.data.Recommend;
import com.neusoft.neuchild.data.StatusCodeModel;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.storage.BookDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线服务：用户、优惠券、记录上传与同步（同步调用，需在工作线程中使用）
 */
public class OnlineService {
    /** 网络错误时的结果码 */
    public static final String NET_ERROR = "3";
    /**
     * Used only by the DAO calls; getAdvertisements builds an instance with a null context, which
     * works because it never reaches a DAO.
     */
    private final Context context;

    public OnlineService(Context context) {
        this.context = context;
    }

    /**
     * 登录，成功时保存为当前用户
     *
     * @return "0" 成功，其他为错误码
     */
    public String login(String name, String password) {
        // Returns saveUser's result: the reply's code, or "0" when there is no code but a user
        // object, or NET_ERROR when the reply is null.
        return saveUser(post(ApiUrls.LOGIN, "name", name, "password", password));
    }

    /**
     * 注册，成功时保存为当前用户
     *
     * @return "0" 成功，其他为错误码
     */
    public String register(String name, String password) {
        // Same result rules as login.
        return saveUser(post(ApiUrls.REGISTER, "name", name, "password", password));
    }

    /**
     * 补全或修改用户信息
     *
     * @return "successful" 成功，否则为错误信息
     */
    public String updateUser(String userId, String name, String email, String password) {
        // post drops null values, so a null email or password leaves that field out of the
        // request.
        JSONObject json = post(ApiUrls.UPDATE_USER, "user_id", userId, "name", name, "email", email,
                "password", password);
        if (json == null) {
            return "network error";
        }
        // Only a result of "successful" stores the user; any other result text is returned as the
        // error, and "" when the reply has no result.
        if ("successful".equals(json.optString("result"))) {
            saveUser(json);
        }
        return json.optString("result");
    }

    /**
     * 绑定手机，成功时更新当前用户
     *
     * @return "0" 成功，其他为错误信息
     */
    public String bindPhone(int userId, String mobile) {
        JSONObject json = post(ApiUrls.BIND_PHONE, "user_id", String.valueOf(userId), "mobile", mobile);
        if (json == null) {
            return NET_ERROR;
        }
        // Success is judged by code, but a failure returns the result text, so the caller gets
        // "0", NET_ERROR or the server's message.
        if ("0".equals(json.optString("code"))) {
            saveUser(json);
            return "0";
        }
        return json.optString("result");
    }

    /**
     * 修改密码
     *
     * @return 服务器的结果信息
     */
    public String changePassword(int userId, String oldPassword, String newPassword, String repeatPassword) {
        JSONObject json = post(ApiUrls.CHANGE_PASSWORD, "user_id", String.valueOf(userId), "old_password",
                oldPassword, "password", newPassword, "repeat_password", repeatPassword);
        // Either "network error" or the server's result text, "" when absent.
        return json == null ? "network error" : json.optString("result");
    }

    /**
     * 领取优惠券对应的读物，成功时保存优惠券与商品信息
     */
    public CouponGoodsInfo getCouponGoods(int userId, String code, StatusCodeModel model) {
        JSONObject json = post(ApiUrls.COUPON_GOODS, "user_id", String.valueOf(userId), "code", code);
        // A null reply, or one without a goods object, is a failure: model gets "network error" or
        // the server's error text, null is returned and nothing is stored.
        if (json == null || json.optJSONObject("goods") == null) {
            model.setError(json == null ? "network error" : json.optString("error"));
            return null;
        }
        CouponGoodsInfo info = new CouponGoodsInfo();
        info.setCouponInfo(toCoupon(json.optJSONObject("coupon")));
        JSONObject g = json.optJSONObject("goods");
        GoodsInfo goods = new GoodsInfo();
        goods.setId(g.optInt("id"));
        goods.setName(g.optString("name"));
        goods.setDesc(g.optString("desc"));
        goods.setImg_original(g.optString("img_original"));
        goods.setFile(g.optString("file"));
        goods.setSize(g.optLong("size"));
        // price is read as a double and narrowed to float; a missing price gives NaN.
        goods.setPrice((float) g.optDouble("price"));
        goods.setExt(g.optString("ext"));
        info.setGoodsInfo(goods);
        // The coupon is marked claimed whatever the reply said, and coupon and goods are both
        // saved locally before returning.
        info.getCouponInfo().setClaimed(true);
        BookDao bookDao = new BookDao(context);
        bookDao.saveGoodsInfo(goods);
        bookDao.saveCoupon(info.getCouponInfo());
        return info;
    }

    /**
     * Never returns null: a failed call and an empty coupon list both give an empty list.
     */
    public List<CouponInfo> getUserCoupons(int userId) {
        List<CouponInfo> list = new ArrayList<CouponInfo>();
        JSONObject json = post(ApiUrls.USER_COUPONS, "user_id", String.valueOf(userId));
        JSONArray array = json == null ? null : json.optJSONArray("coupons");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(toCoupon(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Missing strings become "" here, unlike toStoreBook, which leaves them null; series is set
     * only when the entry has a series object.
     */
    public List<Book> getUserBooks(int userId) {
        List<Book> list = new ArrayList<Book>();
        JSONObject json = post(ApiUrls.USER_BOOKS, "user_id", String.valueOf(userId));
        JSONArray array = json == null ? null : json.optJSONArray("books");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject b = array.optJSONObject(i);
            Book book = new Book();
            book.setId(b.optInt("id"));
            book.setName(b.optString("name"));
            book.setDesc(b.optString("desc"));
            book.setImagePath(b.optString("img_original"));
            book.setFilePath(b.optString("file"));
            book.setTotalSize(b.optString("size"));
            book.setPrice(b.optString("price"));
            book.setExt(b.optString("ext"));
            JSONObject s = b.optJSONObject("series");
            if (s != null) {
                Series series = new Series();
                series.setId(s.optInt("id"));
                series.setName(s.optString("name"));
                book.setSeries(series);
            }
            list.add(book);
        }
        return list;
    }

    /**
     * @return 用户信息（含 level、points），失败时为null
     */
    public JSONObject getUserInfo(int userId) {
        JSONObject json = post(ApiUrls.USER_INFO, "user_id", String.valueOf(userId));
        // The user is stored as a side effect; a reply whose code is not "0" returns null even if
        // it carries user data.
        if (json != null && "0".equals(saveUser(json))) {
            return json.optJSONObject("user");
        }
        return null;
    }

    /**
     * price is sent through String.valueOf(float), so 3.5f goes out as "3.5"; true only for code
     * "0".
     */
    public boolean recordPurchase(int userId, int bookId, float price, int type, int source) {
        return ok(post(ApiUrls.RECORD_PURCHASE, "user_id", String.valueOf(userId), "book_id", String.valueOf(bookId),
                "price", String.valueOf(price), "type", String.valueOf(type), "source", String.valueOf(source)));
    }

    /**
     * True only when the server answers with code "0".
     */
    public boolean uploadRecord(int userId, int bookId, int lastPage, int status) {
        return ok(post(ApiUrls.READ_RECORD, "user_id", String.valueOf(userId), "book_id", String.valueOf(bookId),
                "last_page", String.valueOf(lastPage), "status", String.valueOf(status)));
    }

    /**
     * @return 服务器记录的最后阅读页，无记录时为null
     */
    public String getBookProgress(int userId, int bookId) {
        JSONObject json = post(ApiUrls.BOOK_PROGRESS, "user_id", String.valueOf(userId),
                "book_id", String.valueOf(bookId));
        // has() separates an absent value from an empty one; a numeric last_page such as 12 comes
        // back as "12".
        return json == null || !json.has("last_page") ? null : json.optString("last_page");
    }

    /**
     * 发送已拼好的请求地址
     */
    public boolean send(String url) {
        // A null body makes request use a plain GET with no output, so the url must already carry
        // its query.
        return ok(request(url, null));
    }

    /**
     * @return 同步会话标识，失败时为null
     */
    public String startSync(int userId) {
        JSONObject json = post(ApiUrls.SYNC_START, "user_id", String.valueOf(userId));
        // The null fallback gives null rather than "" when the reply has no token.
        return json == null ? null : json.optString("token", null);
    }

    public boolean stopSync(String token) {
        return ok(post(ApiUrls.SYNC_STOP, "token", token));
    }

    /**
     * 书城广告
     *
     * @return 广告列表，网络错误时为null
     */
    public static List<Advertisement> getAdvertisements() {
        // Static and context-free: it builds a throwaway instance only to reach post.
        JSONObject json = new OnlineService(null).post(ApiUrls.STORE_ADS, "position", "1"); // 书城首页的广告位
        JSONArray array = json == null ? null : json.optJSONArray("ads");
        // A reply without ads is treated like a network failure and returns null, not an empty
        // list.
        if (array == null) {
            return null;
        }
        List<Advertisement> list = new ArrayList<Advertisement>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            Advertisement ad = new Advertisement();
            ad.setId(a.optInt("id"));
            ad.setDescription(a.optString("description"));
            ad.setType_code(a.optInt("type_code"));
            ad.setTarget_id(a.optInt("target_id"));
            // img stays null rather than "" when absent.
            ad.setImagePath(a.optString("img", null));
            list.add(ad);
        }
        return list;
    }

    /**
     * Same as the three-argument form with no age, which post then leaves out of the body.
     */
    public List<Recommend> getRecommends(int count, int userId) {
        return getRecommends(count, userId, null);
    }

    /**
     * 推荐栏目，每栏最多count本读物（服务器按孩子年龄挑选：age，不传或为99时按用户资料）
     *
     * @return 推荐列表，网络错误时为null
     */
    public List<Recommend> getRecommends(int count, int userId, String age) {
        // post drops a null age from the body.
        JSONObject json = post(ApiUrls.STORE_RECOMMENDS, "limit", String.valueOf(count),
                "user_id", String.valueOf(userId), "age", age);
        JSONArray array = json == null ? null : json.optJSONArray("recommends");
        if (array == null) {
            return null;
        }
        List<Recommend> list = new ArrayList<Recommend>();
        // Recommends keep the reply's order; one without books gets an empty list, not null.
        for (int i = 0; i < array.length(); i++) {
            JSONObject r = array.optJSONObject(i);
            Recommend recommend = new Recommend();
            recommend.setId(r.optInt("id"));
            recommend.setTitle(r.optString("title"));
            List<Book> books = new ArrayList<Book>();
            JSONArray goods = r.optJSONArray("books");
            for (int n = 0; goods != null && n < goods.length(); n++) {
                books.add(toStoreBook(goods.optJSONObject(n)));
            }
            recommend.setBooks(books);
            list.add(recommend);
        }
        return list;
    }

    /**
     * 限时免费与免费读物
     *
     * @param params offset_lim/limit_lim 限时免费分页，offset_fre/limit_fre 免费分页，user_id
     */
    public LimitedFree getLimitedFree(Map<String, String> params) {
        LimitedFree result = new LimitedFree();
        JSONObject json = post(ApiUrls.STORE_FREE, "offset_lim", params.get("offset_lim"),
                "limit_lim", params.get("limit_lim"), "offset_fre", params.get("offset_fre"),
                "limit_fre", params.get("limit_fre"), "user_id", params.get("user_id"));
        // Unlike getRecommends, a reply with a non-"0" code also fails here, and both kinds of
        // failure give statuscode "-1" with the network message.
        if (!ok(json)) {
            result.setStatuscode("-1");
            result.setError("网络连接失败");
            return result;
        }
        result.setGoodsLimits(toLimitedFree(json.optJSONArray("limits")));
        result.setGoodsFrees(toLimitedFree(json.optJSONArray("frees")));
        result.setStatuscode("0");
        return result;
    }

    /**
     * A missing array gives an empty list; vip reads as 0 when absent.
     */
    private static List<GoodsLimitFree> toLimitedFree(JSONArray array) {
        List<GoodsLimitFree> list = new ArrayList<GoodsLimitFree>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject g = array.optJSONObject(i);
            GoodsLimitFree goods = new GoodsLimitFree();
            goods.setId(g.optInt("id"));
            goods.setName(g.optString("name"));
            goods.setBookVipState(g.optInt("vip"));
            list.add(goods);
        }
        return list;
    }

    /**
     * 新书（按出版日期从新到旧）一页放入goods，失败时返回false
     */
    public boolean getNewGoods(int offset, int size, int userId, List<Goods> goods) {
        JSONObject json = post(ApiUrls.STORE_NEW_BOOKS, "offset", String.valueOf(offset),
                "size", String.valueOf(size), "user_id", String.valueOf(userId));
        if (!ok(json)) {
            return false;
        }
        // Items are appended, so goods keeps earlier pages: two calls at offsets 0 and 20, each
        // with size 20, leave up to 40 entries.
        JSONArray array = json.optJSONArray("goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject g = array.optJSONObject(i);
            Goods item = new Goods();
            item.setId(g.optInt("id"));
            item.setName(g.optString("name"));
            // type defaults to "goods" when the entry has none.
            item.setType(g.optString("type", "goods"));
            item.setImage_url(g.optString("img_original", null));
            item.setDescription(g.optString("desc", null));
            item.setAges(g.optString("ages", null));
            item.setPrice(g.optString("price"));
            item.setBookVipState(g.optInt("vip"));
            goods.add(item);
        }
        return true;
    }

    /**
     * 更新内容标签到本地数据库
     */
    public boolean updateTags(int userId) {
        JSONObject json = post(ApiUrls.STORE_TAGS, "user_id", String.valueOf(userId));
        JSONArray array = json == null ? null : json.optJSONArray("tags");
        // Success depends only on the presence of a tags array; code is not read.
        if (array == null) {
            return false;
        }
        BookDao bookDao = new BookDao(context);
        for (int i = 0; i < array.length(); i++) {
            BookTag tag = new BookTag();
            tag.setId(array.optJSONObject(i).optInt("id"));
            tag.setText(array.optJSONObject(i).optString("name"));
            bookDao.insertTag(tag);
        }
        return true;
    }

    /**
     * 更新品牌及其图标到本地数据库
     */
    public boolean updatePublishers(int userId) {
        JSONObject json = post(ApiUrls.STORE_PUBLISHERS, "user_id", String.valueOf(userId));
        JSONArray array = json == null ? null : json.optJSONArray("publishers");
        if (array == null) {
            return false;
        }
        BookDao bookDao = new BookDao(context);
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            BookLabel label = new BookLabel();
            label.setId(p.optInt("id"));
            label.setName(p.optString("name"));
            bookDao.insertLabel(label);
            // Each publisher is saved twice, once as a BookLabel and once as a PublisherLogo with
            // the same id and name; the logo path stays null when absent.
            PublisherLogo logo = new PublisherLogo();
            logo.setId(label.getId());
            logo.setName(label.getName());
            logo.setCoverPath(p.optString("logo", null));
            bookDao.savePublisherLogo(logo);
        }
        return true;
    }

    /**
     * 分页加载套书，追加到packages
     *
     * @return 0 成功，其他为错误码
     */
    public int updatePackages(int offset, int userId, List<BookPackage> packages) {
        // The page size is fixed at 10, so the next page starts at offset + 10.
        JSONObject json = post(ApiUrls.STORE_PACKAGES, "offset", String.valueOf(offset),
                "size", "10", "user_id", String.valueOf(userId));
        JSONArray array = json == null ? null : json.optJSONArray("packages");
        if (array == null) {
            // 3 matches NET_ERROR's value; 0 is returned on success even for an empty page.
            return 3;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            BookPackage bookPackage = new BookPackage();
            bookPackage.setId(p.optInt("id"));
            bookPackage.setName(p.optString("name"));
            bookPackage.setPrice(p.optString("price"));
            bookPackage.setBookCount(p.optInt("book_count"));
            bookPackage.setImagePath(p.optString("img", null));
            packages.add(bookPackage);
        }
        return 0;
    }

    /**
     * 分页加载书城读物，追加到books
     *
     * @param type tag 内容标签，publisher 品牌，package 套书，recommend 推荐栏目
     * @param age  年龄筛选，"0"为全部
     * @return 0 成功，其他为错误码
     */
    public int getStoreBooks(String type, String id, String age, int offset, int size, int userId,
                             List<Book> books) {
        // post leaves out null type, id or age; entries are appended to books.
        JSONObject json = post(ApiUrls.STORE_BOOKS, "type", type, "id", id, "age", age,
                "offset", String.valueOf(offset), "size", String.valueOf(size), "user_id", String.valueOf(userId));
        JSONArray array = json == null ? null : json.optJSONArray("books");
        if (array == null) {
            return 3;
        }
        for (int i = 0; i < array.length(); i++) {
            books.add(toStoreBook(array.optJSONObject(i)));
        }
        return 0;
    }

    /**
     * Optional strings (desc, image, file, size, ages) stay null when absent, while name, price
     * and ext become "".
     */
    private static Book toStoreBook(JSONObject b) {
        Book book = new Book();
        book.setId(b.optInt("id"));
        book.setName(b.optString("name"));
        book.setDesc(b.optString("desc", null));
        book.setImagePath(b.optString("img_original", null));
        book.setFilePath(b.optString("file", null));
        book.setTotalSize(b.optString("size", null));
        book.setPrice(b.optString("price"));
        book.setExt(b.optString("ext"));
        book.setAges(b.optString("ages", null));
        return book;
    }

    private boolean ok(JSONObject json) {
        // A numeric 0 also passes, since optString turns it into "0"; a missing code reads as ""
        // and fails.
        return json != null && "0".equals(json.optString("code"));
    }

    /**
     * claimed is false when absent; co_id is kept as text.
     */
    private CouponInfo toCoupon(JSONObject c) {
        CouponInfo coupon = new CouponInfo();
        coupon.setId(c.optInt("id"));
        coupon.setCoId(c.optString("co_id"));
        coupon.setName(c.optString("name"));
        coupon.setClaimed(c.optBoolean("claimed"));
        return coupon;
    }

    /**
     * Package-private; OnlineRequest also calls it. A reply with a user object is stored whatever
     * its code. The result is the code if present, else "0" when a user was found, else NET_ERROR:
     * {"user":{...}} gives "0" and {} gives "3".
     */
    String saveUser(JSONObject json) {
        if (json == null) {
            return NET_ERROR;
        }
        JSONObject u = json.optJSONObject("user");
        if (u != null) {
            User user = new User();
            user.setUserId(u.optInt("user_id"));
            user.setName(u.optString("name"));
            user.setEmail(u.optString("email", null));
            user.setMobile(u.optString("mobile", null));
            user.setBindPhoneState(u.optInt("bind_phone"));
            // email and mobile stay null when absent.
            new UserDao(context).saveUser(user);
        }
        return json.optString("code", u != null ? "0" : NET_ERROR);
    }

    /**
     * params alternate name and value; a pair with a null value is skipped and an odd trailing
     * name is ignored, so post(url, "a", "1", "b", null, "c", "x y") sends "a=1&c=x+y".
     */
    JSONObject post(String url, String... params) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
        } catch (IOException e) {
            // Only an encoding failure from URLEncoder lands here.
            return null;
        }
        // The body is never null here, so even with no pairs the call is a POST with an empty
        // body, unlike send.
        return request(url, body.toString());
    }

    private JSONObject request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read are each limited to 10 seconds; a timeout is an IOException and
            // gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                // setDoOutput switches HttpURLConnection from GET to POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Status 400 and above reads the error stream, so a JSON error body still reaches the
            // caller; a null error stream leaves the buffer empty, and parsing "" fails into null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while (in != null && (n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            // The body is decoded as UTF-8 whatever the response charset; text that is not a JSON
            // object is caught below as null.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            if (conn != null) {
                // The connection is disconnected on every path, including failures.
                conn.disconnect();
            }
        }
    }
}
