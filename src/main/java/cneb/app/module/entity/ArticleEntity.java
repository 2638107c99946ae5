/*
 * Plain bean holding the text fields and big-image flag that the article subclasses share; every
 * field stays null or false until set. Being Serializable, it and its subclasses can travel in
 * Intent extras or Bundles.
 */
package cneb.app.module.entity;

import java.io.Serializable;

/**
 * 文章（首页、新闻、预警、科普列表项，详情、收藏、下载、历史）的共同字段
 */
public class ArticleEntity implements Serializable {
    /**
     * With no serialVersionUID declared, the serialized form's id is computed from the class
     * shape, so adding or removing fields changes it.
     */
    private String id;
    private String title;
    private String brief;
    /**
     * The publish date is kept as the raw string, never parsed here.
     */
    private String publishdate;
    private String imgUrl;
    private String url;
    private String type;
    private boolean bigImg;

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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isBigImg() {
        return bigImg;
    }

    public void setBigImg(boolean bigImg) {
        this.bigImg = bigImg;
    }
}
