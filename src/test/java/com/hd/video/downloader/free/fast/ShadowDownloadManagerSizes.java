package com.hd.video.downloader.free.fast;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Test helper: Robolectric's DownloadManager cursor reads the size columns with getLong only; a
 * device's reads them with getInt too, as the queue does. And a device's query, a call to the
 * downloads provider, takes a while, which the queue's polling threads lean on: without it they
 * flood the main looper.
 */
@Implements(DownloadManager.class)
public class ShadowDownloadManagerSizes extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                int value = super.getInt(column);
                return value != 0 ? value : (int) getLong(column);
            }
        };
    }
}
