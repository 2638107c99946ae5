/*
 * Bean of four strings for one comment: creator, creatime, content and photo, each null until set.
 */
package cneb.app.module.entity;

/**
 * 评论（JSON docs）
 */
public class PinglunEntity {
    private String creator;
    /**
     * The property is spelled creatime, and getCreatime and setCreatime carry that same spelling.
     */
    private String creatime;
    private String content;
    private String photo;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatime() {
        return creatime;
    }

    public void setCreatime(String creatime) {
        this.creatime = creatime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
