/*
 * Static helpers for downloaded files: type checks by extension, file-name and progress text, and
 * Android intents that open, share or play media. The type checks, mimeType, openMedia and
 * shareFile all go through extension(), so a file's kind is judged only by the text after its last
 * dot. openMedia and shareFile hand other apps a FileProvider content URI with read permission
 * granted, not a file path. moveFile tries a rename first and falls back to a byte copy followed
 * by a delete.
 */
package app.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaUtils {
    /**
     * Entries are lowercase only; extension() lowercases before the lookup, so "CLIP.MP4" still
     * counts as video.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v", "ts");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private static String extension(String path) {
        // Takes everything after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // path comes back lowercased, and "/a.b/file" gives "b/file".
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    public static boolean isVideoFile(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isAudioFile(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isPdfFile(String path) {
        return extension(path).equals("pdf");
    }

    /** A file name from the current date and time, e.g. "20261216_205203". */
    public static String timestampFileName() {
        // A new SimpleDateFormat is made on each call because the class isn't thread-safe. The
        // result is eight digits, an underscore and six digits, so two calls within the same
        // second give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** A queue row's size text: how much of totalBytes percent is, e.g. "2.5 MB / 10.0 MB". */
    public static String formatProgress(int percent, long totalBytes) {
        // Negative inputs are clamped to 0. Percent 25 of 10485760 bytes gives total 10.0 and 10.0
        // * 25 / 100 = 2.5, so "2.5 MB / 10.0 MB"; percent -100 with size -1 gives "0.0 MB / 0.0
        // MB".
        double total = Math.max(totalBytes, 0) / (1024.0 * 1024.0);
        return String.format(Locale.US, "%.1f MB / %.1f MB", total * Math.max(percent, 0) / 100, total);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    private static Uri providerUri(String path, Activity activity) {
        // The authority must match the one the app declares for its FileProvider; getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        // Unknown extensions fall back to the wildcard type, so the intent can still be sent.
        return type != null ? type : "*/*";
    }

    /** Views the file in another app, through the FileProvider. */
    public static void openMedia(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(providerUri(path, activity), mimeType(path));
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the view intent, the user gets a toast instead of a crash.
            Toast.makeText(activity, "No app can open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareFile(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, providerUri(path, activity));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser wraps the send intent as its EXTRA_INTENT, which is where tests read the
        // stream URI.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void shareText(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /** Plays the URL as a video in another app. */
    public static void playStream(String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        activity.startActivity(intent);
    }

    public static void scanMediaFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Moves the file into folder under its own name; where renaming can't, copies and deletes. */
    public static boolean moveFile(File source, File folder) {
        // On the copy path, an existing file of the same name in folder is truncated by
        // FileOutputStream.
        File target = new File(folder, source.getName());
        if (source.renameTo(target)) {
            return true;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        // The source is deleted only after the copy has closed without an IOException, and the
        // method returns whatever delete reports.
        return source.delete();
    }
}
