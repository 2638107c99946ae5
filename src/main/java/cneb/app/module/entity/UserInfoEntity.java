/*
 * Bean of five strings for the user profile: name, mobile, email and two head-photo strings,
 * headPhoto and headPhotohead. BaseApplication keeps one shared instance of it in its static
 * USER_INFO field.
 */
package cneb.app.module.entity;

/**
 * 用户信息（JSON personalInfo）
 */
public class UserInfoEntity {
    private String name;
    private String mobile;
    private String email;
    private String headPhoto;
    /**
     * A field separate from headPhoto; the two are set and read independently.
     */
    private String headPhotohead;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getHeadPhotohead() {
        return headPhotohead;
    }

    public void setHeadPhotohead(String headPhotohead) {
        this.headPhotohead = headPhotohead;
    }
}
