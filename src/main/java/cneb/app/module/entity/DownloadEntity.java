/*
 * Adds one boolean del flag, false by default, to the inherited Serializable article fields.
 */
package cneb.app.module.entity;

/**
 * 离线下载表的一行
 */
public class DownloadEntity extends ArticleEntity {
    private boolean del;

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
