package com.neusoft.neuchild.data;

import java.io.Serializable;

public class Book implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String desc;
    private String imagePath;
    private String imagePathLocal;
    private String filePath;
    private String filePathLocal;
    private String totalSize;
    private String price;
    private String ext;
    private int booshelfBook;
    private long operatetime;
    private DownloadState downloadState;
    private Series series;
    private String seriesId;
    private String seriesName;
    private String seriesPrice;
    private String seriesOriginalPrice;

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

    public Series getSeries() {
        return this.series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public int getSeriesIdInt() {
        try {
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
}
