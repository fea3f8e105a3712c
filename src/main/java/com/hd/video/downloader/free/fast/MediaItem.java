/*
 * Holds one listed file's path, display title and modification value, all set once by the
 * constructor and only read through getters afterwards.
 */
package com.hd.video.downloader.free.fast;

public class MediaItem {
    private String path;
    private String title;
    private Long modified;

    MediaItem(String path, String title, Long modified) {
        this.path = path;
        this.title = title;
        this.modified = modified;
    }

    public String getPath() {
        return this.path;
    }

    public Long getModified() {
        return this.modified;
    }

    public String getTitle() {
        return this.title;
    }
}
