/*
 * Bean of four strings forming two path and url pairs, the second pair prefixed s_;
 * UploadPhotoInfo holds a list of them.
 */
package cneb.app.module.entity;

/**
 * 上传后的图片地址
 */
public class ImageInfo {
    private String path;
    private String url;
    private String s_path;
    private String s_url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The accessor names keep the underscore, as getS_path and setS_path.
     */
    public String getS_path() {
        return s_path;
    }

    public void setS_path(String s_path) {
        this.s_path = s_path;
    }

    public String getS_url() {
        return s_url;
    }

    public void setS_url(String s_url) {
        this.s_url = s_url;
    }
}
