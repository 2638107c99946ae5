/*
 * Adds one boolean del flag, false by default, to the inherited Serializable article fields.
 */
package cneb.app.module.entity;

/**
 * 详情页的文章，也是收藏表的一行
 */
public class DetailEntity extends ArticleEntity {
    private boolean del;

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
