/*
 * Robolectric tests that drive MainActivity and newDownloadDialog against a local TweetFolder.
 * They check what lands in the shadowed DownloadManager, on disk, and in toasts, intents and the
 * clipboard. The stream tests write playlists and segments into TweetFolder and wait on background
 * work with TweetFolder.waitFor. The queue tests set progress and status on shadow requests, then
 * read the queue screen's RecyclerView rows.
 */
package com.hd.video.downloader.free.fast;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import app.files.MediaUtils;
import app.files.TextHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    TweetFolder tweets;
    MainActivity main;
    newDownloadDialog dialog;
    DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        FilesTest.freshFileProvider();
        tweets = new TweetFolder();
        // The tests below rely on tweet 20 yielding two image slots, one video slot whose URL is
        // base + "v.mp4?tag=12", and the text "Two pictures".
        tweets.tweet(20, "Two pictures");
        // With the permission held, PermissionRequester runs each download at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // queuedIds is static and survives between tests, so it is emptied to make index 0 the
        // first download of this test.
        MainActivity.queuedIds.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void tearDown() {
        tweets.stop();
    }

    View view(int id) {
        return dialog.getView().findViewById(id);
    }

    ShadowDownloadManager.ShadowRequest request(int index) {
        // Finds the download by its current position in queuedIds; after a row is removed, the
        // same index names a different download.
        return shadowOf(shadowOf(downloads).getRequest(MainActivity.queuedIds.get(index)));
    }

    static String saveFolder() {
        // The folder the dialog saves into, as the destination assertions expect it.
        return Environment.getExternalStorageDirectory() + File.separator + "HDVideoDownloader";
    }

    @Test
    public void downloadButtonsQueueTheFilesAndTheLastOneClosesTheDialog() {
        dialog = MainTest.fetch(main, "https://twitter.com/someone/status/20");
        ((EditText) view(R.id.editimage1)).setText("cat");
        // The typed name "cat" becomes the file name with the URL's extension, saveFolder() +
        // "/cat.jpg", and the title is that file name.
        view(R.id.image1).performClick();
        assertEquals(saveFolder() + "/cat.jpg", request(0).getDestination().getPath());
        assertEquals("cat.jpg", request(0).getTitle().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request(0).getNotificationVisibility());
        assertEquals(View.GONE, view(R.id.linearimage1).getVisibility());
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());

        view(R.id.image2).performClick();
        ((EditText) view(R.id.editvideo1)).setText("");
        // An emptied name field falls back to a timestamp name of eight digits, an underscore and
        // six digits. This is request 2 because image2 was queued as request 1.
        view(R.id.video1).performClick();
        assertTrue(request(2).getDestination().getPath().matches(saveFolder() + "/\\d{8}_\\d{6}\\.mp4"));
        assertEquals(tweets.base + "v.mp4?tag=12", request(2).getUri().toString());
        // Runs pending main-thread work so the dialog's dismissal after its last slot takes effect
        // before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("download"));
    }

    @Test
    public void aPermissionAnswerReachesTheDialogThroughMainActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog = MainTest.fetch(main, "https://twitter.com/someone/status/20");
        view(R.id.image1).performClick();
        // The dialog's request goes out through MainActivity under code 123.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial queues nothing and shows the storage message; the later grant under the same
        // code runs the pending download once.
        main.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(MainActivity.queuedIds.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("storage"));
        main.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, MainActivity.queuedIds.size());
    }

    @Test
    public void aStreamSlotAppendsTheSegmentsIntoAnMp4ThatCanBeOpenedSharedAndDeleted() throws Exception {
        // Only the two segment lines should become downloads; the # tags and the blank line must
        // be skipped.
        tweets.write("v.m3u8", ("#EXTM3U\n#EXTINF:3.0,\n" + tweets.base + "s1.ts\n\n#EXTINF:3.0,\n" + tweets.base
                + "s2.ts\n#EXT-X-ENDLIST\n").getBytes());
        tweets.write("s1.ts", "AAAA".getBytes());
        tweets.write("s2.ts", "BBBB".getBytes());
        dialog = MainTest.fetch(main, tweets.base + "v.m3u8");
        view(R.id.m3u81).performClick();
        TweetFolder.waitFor(() -> MainTest.shown(dialog, R.id.finalleanerm3u81));
        File file = new File(dialog.filePath1);
        assertTrue(file.getPath().matches(saveFolder() + "/\\d{8}_\\d{6}\\.mp4"));
        // The segments are appended in playlist order: "AAAA" and then "BBBB".
        assertEquals("AAAABBBB", new String(Files.readAllBytes(file.toPath())));
        assertEquals(100, ((ProgressBar) view(R.id.progressbar1)).getProgress());

        view(R.id.openm3u81).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The saved file's .mp4 name yields the video/mp4 type.
        assertEquals("video/mp4", open.getType());
        view(R.id.sharem3u81).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps the send intent, and both intents must carry the same provider
        // URI.
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        view(R.id.deletem3u81).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, view(R.id.linearm3u81).getVisibility());
    }

    @Test
    public void stopCancelsAStreamAndRemovesItsFile() throws Exception {
        // A loopback socket that is never read from or answered, so fetching s2.ts hangs and the
        // stream stays mid-download.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        tweets.write("v.m3u8", (tweets.base + "s1.ts\nhttp://127.0.0.1:" + silent.getLocalPort() + "/s2.ts\n").getBytes());
        tweets.write("s1.ts", "AAAA".getBytes());
        dialog = MainTest.fetch(main, tweets.base + "v.m3u8");
        view(R.id.m3u81).performClick();
        File file = new File(dialog.filePath1);
        // Waits until the four bytes of s1.ts are in the file, so stop lands while s2.ts is
        // pending.
        TweetFolder.waitFor(() -> file.length() == 4);
        view(R.id.m3u8stop1).performClick();
        // Closing the silent socket ends the hanging request; the 300 ms sleep gives the worker
        // time to remove the file.
        silent.close();
        Thread.sleep(300);
        assertFalse(file.exists());
        assertEquals(View.GONE, view(R.id.linearm3u81).getVisibility());
    }

    @Test
    public void aStreamWhoseSegmentCantBeHadFails() throws Exception {
        // gone.ts is never written, so its fetch fails.
        tweets.write("v.m3u8", (tweets.base + "gone.ts\n").getBytes());
        dialog = MainTest.fetch(main, tweets.base + "v.m3u8");
        view(R.id.m3u81).performClick();
        TweetFolder.waitFor(() -> "failed download.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void watchPlaysTheVideoUrl() {
        dialog = MainTest.fetch(main, "https://twitter.com/someone/status/20");
        view(R.id.watch1).performClick();
        Intent watch = shadowOf(main).getNextStartedActivity();
        // The raw video URL, query included, is passed under the "vid" extra.
        assertEquals(tweets.base + "v.mp4?tag=12", watch.getStringExtra("vid"));
        videoPlayer player = Robolectric.buildActivity(videoPlayer.class, watch).setup().get();
        assertEquals("Video", ((Toolbar) player.findViewById(R.id.toolbar)).getTitle());
        assertEquals(watch.getStringExtra("vid"), shadowOf(player.videoView).getVideoURIString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewLoadsTheImageOrSaysThereIsNone() throws Exception {
        // A real 4x4 PNG served under .jpg names, so the viewer gets bytes it can decode.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        tweets.write("photo.jpg", png.toByteArray());
        tweets.write("thumb.jpg", png.toByteArray());
        dialog = MainTest.fetch(main, "https://twitter.com/someone/status/20");
        view(R.id.view1).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertTrue(view.getStringExtra("src").startsWith(tweets.base));
        imageview viewer = Robolectric.buildActivity(imageview.class, view).setup().get();
        TweetFolder.waitFor(() -> ((ImageView) viewer.findViewById(R.id.imagetoshow)).getDrawable() != null);

        // Started with no extras, the viewer has no src and shows its message.
        Robolectric.buildActivity(imageview.class).setup();
        assertEquals("ops. nothing to show here!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyTextPutsTheTweetTextOnTheClipboard() {
        dialog = MainTest.fetch(main, "https://twitter.com/someone/status/20");
        view(R.id.btncopytext).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Two pictures", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQueueShowsEachDownloadUntilItFinishesOrIsRemoved() throws Exception {
        dialog = MainTest.fetch(main, "https://twitter.com/someone/status/20");
        view(R.id.image1).performClick();
        view(R.id.image2).performClick();
        for (int i = 0; i < 2; i++) {
            // 10 MiB total with a quarter done: formatProgress(25, 10485760) gives "2.5 MB / 10.0
            // MB", and the bar shows 25.
            request(i).setTotalSize(10 * 1024 * 1024);
            request(i).setBytesSoFar(10 * 1024 * 1024 / 4);
            request(i).setStatus(DownloadManager.STATUS_RUNNING);
        }
        queue screen = Robolectric.buildActivity(queue.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_recycler_queue);
        TweetFolder.waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.megabyte)).getText().length() > 0);
        View row = list.getChildAt(0);
        assertEquals(request(0).getTitle().toString().substring(0, 19), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2.5 MB / 10.0 MB", ((TextView) row.findViewById(R.id.megabyte)).getText().toString());
        assertEquals("25%", ((TextView) row.findViewById(R.id.percentage)).getText().toString());
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());

        long second = MainActivity.queuedIds.get(1);
        // A finished download drops out of both the adapter and queuedIds, leaving only the
        // second.
        request(0).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TweetFolder.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(Arrays.asList(second), MainActivity.queuedIds);
        // The remove button empties the list and also removes the request from DownloadManager.
        list.getChildAt(0).findViewById(R.id.remover).performClick();
        assertTrue(MainActivity.queuedIds.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(shadowOf(downloads).getRequest(second));
    }

    /** Queues the tweet's three files, running, and opens the queue screen. */
    ActivityController<queue> queueOfThree() throws Exception {
        dialog = MainTest.fetch(main, "https://twitter.com/someone/status/20");
        for (int slot : new int[]{R.id.image1, R.id.image2, R.id.video1}) {
            view(slot).performClick();
        }
        for (int i = 0; i < 3; i++) {
            // Each request is set running with a size, so the queue screen keeps a row and a
            // tracker thread for each.
            request(i).setTotalSize(1024);
            request(i).setStatus(DownloadManager.STATUS_RUNNING);
        }
        return Robolectric.buildActivity(queue.class).setup();
    }

    @Test
    public void aRowRemovedBeforeAnotherFinishesTakesOnlyItsOwnDownload() throws Exception {
        RecyclerView list = queueOfThree().get().findViewById(R.id.my_recycler_queue);
        long third = MainActivity.queuedIds.get(2);
        TweetFolder.waitFor(() -> list.getChildCount() == 3);
        // After this removal queuedIds shifts, so request(0) below marks what was the second
        // download finished, not the removed one.
        list.getChildAt(0).findViewById(R.id.remover).performClick();
        request(0).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TweetFolder.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The pause and relayout let any late update land, showing that the finished download
        // removed only itself and the third stays.
        Thread.sleep(200);
        FilesTest.relayout();
        assertEquals(Arrays.asList(third), MainActivity.queuedIds);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    static long trackers() {
        // Counts live threads whose stack mentions DownloadQueueAdapter; the queue screen for
        // three downloads is expected to add at least three.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.toString(stack).contains(DownloadQueueAdapter.class.getName())).count();
    }

    @Test
    public void closingTheQueueStopsTrackingItsDownloads() throws Exception {
        long before = trackers();
        ActivityController<queue> screen = queueOfThree();
        TweetFolder.waitFor(() -> trackers() >= before + 3);
        // Destroying the screen must end those threads, bringing the count back to where it
        // started.
        screen.pause().stop().destroy();
        TweetFolder.waitFor(() -> trackers() <= before);
    }

    @Test
    public void textHelperRules() {
        // Query strings and fragments are stripped before the extension is taken, and only the
        // last path segment counts, so the dotted folder "a.b" yields "".
        assertEquals(".mp4", TextHelper.getExtension("https://video.twimg.com/vid/720x1280/a.mp4?tag=12"));
        assertEquals(".jpg", TextHelper.getExtension("https://pbs.twimg.com/media/B.jpg"));
        assertEquals(".m3u8", TextHelper.getExtension("https://h.example/a.b/pl.m3u8#t=1"));
        assertEquals("", TextHelper.getExtension("https://h.example/a.b/file"));
        // Tag lines, blank lines and whitespace-only lines are dropped, while relative and
        // absolute URIs are kept as written.
        assertEquals(Arrays.asList("/a/1.ts", "https://h/2.ts"),
                TextHelper.parseM3u8Segments("#EXTM3U\n#EXTINF:3,\n/a/1.ts\n\n  \n#EXTINF:3,\nhttps://h/2.ts\n"));
        assertEquals("https://video.twimg.com", TextHelper.buildBaseUrl("https", "video.twimg.com"));
        assertEquals("2.5 MB / 10.0 MB", MediaUtils.formatProgress(25, 10 * 1024 * 1024));
        // A negative percent and a negative size are both clamped to zero.
        assertEquals("0.0 MB / 0.0 MB", MediaUtils.formatProgress(-100, -1));
    }
}
