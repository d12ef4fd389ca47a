/*
 * Mutable bean with four string fields. Each field is read and written through its own getter and
 * setter and is null until set. Nothing checks or converts the values.
 */
package com.lorrodor.nblvyou.model;

/**
 * 主页面数据: 启动地址和上传图片的参数
 */
public class MainModel {
    private String url;
    private String id;
    private String userId;
    private String phototype;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhototype() {
        return phototype;
    }

    public void setPhototype(String phototype) {
        this.phototype = phototype;
    }
}
