package com.hd.video.downloader.free.fast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

/**
 * Hosts SettingsFragment inside R.id.content_setting. The toolbar is installed as the action bar
 * so that its home item reaches onOptionsItemSelected.
 */
public class SettingsActivity extends AppCompatActivity {

    LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar() is only used below, after this toolbar has been installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.mn_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        contentLayout= findViewById(R.id.content_setting);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()              // Start fragment transaction
                .add(R.id.content_setting, new SettingsFragment())
                .commit();                                    // Apply changes defined in this FragmentTransaction
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandledByMe;

        // android.R.id.home is the toolbar's up/home item. Every other item goes to the superclass
        // so default menu handling still applies.
        switch (item.getItemId()) {

            case android.R.id.home:
                // Finish this Activity, and return to the Activity
                // that spawned this Activity.
                finish();

                wasHandledByMe = true;

                break;

            default:
                // Let the OS (or a superclass) handle
                // the given MenuItem.
                wasHandledByMe = super.onOptionsItemSelected(item);

                break;

        }

        return wasHandledByMe;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SettingsFragment asks through PermissionRequester with this activity, so the answer comes here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
