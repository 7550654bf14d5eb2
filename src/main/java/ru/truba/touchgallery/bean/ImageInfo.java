/*
 * Holds one gallery image's id, name, type, URL, modification time and applied rotation. It is
 * Serializable so a list of these records can be passed in Intent extras. equals and hashCode both
 * rest only on mUrl, so records with the same URL match whatever their other fields hold.
 */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long imageId;
    public String mName; //图片名称
    private String dateModify; //最后修改时间
    public String mContentType; //图片类型
    public String mUrl; //图片地址
    private int rotateDegree; //当前图片已经旋转过的角度

    public ImageInfo() {
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    /**
     * The path accessors read and write the public mUrl field, so path and URL are one value.
     */
    public String getImagePath() {
        return mUrl;
    }

    public void setImagePath(String imagePath) {
        this.mUrl = imagePath;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotatedegree) {
        this.rotateDegree = rotatedegree;
    }

    public String getDateModify() {
        return dateModify;
    }

    public void setDateModify(String dataModify) {
        this.dateModify = dataModify;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ImageInfo){
            ImageInfo imageInfo = (ImageInfo) o;
            String path = imageInfo.getImagePath();
            // If either URL is null the result is false, so a record without a URL never equals
            // another record.
            if(path != null && mUrl != null && path.equals(mUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null URL hashes to 0, which keeps hashCode in line with equals, since both use only
        // mUrl.
        return mUrl != null ? mUrl.hashCode() : 0;
    }
}
