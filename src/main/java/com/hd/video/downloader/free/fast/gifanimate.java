/*
 * Plays a gif under a banner ad, from either a path in the "gif" extra or a VIEW intent carrying
 * image data. The action bar title is the file name with everything from ".gif" on removed,
 * staying "playing ..." when neither source gives one. Failures in reading either source are
 * caught, the extra path showing a toast. The ad view is paused, resumed and destroyed along with
 * the activity.
 */
package com.hd.video.downloader.free.fast;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class gifanimate extends AppCompatActivity {
    GifImageView gifView;
    String title = "playing ...";
    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifanimatedxml);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

       try {
           if (getIntent().hasExtra("gif")) {

               // For example "/sdcard/Download/cat.gif" keeps "cat.gif" after the last slash, and
               // splitting on ".gif" leaves "cat".
               title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1).split("\\.gif")[0];
           }
       } catch (Exception e) {
 Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
           }
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // A VIEW intent of any image type shows its data URI as given; any failure here is
            // swallowed and the gif view stays empty.
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    try {
                        title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1).split("\\.gif")[0];
                    }catch (Exception e)
                    {

                    }
                    gifView = findViewById(R.id.gif);
                    gifView.setImageURI(intent.getData());
                }
            }
        }
        catch (Exception e)
        {

        }

        // The title is applied only when the activity has an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        try {
            if (getIntent().hasExtra("gif")) {
                // The extra is parsed and reduced to its path, so both a plain path and a file URI
                // work. From Android N on the file is wrapped by a FileProvider that must be
                // registered under the package name plus ".provider"; older versions use a file
                // URI directly.
                Uri gifUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(Uri.parse(getIntent().getStringExtra("gif")).getPath())) : Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath())));
                gifView = findViewById(R.id.gif);
                gifView.setImageURI(gifUri);
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onDestroy() {
        // The ad is released before the activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
