/*
 * Holds one news item. Serializable lets it be put into an Intent extra or a Bundle and read back
 * on another screen.
 */
package com.pelsaro.and.liuliu.bean;

import java.io.Serializable;

/**
 * 资讯列表的一条新闻（imgs：缩略图地址）
 */
public class NewsInfo implements Serializable {
    private String id;
    private String title;
    private String author;
    private String imgs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
