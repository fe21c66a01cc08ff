package com.garrotor.capi;

/**
 * Holder for one content item's id, title, description, image URL and link. Every field starts
 * null and is set one at a time through the setters, with no checks on the values.
 */
public class ContentDetails {

    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private String link;

    /**
     * Gets the title of this ContentDetails item.
     *
     * @return title of this item
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the link of this ContentDetails item.
     *
     * @return link of this item
     */
    public String getLink() {
        return link;
    }
    /**
     * Gets the id of this ContentDetails item.
     *
     * @return id of this item
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the description of this ContentDetails item.
     *
     * @return description of this item
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the image URL of this ContentDetails item.
     *
     * @return image URL of this item
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
