/*
 * Serializable bean for one voice-help entry, either text or a recording according to isText, with
 * further flags isYushe and isSelect. The boolean setters are named setIsText, setIsYushe and
 * setIsSelect, while the getters drop the prefix, as isText().
 */
package cneb.app.module.entity;

import java.io.Serializable;

/**
 * 语音求助的文字或录音
 */
public class YuyinEntity implements Serializable {
    private String id;
    private String title;
    private String path;
    /**
     * length is kept as a string, not a number, so any arithmetic on it needs parsing first.
     */
    private String length;
    private boolean isText;
    private boolean isYushe;
    private boolean isSelect;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public boolean isText() {
        return isText;
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public boolean isYushe() {
        return isYushe;
    }

    public void setIsYushe(boolean isYushe) {
        this.isYushe = isYushe;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
