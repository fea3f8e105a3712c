package app.files;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class DownloadHelper {

    /**
     * Queues url in Android's DownloadManager to the file destinationPath, titled with the file's
     * name, with a notification only when notify is true. Returns DownloadManager's id.
     */
    public static long startDownload(Context context, String url, String destinationPath, boolean notify) {
        File destination = new File(destinationPath);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(destination.getName());
        request.setDestinationUri(Uri.fromFile(destination));
        request.setNotificationVisibility(notify
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
