/*
 * Shows a splash while an interstitial ad loads, then moves on to MainActivity. A 5000 ms timer
 * and the ad load race each other: an ad that loads first cancels the timer and is shown, and if
 * the timer fires first it sets waitFinished and opens MainActivity. waitFinished is volatile
 * because the Timer thread writes it while the UI thread reads it. onPause cancels the timer and
 * sets the flag. When the activity comes back, onResume either shows a loaded ad or, once waiting
 * is over, opens MainActivity.
 */
package com.hd.video.downloader.free.fast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    LinearLayout progressLayout;
    TextView messageText;

    public InterstitialAd interstitialAd;
    private Timer waitTimer;
    /**
     * Once true, a late onAdLoaded no longer shows the ad.
     */
    private volatile boolean waitFinished;

    public void startMainActivity(){
        Intent i=new Intent();
        i.setClass(this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Removes the splash from the back stack, so Back from MainActivity does not return here.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        messageText= findViewById(R.id.tv_message);
        progressLayout= findViewById(R.id.lyt_progress);

        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                // interstitial loaded successfully
                if(!waitFinished){
                    Log.e("LoadingActivty","onAdLoaded() duoc goi");
                    // Stops the timer so it cannot open MainActivity while the ad is on screen.
                    waitTimer.cancel();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // interstitial failed to load
                Log.e("LoadingActivty","onAdFaildToLoad() duoc goi");
            }

        });

        waitTimer=new Timer();
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set on the Timer thread before the UI hop, so an ad loading in between is not
                // shown.
                waitFinished=true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("LoadingActivty", "run waitTimer() duoc goi");
                        startMainActivity();
                    }
                });
            }
        }, 5000);
    }

    @Override
    public void onPause() {
        waitTimer.cancel();
        waitFinished=true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume right after onCreate, nothing is loaded and waitFinished is false,
        // so nothing happens.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }else{
            if(waitFinished){
                startMainActivity();
            }
        }
    }
}
