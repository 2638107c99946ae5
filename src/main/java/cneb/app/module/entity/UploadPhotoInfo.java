/*
 * Wraps the list of ImageInfo from an avatar upload; images is null until setImages runs.
 */
package cneb.app.module.entity;

import java.util.List;

/**
 * 上传头像的返回结果
 */
public class UploadPhotoInfo {
    private List<ImageInfo> images;

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }
}
