/*
 * Holds one photo's id, order, flag and location parts. Full URLs are built on demand by plain
 * concatenation of server URL, path and file name.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class PhotoInfoItem {
    /**
     * Stays "-" and false unless the setters are called.
     */
    private String photoID = "-";
    private String photoPath;
    private String photoThumbnail;
    private String photoName;
    private String photoOrder;
    private String serverURL;
    private boolean photoFlag = false;

    public String getID() {
        return photoID;
    }

    public void setID(String val) {
        photoID = val;
    }


    /**
     * No separator is added between the parts, so slashes must already be in them: "u/" + "p/" +
     * "a.jpg" gives "u/p/a.jpg". A null part prints as the text null.
     */
    public String getPhotoURL() {
        return serverURL + photoPath + photoName;
    }

    /**
     * Same join as getPhotoURL, with the thumbnail name in place of the photo name.
     */
    public String getThumbnailURL() {
        return serverURL + photoPath + photoThumbnail;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String val) {
        photoPath = val;
    }

    public String getPhotoThumbnail() {
        return photoThumbnail;
    }

    public void setPhotoThumbnail(String val) {
        photoThumbnail = val;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String val) {
        photoName = val;
    }

    public String getPhotoOrder() {
        return photoOrder;
    }

    public void setPhotoOrder(String val) {
        photoOrder = val;
    }

    public String getServerURL() {return serverURL;}

    public void setServerURL(String val) {serverURL = val;}

    public boolean getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(boolean val) {
        photoFlag = val;
    }
}
