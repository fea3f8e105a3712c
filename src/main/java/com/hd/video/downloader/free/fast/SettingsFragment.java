/*
 * Runs the settings screen, whose values live in the app's private SharedPreferences file named by
 * R.string.pref_appname. On creation it asks for write access to external storage through
 * PermissionRequester, handing it a PathSummaryUpdater that shows the download folder returned by
 * getDownloadPath. Tapping the path preference asks again, this time with a runnable that opens
 * the directory picker, and onActivityResult stores the chosen folder and shows it. Both requests
 * share storageRequestCode, so onRequestPermissionsResult handles either one: a grant restarts the
 * host activity and a refusal shows a toast. The two switches copy their values into the same
 * preferences file, and the rate and more-apps entries open a store link.
 */
package com.hd.video.downloader.free.fast;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.macao.directorypicker.directoryPicker;

import java.io.File;

import app.files.MediaUtils;
import app.files.PermissionRequester;

public class SettingsFragment extends PreferenceFragmentCompat {
    Preference rateUsPref;
    Preference shareAppPref;
    Preference moreAppPref;
    Preference pathPref;
    /**
     * Set in onCreatePreferences, so getDownloadPath only works after that call.
     */
    SharedPreferences prefs;
    String folderName;

    PermissionRequester permissionHelper;

    /**
     * It is final so it can serve as a case label in onRequestPermissionsResult; both permission
     * requests use it.
     */
    final int storageRequestCode=1920;
    /**
     * The same value goes into the picker intent and into startActivityForResult, and
     * onActivityResult matches on it.
     */
    int directoryRequestCode=198;

