/*
 * Plays the video at the path or URI given in the "vid" extra in a VideoView with media controls.
 * A cancelable buffering dialog stays up until playback is prepared. onCreate shows the dialog and
 * calls playVideo, and PreparedListener later dismisses the dialog and starts playback. If setup
 * throws, the activity closes and hands the path to MediaUtils.playStream. The banner ad follows
 * the activity's pause, resume and destroy.
 */
package com.hd.video.downloader.free.fast;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.files.MediaUtils;

public class videoPlayer extends AppCompatActivity {
    public AdView adView;
    private String videoPath="";
    VideoView videoView;
    /**
     * Each instance's own buffering dialog. onCreate must assign it before playVideo, because both
     * the prepared callback and the error path dismiss it, and so does onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Only sets the source and the listener. Playback starts later in PreparedListener, once the
     * media is prepared.
     */
    private void playVideo() {
        try {
            this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

            MediaController mediaController = new MediaController(this);

            // Anchoring to the video view places the playback controls over it.
            mediaController.setAnchorView(videoView);

            Uri video = Uri.parse(videoPath);

            videoView.setMediaController(mediaController);

            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new PreparedListener());

        } catch (Exception e) {
            // On a setup failure: dismiss the dialog, close this screen, then try the path with
            // playStream. A failure there is swallowed.
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            finish();
            try{
                MediaUtils.playStream(videoPath,this);
            }catch (Exception ex){
                ex.getStackTrace();
            }
        }

    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Dismisses the dialog before starting, so it does not cover the video.
            progressDialog.dismiss();
            videoView.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.video));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        /*Ads...........................*/
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        /*ads...........................*/

        if(getIntent().hasExtra("vid")){
            // Without the extra, videoPath keeps its initial value.
            videoPath = getIntent().getStringExtra("vid");
        }
        videoView = findViewById(R.id.videoView);

        // Show the progress dialog
        progressDialog = ProgressDialog.show(this, "",
                "Buffering video...", true);
        // Cancelable, so the user can hide the dialog while buffering goes on.
        progressDialog.setCancelable(true);
        playVideo();

    }

    @Override
    protected void onDestroy() {
        // Leaving before the video is prepared would leave the dialog's window behind.
        progressDialog.dismiss();
        if(adView!=null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;

        switch (item.getItemId())
        {
            case android.R.id.home: finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        if(adView!=null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null)
            adView.resume();
    }
}
