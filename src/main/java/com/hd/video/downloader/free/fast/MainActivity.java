/*
 * Main screen: a link field and a fetch button feed fetch(), which treats the link either as an
 * m3u8 playlist or as a tweet, gathers media lists and shows newDownloadDialog, tagged "download",
 * with those lists in a Bundle. The static queuedIds list outlives the activity and is read by the
 * queue screen, so tests clear it between runs. Permission answers are forwarded to every attached
 * fragment, because the dialog asks for permissions with this activity.
 */
package com.hd.video.downloader.free.fast;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import app.files.TextHelper;

/**
 * Takes a tweet link, fetches its media through TwitterClient and opens newDownloadDialog with it.
 * Its menu opens the downloaded files, the download queue and the settings.
 */
public class MainActivity extends AppCompatActivity {
    /** DownloadManager ids of the downloads queued in this run, shown by the queue screen. */
    public static ArrayList<Long> queuedIds = new ArrayList<>();
    EditText linkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        linkEdit = findViewById(R.id.link);
        findViewById(R.id.fetch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a link pasted with surrounding spaces or a newline still
                // parses and blank input hits the empty check.
                fetch(linkEdit.getText().toString().trim());
            }
        });
    }

    void fetch(String link) {
        if (link.isEmpty()) {
            Toast.makeText(this, "Please paste a tweet link.", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> m3u8Urls = new ArrayList<>();
        TweetMedia media;
        // getExtension drops the query and fragment first, so ".../pl.m3u8?t=1" also takes this
        // branch.
        if (TextHelper.getExtension(link).equals(".m3u8")) {
            // TwitterClient keeps mp4 variants only, so a playlist link goes to the dialog as it is.
            m3u8Urls.add(link);
            // Empty media here means empty image and video lists, and desc ends up as "" in the
            // dialog.
            media = new TweetMedia(new ArrayList<String>(), new ArrayList<String>(), "");
        } else {
            String id = TwitterClient.getStatusId(link);
            // An empty id from getStatusId means the link holds no status id to fetch.
            if (id.isEmpty()) {
                Toast.makeText(this, "This is not a tweet link.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Only the first result is used; a NumberFormatException from fetchMedia is
                // reported the same way as a non-tweet link.
                media = new TwitterClient().fetchMedia(id).get(0);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "This is not a tweet link.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The tweet is refused only when all three parts are absent; a tweet with text alone
            // still opens the dialog.
            if (media.getText() == null && media.getImageUrls().isEmpty() && media.getVideoUrls().isEmpty()) {
                Toast.makeText(this, "Sorry, this tweet can't be had.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imagelist", media.getImageUrls());
        args.putStringArrayList("videolist", media.getVideoUrls());
        args.putStringArrayList("m3u8list", m3u8Urls);
        // A null text becomes "", so the dialog always gets a string under desc.
        args.putString("desc", media.getText() == null ? "" : media.getText());
        newDownloadDialog dialog = new newDownloadDialog();
        dialog.setArguments(args);
        // Tests look the dialog up by this tag to check that it has closed.
        dialog.show(getSupportFragmentManager(), "download");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mn_files:
                startActivity(new Intent(this, recyclerview.class));
                return true;
            case R.id.mn_queue:
                startActivity(new Intent(this, queue.class));
                return true;
            case R.id.mn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog asks through PermissionRequester with this activity, so the answer comes here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
