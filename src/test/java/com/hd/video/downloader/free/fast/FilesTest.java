/*
 * Drives the files screen under Robolectric against a real folder of six files to check its
 * listing, badges, search, folder picking, row menu actions and GIF player, plus MediaUtils'
 * extension checks. setUp clears FileProvider's cached roots, grants write permission and writes
 * the files into DownloadTest.saveFolder() with distinct sizes and times. It then starts the
 * activity and keeps its RecyclerView in list. The helpers read a row's title, find the first view
 * of a type in a tree, open a row's popup menu and pick an item, and idle the main looper so that
 * posted work and layout finish before assertions.
 */
package com.hd.video.downloader.free.fast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.macao.directorypicker.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.files.MediaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /** A 1x1 GIF. */
    static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0, 33, -7, 4, 1, 0, 0, 0,
            0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
    /**
     * Index i sets each file's size (100*i zero bytes, except the GIF) and time (i minutes after a
     * base), so later names are newer. The list shows five of these six and leaves out notes.txt.
     */
    static final String[] NAMES = {"notes.txt", "paper.pdf", "funny.gif", "photo.jpg", "song.mp3", "clip.mp4"};
    /**
     * The folder the files screen starts on, holding the NAMES files.
     */
    File folder;
    /**
     * The files activity and its list, rebuilt by setUp for each test.
     */
    recyclerview screen;
    RecyclerView list;

    /** Each test has its own external storage, and FileProvider keeps the roots of the first one. */
    static void freshFileProvider() throws ReflectiveOperationException {
        // sCache is FileProvider's private static map of path roots; clearing it makes the next
        // content URI be built from this test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be opened before get(null) reads the static map.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity is built, so no URI from a previous test's roots is used.
        freshFileProvider();
        // Granted ahead of the activity build, so any permission check during setup sees it
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same folder that the first test finds on the folder button; mkdirs covers fresh
        // storage where it does not exist yet.
        folder = new File(DownloadTest.saveFolder());
        folder.mkdirs();
        for (int i = 0; i < NAMES.length; i++) {
            File file = new File(folder, NAMES[i]);
            // For example, clip.mp4 at i=5 gets 100*5 = 500 bytes, shown later as "500 B";
            // notes.txt at i=0 is empty.
            Files.write(file.toPath(), NAMES[i].endsWith(".gif") ? GIF : new byte[100 * i]);
            // Times step by 60000 ms, one minute, so a higher index is newer: newest first gives
            // clip, song, photo, funny, paper.
            file.setLastModified(1700000000000L + i * 60000L);
        }
        // setup() runs create, start and resume, so the list is filled and laid out before the
        // test begins.
        screen = Robolectric.buildActivity(recyclerview.class).setup().get();
        list = screen.findViewById(R.id.my_recycler_view);
    }

    /**
     * Reads a laid-out child, so the row number counts from the first row on screen.
     */
    String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Depth-first in child order, checking the view itself first; returns null when nothing in the
     * tree has the type. It reaches the popup's ListView and a dialog's EditText, which the tests
     * have no ids for.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a row's popup menu, by its menu button or a long press, and picks an item. */
    void choose(int row, boolean longPress, int item) {
        View card = list.getChildAt(row);
        if (longPress) {
            assertTrue("a long press is consumed, so it does not open the file too", card.performLongClick());
        } else {
            // The row's menu button opens the same popup as a long press.
            card.findViewById(R.id.menu).performClick();
        }
        // Robolectric records the latest PopupWindow shown; its content is searched for the
        // ListView that holds the menu items.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Clicks by position; the tests below use 0 to open, 1 to rename, 2 to move, 3 to share
        // and 4 to delete.
        menu.performItemClick(menu.getChildAt(item), item, item);
        // Lets the click's posted work run before the caller asserts.
        relayout();
    }

    static void relayout() {
        // Advances the main looper and its clock by 100 ms, running everything posted or delayed
        // within that time, such as RecyclerView layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theListShowsTheMediaFilesNewestFirst() {
        // Five of the six files are listed, leaving out notes.txt.
        assertEquals(5, list.getAdapter().getItemCount());
        String[] titles = {"clip", "song", "photo", "funny", "paper"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(i));
        }
        View clip = list.getChildAt(0);
        // Row 0 is clip.mp4, which shows the player badge; row 3 is funny.gif, which shows the GIF
        // badge.
        assertEquals(View.VISIBLE, clip.findViewById(R.id.iconplayer).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.iconplayergif).getVisibility());
        // Only a prefix is compared, so the check holds whatever the time part and the local time
        // zone.
        assertTrue(((TextView) clip.findViewById(R.id.lastmodifed)).getText().toString().startsWith("2023-11-1"));
        // clip.mp4 was written with 100*5 = 500 bytes.
        assertEquals("500 B", ((TextView) clip.findViewById(R.id.size)).getText().toString());
        // The folder button's text is the folder being listed.
        assertEquals(folder.getPath(), ((Button) screen.findViewById(R.id.btndir)).getText().toString());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnBadge() {
        // One holder is bound in turn to rows 0 (video), 3 (GIF) and 1 (audio); each bind must
        // clear the badge the previous row set.
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        VideoAdapter.VideoViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 3);
        // After binding funny.gif, clip's video badge must be gone.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iconplayer).getVisibility());
        adapter.bindViewHolder(row, 1);
        // After binding song.mp3, the GIF badge must be gone.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iconplayergif).getVisibility());
    }

    @Test
    public void searchNarrowsTheListByTitle() {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The search view is the action view of the toolbar's search item.
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // setQuery without submit still fires the text listener; "PHO" matches only photo, so the
        // match ignores case.
        search.setQuery("PHO", false);
        assertEquals(1, list.getAdapter().getItemCount());
        // An empty query brings back all five rows.
        search.setQuery("", false);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void theFolderButtonPicksAnotherFolderThatIsStoredAndListed() throws IOException {
        // A subfolder with a single audio file, so after the switch the list has exactly one row.
        File other = new File(folder, "other");
        other.mkdirs();
        Files.write(new File(other, "tune.mp3").toPath(), new byte[1]);
        screen.findViewById(R.id.btndir).performClick();
        // The picker activity is not run; the test hands its result straight back.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.macao.directorypicker.directoryPicker", pick.getComponent().getClassName());
        // RESULT_OK with the chosen path under c.h, the key the picker uses for its result.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(c.h, other.getPath()));
        // The choice is stored as pref_dir in app_settings, which SettingsTest reads too.
        assertEquals(other.getPath(), screen.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("pref_dir", ""));
        assertEquals(other.getPath(), ((Button) screen.findViewById(R.id.btndir)).getText().toString());
        // Idle so the reloaded list is laid out before its rows are read.
        relayout();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("tune", title(0));
    }

    @Test
    public void aTapOrPlayOpensAGifInTheGifPlayerAndOtherFilesInAnotherApp() {
        // Row 3 is funny.gif; tapping its card starts the GIF player with the file's path in the
        // "gif" extra.
        list.getChildAt(3).findViewById(R.id.card_view).performClick();
        assertEquals(new File(folder, "funny.gif").getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("gif"));
        // Item 0 on clip.mp4 opens it in another app with ACTION_VIEW, its MIME type and a content
        // URI, which is why setUp resets FileProvider.
        choose(0, false, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void renameGivesTheFileANewNameKeepingItsExtension() {
        // Row 1 is song.mp3; item 1 opens the rename dialog, a fragment tagged fragment_alert.
        choose(1, false, 1);
        AlertDialog dialog = (AlertDialog) ((RenameDialog) screen.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
        // The field holds the name without its extension, and saving adds it back: "tune" becomes
        // tune.mp3.
        assertEquals("song", name.getText().toString());
        name.setText("tune");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        relayout();
        assertTrue(new File(folder, "tune.mp3").exists() && !new File(folder, "song.mp3").exists());
        // The renamed file keeps its place at row 1.
        assertEquals("tune", title(1));
    }

    @Test
    public void renameMistakesGiveAMessageAndRenameNothing() throws IOException {
        // taken.gif makes the second attempt clash with an existing name.
        Files.write(new File(folder, "taken.gif").toPath(), GIF);
        // A blank name and a name already used must each show a toast and leave funny.gif in
        // place.
        for (String mistake : new String[]{" ", "taken"}) {
            // Row 3 is funny.gif; this time the menu opens by long press.
            choose(3, true, 1);
            AlertDialog dialog = (AlertDialog) ((RenameDialog) screen.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
            find(dialog.getWindow().getDecorView(), EditText.class).setText(mistake);
            // Cleared before each click, so the assertion sees only this attempt's toast.
            ShadowToast.reset();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            relayout();
            assertNotNull(ShadowToast.getLatestToast());
            assertTrue(new File(folder, "funny.gif").exists());
        }
    }

    @Test
    public void moveSharesAndDeleteActOnTheRowsFile() throws IOException {
        File other = new File(folder, "other");
        other.mkdirs();
        // Item 2 on clip.mp4 starts the directory picker, whose result is handed back to move the
        // file into the subfolder.
        choose(0, true, 2);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(c.h, other.getPath()));
        assertTrue(new File(other, "clip.mp4").exists() && !new File(folder, "clip.mp4").exists());
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast());
        // Four rows are left, as clip.mp4 has left the listed folder.
        assertEquals(4, list.getAdapter().getItemCount());

        // Idle so that row 0 is song.mp3 before the next menu opens.
        relayout();
        choose(0, false, 3);
        // Share starts a chooser, so the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("song.mp3", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Item 4 deletes song.mp3, now at row 0.
        choose(0, false, 4);
        assertFalse(new File(folder, "song.mp3").exists());
        assertEquals(3, list.getAdapter().getItemCount());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent carries the deleted file's file URI.
        assertEquals(Uri.fromFile(new File(folder, "song.mp3")), sent.get(sent.size() - 1).getData());
    }

    @Test
    public void theGifPlayerShowsAGifFromItsExtraOrFromAnotherApp() {
        String path = new File(folder, "funny.gif").getPath();
        // The player is started two ways: with a path in the "gif" extra, as the files screen
        // does, and with ACTION_VIEW on a file URI typed image/gif, as another app would.
        gifanimate player = Robolectric.buildActivity(gifanimate.class, new Intent().putExtra("gif", path)).setup().get();
        // The title is the file name without its extension.
        assertEquals("funny", player.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) player.findViewById(R.id.gif)).getDrawable());
        assertNotNull(player.adView);

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "image/gif");
        player = Robolectric.buildActivity(gifanimate.class, view).setup().get();
        assertEquals("funny", player.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) player.findViewById(R.id.gif)).getDrawable());
    }

    @Test
    public void mediaKindsGoByExtensionInAnyCase() {
        // Extensions match in any case: .MP4, .Mp3 and .GIF all count.
        assertTrue(MediaUtils.isVideoFile("/a/B.MP4") && MediaUtils.isAudioFile("/a/b.Mp3"));
        assertTrue(MediaUtils.isImageFile("/a/b.GIF") && MediaUtils.isPdfFile("/a/b.pdf"));
        // An .mp4 is no image, and "/a/pdf" has no extension, so neither counts.
        assertFalse(MediaUtils.isVideoFile("/a/b.txt") || MediaUtils.isImageFile("/a/b.mp4") || MediaUtils.isPdfFile("/a/pdf"));
    }
}
