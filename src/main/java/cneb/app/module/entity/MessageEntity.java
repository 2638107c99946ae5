/*
 * Bean of four strings, title, city, content and time, for one help message; nothing is parsed or
 * validated.
 */
package cneb.app.module.entity;

/**
 * 我的求助信息（JSON publishInfo）
 */
public class MessageEntity {
    private String title;
    private String city;
    private String content;
    /**
     * time stays text, so sorting on it is lexical unless the caller parses it first.
     */
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
