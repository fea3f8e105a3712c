/*
 * Exercises the settings screen under Robolectric. setUp grants storage write permission, and open
 * builds SettingsActivity and takes its SettingsFragment and its app_settings preferences. click
 * taps a preference by key and returns the activity it started. The tests cover the save-folder
 * preference and how a new choice reaches the files screen, and the two notification switches and
 * their effect on a queued download. They also cover store links with and without a browser
 * fallback, sharing, the permission answer and the up button.
 */
package com.hd.video.downloader.free.fast;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Button;

import com.macao.directorypicker.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SettingsActivity screen;
    SettingsFragment settings;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
    }

    void open() {
        // Reopening builds a fresh activity, so values read after open() come from stored
        // preferences.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_setting);
        prefs = screen.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    Intent click(String key) {
        settings.findPreference(key).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // what was started since.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void thePathShowsTheSaveFolderAndATapPicksAnotherForTheWholeApp() {
        Preference path = settings.findPreference("path");
        // Before any choice the summary is the same save folder that FilesTest lists.
        assertEquals(DownloadTest.saveFolder(), path.getSummary());
        Intent pick = click("path");
        assertEquals("com.macao.directorypicker.directoryPicker", pick.getComponent().getClassName());
        File chosen = new File(DownloadTest.saveFolder(), "chosen");
        chosen.mkdirs();
        // The picker's result is handed back as RESULT_OK with the chosen path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(c.h, chosen.getPath()));
        assertEquals(chosen.getPath(), prefs.getString("pref_dir", ""));
        assertEquals(chosen.getPath(), path.getSummary());
        // A new files screen starts on the chosen folder, read from pref_dir.
        recyclerview files = Robolectric.buildActivity(recyclerview.class).setup().get();
        assertEquals(chosen.getPath(), ((Button) files.findViewById(R.id.btndir)).getText().toString());
    }

    @Test
    public void bothSwitchesStartOnAndDownloadsFollowTheDownloaderOne() throws Exception {
        SwitchPreferenceCompat notification = (SwitchPreferenceCompat) settings.findPreference("pref_notification");
        SwitchPreferenceCompat downloader = (SwitchPreferenceCompat) settings.findPreference("pref_notificationdownloader");
        // Both switches start on.
        assertTrue(notification.isChecked() && downloader.isChecked());
        notification.performClick();
        downloader.performClick();
        // getBoolean defaults to true here, so false proves a stored false.
        assertFalse(prefs.getBoolean("pref_notification", true) || prefs.getBoolean("pref_notificationdownloader", true));
        // Reopened, the downloader switch shows the stored false.
        open();
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("pref_notificationdownloader")).isChecked());

        TweetFolder tweets = new TweetFolder();
        tweets.tweet(20, "Two pictures");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fetching tweet 20 and tapping image 1 queues a download through the system
        // DownloadManager.
        MainTest.fetch(main, "https://twitter.com/someone/status/20").getView().findViewById(R.id.image1).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last id in MainActivity.queuedIds is the request just queued.
        long id = MainActivity.queuedIds.get(MainActivity.queuedIds.size() - 1);
        // With the downloader switch off, the request's notification is hidden.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(shadowOf(downloads).getRequest(id)).getNotificationVisibility());
        tweets.stop();
    }

    @Test
    public void rateUsAndMoreAppsOpenTheStoreOrElseItsWebPage() {
        String app = "details?id=com.hd.video.downloader.free.fast";
        String developer = "search?q=pub:" + screen.getString(R.string.developer);
        assertEquals("market://" + app, click("rateus").getData().toString());
        assertEquals("market://" + developer, click("moreapp").getData().toString());

        // A browser activity is registered for https VIEW intents, so the web fallback has an
        // activity to go to.
        ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("https://play.google.com/store/apps/" + app, click("rateus").getData().toString());
        assertEquals("https://play.google.com/store/" + developer, click("moreapp").getData().toString());
    }

    @Test
    public void shareOffersTheAppsLinkAsText() {
        // The share preference starts a chooser; the text/plain intent inside it carries a store
        // link with the app's package id.
        Intent share = click("sharethisapp").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.hd.video.downloader.free.fast"));
    }

    @Test
    public void aPermissionAnswerReachesTheFragmentThroughTheActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, the reopened screen asks for it with request code 1920.
        open();
        assertEquals(1920, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The answer goes to the activity, which must pass it on to the fragment that shows the
        // toast.
        screen.onRequestPermissionsResult(1920, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write"));
    }

    @Test
    public void upClosesTheScreen() {
        // Clicking the home item finishes the activity.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
