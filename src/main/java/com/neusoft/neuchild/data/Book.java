/*
 * A serializable book record. It holds store data such as name, price, publisher and ages; local
 * download paths and state; series details; reading options; and data for the favourites page such
 * as score and tags. Most members are plain getters and setters. The logic is in getExtByType and
 * getFilePathByType, which use the trial file for type 12 and the full file for any other type,
 * and in getSeriesIdInt, which parses the series id. Several fields, including seriesName, cateId,
 * autoPage, supportRecord and bookTags, have getters only, and currentSize has only a setter.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class Book implements Serializable {
    /**
     * A fixed serial version, so a stream stays readable after changes only if the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String desc;

    private String imagePath;

    private String imagePathLocal;

    private String filePath;

    /**
     * Read by getFilePathByType for every type except 12.
     */
    private String filePathLocal;

    /**
     * Kept as a string, like the other size and price fields.
     */
    private String totalSize;

    private String price;

    private String ext;

    private int booshelfBook;

    private long operatetime;

    /**
     * Null until set; there is no default state.
     */
    private DownloadState downloadState;

    private String publisher;

    private String pubdate;

    private String ages;

    private int pay_status;

    private String free_tag;

    private String original_price;

    private String epubList;

    /**
     * For type 12, getExtByType takes the extension from the last dot in this string.
     */
    private String fileUrlForProbation;

    /**
     * Read by getFilePathByType for type 12.
     */
    private String probationPathLocal;

    /**
     * False until set.
     */
    private boolean haveTrailFile;

    private String fileSizeSd;

    private boolean regionalRestriction;

    /**
     * Held apart from the seriesId, seriesName and price strings, which are not read from this
     * object.
     */
    private Series series;

    /**
     * Stored as a string; getSeriesIdInt parses it.
     */
    private String seriesId;

    private String seriesName;

    private String seriesPrice;

    private String seriesOriginalPrice;

    /** 书城读物状态，下载失败时为-1 */
    private int bookstoreBook;

    private int publisherId;

    /** 分类ID */
    private int cateId;

    /** 阅读方向：1 竖屏，2 横屏，3 横竖均可 */
    private String orientation;

    /** 自动翻页：1 是 */
    private int autoPage;

    /** 录音：1 支持 */
    private int supportRecord;

    /** 已下载大小 */
    private String currentSize;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePathLocal() {
        return this.imagePathLocal;
    }

    public void setImagePathLocal(String imagePathLocal) {
        this.imagePathLocal = imagePathLocal;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePathLocal() {
        return this.filePathLocal;
    }

    public void setFilePathLocal(String filePathLocal) {
        this.filePathLocal = filePathLocal;
    }

    public String getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getBooshelfBook() {
        return this.booshelfBook;
    }

    public void setBooshelfBook(int booshelfBook) {
        this.booshelfBook = booshelfBook;
    }

    public long getOperatetime() {
        return this.operatetime;
    }

    public void setOperatetime(long operatetime) {
        this.operatetime = operatetime;
    }

    public DownloadState getDownloadState() {
        return this.downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPubdate() {
        return this.pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getAges() {
        return this.ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    public int getPay_status() {
        return this.pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public String getFree_tag() {
        return this.free_tag;
    }

    public void setFree_tag(String free_tag) {
        this.free_tag = free_tag;
    }

    public String getOriginal_price() {
        return this.original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getEpubList() {
        return this.epubList;
    }

    public void setEpubList(String epubList) {
        this.epubList = epubList;
    }

    public String getFileUrlForProbation() {
        return this.fileUrlForProbation;
    }

    public void setFileUrlForProbation(String fileUrlForProbation) {
        this.fileUrlForProbation = fileUrlForProbation;
    }

    public String getProbationPathLocal() {
        return this.probationPathLocal;
    }

    public void setProbationPathLocal(String probationPathLocal) {
        this.probationPathLocal = probationPathLocal;
    }

    public boolean isHaveTrailFile() {
        return this.haveTrailFile;
    }

    public void setHaveTrailFile(boolean haveTrailFile) {
        this.haveTrailFile = haveTrailFile;
    }

    public String getFileSizeSd() {
        return this.fileSizeSd;
    }

    public void setFileSizeSd(String fileSizeSd) {
        this.fileSizeSd = fileSizeSd;
    }

    public boolean isRegionalRestriction() {
        return this.regionalRestriction;
    }

    public void setRegionalRestriction(boolean regionalRestriction) {
        this.regionalRestriction = regionalRestriction;
    }

    public Series getSeries() {
        return this.series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    /**
     * 按下载类型取文件扩展名，12为试读文件
     */
    public String getExtByType(int type) {
        // Type 12 with a URL ending "a.zip" returns ".zip", dot included. Type 12 with a null URL
        // or one without a dot falls back to ext, as every other type does.
        if (type == 12 && fileUrlForProbation != null && fileUrlForProbation.lastIndexOf('.') >= 0) {
            return fileUrlForProbation.substring(fileUrlForProbation.lastIndexOf('.'));
        }
        return ext;
    }

    /**
     * 按下载类型取本地目录（以“/”结尾，去掉最后一个字符加扩展名即为下载包），12为试读文件
     */
    public String getFilePathByType(int type) {
        // Type 12 reads the trial path; every other type reads the full file path.
        String path = type == 12 ? probationPathLocal : filePathLocal;
        // Returned unchanged when null, when already ending in "/", or when there is no dot after
        // the last slash. "/books/12/" and "/books/12" both stay as they are.
        if (path == null || path.endsWith("/") || path.lastIndexOf('.') < path.lastIndexOf('/')) {
            return path;
        }
        // Otherwise the extension is cut off and a slash appended: "/books/12.zip" becomes
        // "/books/12/".
        return path.substring(0, path.lastIndexOf('.')) + "/";
    }

    public int getSeriesIdInt() {
        try {
            // "37" gives 37. A null, empty or non-numeric id throws NumberFormatException, which
            // is turned into -1.
            return Integer.parseInt(this.seriesId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getSeriesName() {
        return this.seriesName;
    }

    public String getSeriesPrice() {
        return this.seriesPrice;
    }

    public String getSeriesOriginalPrice() {
        return this.seriesOriginalPrice;
    }

    public int getBookstoreBook() {
        return this.bookstoreBook;
    }

    public void setBookstoreBook(int bookstoreBook) {
        this.bookstoreBook = bookstoreBook;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public int getCateId() {
        return cateId;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getAutoPage() {
        return autoPage;
    }

    public int getSupportRecord() {
        return supportRecord;
    }

    public void setCurrentSize(String currentSize) {
        this.currentSize = currentSize;
    }

    /** VIP读物：1 是 */
    private int bookVipState;

    public int getBookVipState() {
        return bookVipState;
    }

    public void setBookVipState(int bookVipState) {
        this.bookVipState = bookVipState;
    }

    // 收藏页：序号、VIP、评分、评价数、标签
    private String serial_number;

    /**
     * Starts as "0", so getScore_average returns "0" until a value is set.
     */
    private String scoreAverage = "0";

    private int raters;

    /**
     * Getter only, so it stays null unless filled from outside this type.
     */
    private java.util.List<BookTag> bookTags;

    public String getSerial_number() {
        return serial_number;
    }

    /**
     * Only 1 counts as VIP; any other value, including the default 0, is false.
     */
    public boolean isVipBook() {
        return bookVipState == 1;
    }

    public String getScore_average() {
        return scoreAverage;
    }

    public void setScore_average(String scoreAverage) {
        this.scoreAverage = scoreAverage;
    }

    public int getRaters() {
        return raters;
    }

    public void setRaters(int raters) {
        this.raters = raters;
    }

    public java.util.List<BookTag> getBookTags() {
        return bookTags;
    }
}
