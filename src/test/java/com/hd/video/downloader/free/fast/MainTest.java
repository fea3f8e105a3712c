/*
 * Checks the main screen under Robolectric against a local server of tweet files. setUp writes
 * tweet 20, with one photo and one video, before starting MainActivity, and tearDown stops the
 * server. fetch types a link and presses fetch as a user does, then returns the download dialog if
 * one opened, and shown tells whether part of a dialog is visible. The tests cover the dialog's
 * media slots and text, a playlist link, bad links, status-id parsing and the menu.
 */
package com.hd.video.downloader.free.fast;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Serves tweet JSON from a temporary folder and points twitter4j at it, so it must exist
     * before the activity fetches.
     */
    TweetFolder tweets;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        tweets = new TweetFolder();
        tweets.tweet(20, "Two pictures");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        tweets.stop();
    }

    /** Types the link and presses the fetch button, as a user does; returns the dialog if one opened. */
    static newDownloadDialog fetch(MainActivity main, String link) {
        ((EditText) main.findViewById(R.id.link)).setText(link);
        main.findViewById(R.id.fetch).performClick();
        // Runs pending fragment transactions so the dialog, if shown, can be found by its tag
        // right after the click.
        main.getSupportFragmentManager().executePendingTransactions();
        return (newDownloadDialog) main.getSupportFragmentManager().findFragmentByTag("download");
    }

    static boolean shown(Fragment dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aTweetLinkOpensTheDialogWithItsMediaAndText() {
        newDownloadDialog dialog = fetch(main, "https://twitter.com/someone/status/20?s=20");
        // One photo and one video give two image slots and one video slot; unused slots stay
        // hidden.
        assertTrue(shown(dialog, R.id.linearimage1) && shown(dialog, R.id.linearimage2) && shown(dialog, R.id.linearvideo1));
        assertTrue(!shown(dialog, R.id.linearimage3) && !shown(dialog, R.id.linearvideo2) && !shown(dialog, R.id.linearm3u81));
        assertEquals("Two pictures", ((TextView) dialog.getView().findViewById(R.id.copytext)).getText().toString());
        String name = ((TextView) dialog.getView().findViewById(R.id.editimage2)).getText().toString();
        // The suggested name is eight digits, an underscore, six digits, then the digit 1 for this
        // second image slot.
        assertTrue(name, name.matches("\\d{8}_\\d{6}1"));
    }

    @Test
    public void aPlaylistLinkOpensTheDialogWithOneStreamSlot() {
        // A link straight to an .m3u8 file on the server fills only the first stream slot.
        newDownloadDialog dialog = fetch(main, tweets.base + "v.m3u8");
        assertTrue(shown(dialog, R.id.linearm3u81) && !shown(dialog, R.id.linearm3u82) && !shown(dialog, R.id.linearimage1));
    }

    @Test
    public void mistakesGiveAMessageAndNoDialog() {
        // An empty link, a host other than twitter.com, a non-numeric id and an id with no tweet
        // file must each end in a toast and no dialog.
        String[] links = {"", "https://example.com/someone/status/20", "https://twitter.com/someone/status/abc",
                "https://twitter.com/someone/status/404"};
        for (String link : links) {
            ShadowToast.reset();
            assertNull(link, fetch(main, link));
            assertTrue(link, ShadowToast.getLatestToast() != null);
        }
    }

    @Test
    public void getStatusIdTakesTheIdOfATwitterLinkOnly() {
        // Only twitter.com hosts, mobile included, give the digits after status/, with the query
        // dropped; anything else gives an empty string.
        assertEquals("123", TwitterClient.getStatusId("https://twitter.com/u/status/123?s=20"));
        assertEquals("123", TwitterClient.getStatusId("https://mobile.twitter.com/u/status/123"));
        assertEquals("", TwitterClient.getStatusId("https://example.com/u/status/123"));
        assertEquals("", TwitterClient.getStatusId("https://twitter.com/u"));
    }

    @Test
    public void theMenuOpensFilesQueueAndSettings() {
        // Items and expected activities pair by index; each click must start the matching screen.
        int[] items = {R.id.mn_files, R.id.mn_queue, R.id.mn_settings};
        Class<?>[] screens = {recyclerview.class, queue.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