    public SettingsFragment(){}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the picker request that carry an intent are read; resultCode is not
        // examined.
        if(requestCode == directoryRequestCode && data != null) {
            SharedPreferences settings=getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname),MainActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor= settings.edit();
            // The picker's returned extra is stored under pref_dir, so later getDownloadPath calls
            // take their else branch and return this folder.
            editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(String.valueOf(com.macao.directorypicker.c.h)));
            editor.apply();

            pathPref.setSummary(data.getStringExtra(String.valueOf(com.macao.directorypicker.c.h)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case storageRequestCode:
                // An empty grantResults array, as when the request is interrupted, goes to the
                // toast branch like a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replaces the host activity with a new one from its own intent, so the screen
                    // is rebuilt once the permission is granted.
                    getActivity().finish();
                    // finish() only schedules the end of the activity, so getActivity() still
                    // returns it here and can launch the activity's own intent.
                    getActivity().startActivity(getActivity().getIntent());
                } else {
                    Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The keys looked up below must exist in R.xml.preference; otherwise findPreference
        // returns null and the listener calls that follow throw.
        addPreferencesFromResource(R.xml.preference);
        rateUsPref=findPreference("rateus");
        shareAppPref=findPreference("sharethisapp");
        moreAppPref=findPreference("moreapp");
        pathPref=findPreference("path");
        prefs=getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        folderName=getResources().getString(R.string.foldername);

        String[] permissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The runnable sets the path summary from getDownloadPath, which may also create the
        // folder and save its path.
        permissionHelper=new PermissionRequester(permissions, new PathSummaryUpdater(),storageRequestCode);
        permissionHelper.requestPermissions(getActivity());

        // The cast requires the preference under this key to be a SwitchPreferenceCompat in the
        // XML.
        SwitchPreferenceCompat notification= (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notification));
        // With no stored value the switch starts on.
        notification.setChecked(prefs.getBoolean(getString(R.string.pref_notification),true));
        notification.setOnPreferenceChangeListener(new NotificationListener());

        SwitchPreferenceCompat notificationDownloader= (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notificationdownloader));
        notificationDownloader.setChecked(prefs.getBoolean(getString(R.string.pref_notificationdownloader),true));
        notificationDownloader.setOnPreferenceChangeListener(new DownloaderNotificationListener());

        pathPref.setOnPreferenceClickListener(new PathClickListener());
        rateUsPref.setOnPreferenceClickListener(new RateClickListener());
        shareAppPref.setOnPreferenceClickListener(new ShareClickListener());
        moreAppPref.setOnPreferenceClickListener(new MoreAppsClickListener());
    }

    /**
     * Returns the download folder, creating it if it is absent. "DEFAULT" stands in for a missing
     * pref_dir value. On a first run it builds the external storage directory plus separator plus
     * R.string.foldername, creates it and saves it, so the next call returns the saved string.
     */
    String getDownloadPath(){
        String def="DEFAULT";
        if (prefs.getString(getResources().getString(R.string.pref_dir), def).equals(def)){
            String path=Environment.getExternalStorageDirectory()+ File.separator+ getResources().getString(R.string.foldername);
            if(!new File(path).exists()){
                // mkdir creates only the last folder of the path, not missing parents.
                new File(path).mkdir();
            }

            SharedPreferences.Editor editor= prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            // apply writes in the background, but the new value is readable from prefs at once.
            editor.apply();

            return path;
        }else{
            // A saved folder that has since been deleted is recreated, again one level only.
            String savedPath=prefs.getString(getResources().getString(R.string.pref_dir), def);

            if(!new File(savedPath).exists()){
                new File(savedPath).mkdir();
            }
            return savedPath;
        }
    }

    void openDirectoryPicker(){
        Intent intent=new Intent(getActivity(), directoryPicker.class);
        intent.putExtra(String.valueOf(com.macao.directorypicker.c.e), true);
        intent.putExtra(String.valueOf(com.macao.directorypicker.c.a), directoryRequestCode);
        // Started from the fragment, so the result arrives in this fragment's onActivityResult.
        startActivityForResult(intent, directoryRequestCode);
    }

    /**
     * Mirrors the general notification switch into the app's preferences file under
     * pref_notification.
     */
    class NotificationListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The switch reports its new state as a Boolean.
            boolean allowed=(Boolean) newValue;
            SharedPreferences settings=getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname),MainActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor= settings.edit();
            editor.putBoolean(getResources().getString(R.string.pref_notification), allowed);
            editor.apply();
            // Returning true lets the switch take the new state.
            return true;
        }
    }

    /**
     * Same as NotificationListener, for the downloader notification switch and its
     * pref_notificationdownloader key.
     */
    class DownloaderNotificationListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean allowed=(Boolean) newValue;
            SharedPreferences settings=getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname),MainActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor= settings.edit();
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), allowed);
            editor.apply();
            return true;
        }
    }

    /**
     * Used as the permission callback in onCreatePreferences.
     */
    class PathSummaryUpdater implements Runnable{

        @Override
        public void run() {
            pathPref.setSummary(getDownloadPath());
        }
    }

    class PathClickListener implements Preference.OnPreferenceClickListener{

        @Override
        public boolean onPreferenceClick(Preference preference) {
            DirectoryPickerRunnable directoryPickerRunnable=new DirectoryPickerRunnable();
            // Replaces the requester made in onCreatePreferences, so the permission result at
            // storageRequestCode now goes with opening the picker.
            permissionHelper=new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},directoryPickerRunnable,storageRequestCode);
            permissionHelper.requestPermissions(getActivity());
            return true;
        }

        class DirectoryPickerRunnable implements Runnable{

            @Override
            public void run() {
                openDirectoryPicker();
            }
        }
    }

    class RateClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                // The market: scheme needs a store app; without one ActivityNotFoundException is
                // thrown and the web page is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }catch (ActivityNotFoundException e){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
            return true;
        }
    }

    class ShareClickListener implements Preference.OnPreferenceClickListener{
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The shared text ends with the store link for this app's package name.
            MediaUtils.shareText("Download Videos from twitter HD FREE \n https://play.google.com/store/apps/details?id="+getActivity().getPackageName()+" \n",getActivity());
            return true;
        }
    }

    class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                // Searches the store by the publisher name from R.string.developer, with the same
                // market-then-web fallback as rating.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer))));
            }catch (ActivityNotFoundException e){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.developer))));
            }
            return true;
        }
    }
}
