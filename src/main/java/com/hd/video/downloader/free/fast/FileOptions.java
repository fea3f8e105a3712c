package com.hd.video.downloader.free.fast;

public class FileOptions {

    /** Told when a file action, such as a rename, changed the files shown. */
    public interface Listener {
        void onFilesChanged();
    }
}
