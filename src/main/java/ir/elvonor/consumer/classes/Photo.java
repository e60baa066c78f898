/*
 * Holds one banner's four parsed parts. The constructor takes them and the getters return them
 * unchanged; there are no setters, and no parsing or type checks happen here.
 */
package ir.elvonor.consumer.classes;

/**
 * One home-screen banner, parsed from an entry "photo|typeId|photoId|url" of the Banners string.
 * typeId 1 opens the menu item photoId, 2 the service group photoId, 3 the web address url.
 */
public class Photo {
    /**
     * The image reference, taken from the first part of the entry.
     */
    private String photo;
    private int typeId;
    private int photoId;
    private String url;

    public Photo(String photo, int typeId, int photoId, String url) {
        this.photo = photo;
        this.typeId = typeId;
        this.photoId = photoId;
        this.url = url;
    }

    public String getPhoto() {
        return photo;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getPhotoId() {
        return photoId;
    }

    public String getUrl() {
        return url;
    }
}
