/*
 * Holds one feed item's key, title, summary, link, thumbnail and read flag, and read is the only
 * field a setter can change after construction. Being Serializable, all five strings and the
 * boolean go through default Java serialization.
 */
package app.chat;

import java.io.Serializable;

public class FeedEntry implements Serializable{
    String thumbnail;
    String title;
    String summary;
    String key;
    String link;
    boolean read = false;

    public String getLink() {
        return link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getKey() {
        return key;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Parameters come in the order key, title, summary, link, read, thumbnail, which differs from
     * the field order, so callers must match it by position.
     */
    public FeedEntry(String key, String title, String summary, String link, boolean read, String thumbnail){
        this.title = title;
        this.key = key;
        this.summary = summary;
        this.link = link;
        this.read = read;
        this.thumbnail = thumbnail;
    }

}
