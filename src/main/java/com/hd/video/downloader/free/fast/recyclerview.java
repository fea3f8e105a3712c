/*
 * Lists the video, audio, image and PDF files in a save directory, newest first, and lets the user
 * filter them by title, pick another directory and receive the result of a file move. onCreate
 * asks for write-storage permission through PermissionRequester and gives it a showFiles runnable
 * that labels the directory button and fills the list. A granted permission restarts the activity,
 * so the setup runs again. The directory path is kept in shared preferences. getSaveDirectory,
 * loadFiles and reloadFiles read it and refill the shared files list, which onQueryTextChange
 * filters. onActivityResult handles the picker's answer and the move result, reloading the list
 * afterwards.
 */
package com.hd.video.downloader.free.fast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.macao.directorypicker.directoryPicker;

import app.files.MediaUtils;
import app.files.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class recyclerview extends AppCompatActivity implements SearchView.OnQueryTextListener, FileOptions.Listener{
    public AdView adView;

    /**
     * Request code that onActivityResult checks for a move result. It is static like fileToMove,
     * which must hold the source path before that result arrives.
     */
    static int moveRequestCode = 234;
    private RecyclerView recyclerView;
    Button dirButton;
    /**
     * Preferences
     * */
    SharedPreferences prefs;
    /*
     * Permission Request
     * */
    PermissionRequester permissionRequest;
    /**
     * Both permission requests use this code (list setup and directory button), so
     * onRequestPermissionsResult cannot tell them apart and restarts the activity for either one.
     */
    final int storagePermissionCode = 123;
    /*
     * Directory Picker request Code
     * */
    final int pickDirRequestCode = 8729;
    public String folderName="";

    /**
     * Absolute path of the file to move; onActivityResult moves only when it is non-empty.
     */
    public static String fileToMove = "";
    /**
     * The full, unfiltered list. loadFiles appends to it, reloadFiles clears it first, and search
     * filters into a copy, so this list keeps every entry.
     */
    public ArrayList<MediaItem> files = new ArrayList<MediaItem>();

    /**
     * Orders items by modification time, latest first. compare casts both arguments, so it can
     * sort only lists of MediaItem.
     */
    class ReverseOrderComparator implements Comparator {
        public int compareDescending(MediaItem first, MediaItem second) {
            // The arguments are swapped to reverse the natural order. With times 100 and 200,
            // comparing (100-item, 200-item) returns a positive value, so the 200 item comes
            // first.
            return second.getModified().compareTo(first.getModified());
        }

        @Override
        public int compare(Object first, Object second) {
            return compareDescending((MediaItem) first, (MediaItem) second);
        }
    }

    /**
     * Appends the matching files of the save directory to the given list without clearing it, then
     * sorts the list and installs a new VideoAdapter. When listFiles returns null (directory
     * missing or unreadable), neither the list order nor the adapter changes.
     */
    void loadFiles(ArrayList<MediaItem> files, RecyclerView rv){
        File directory = new File(getSaveDirectory()); // pass the directory path
        File[] fList = directory.listFiles();

        if(fList !=null)
        {
            for (File file : fList)
            {
                // Subdirectories are skipped. A file is kept when any of the four MediaUtils type
                // checks accepts its path.
                if (!file.isDirectory() && (MediaUtils.isVideoFile(file.getAbsolutePath()) || MediaUtils.isAudioFile(file.getAbsolutePath()) || MediaUtils.isImageFile(file.getAbsolutePath()) || MediaUtils.isPdfFile(file.getAbsolutePath())))
                {
                    files.add(new MediaItem(file.getAbsolutePath(), file.getName(), file.lastModified()));
                }
            }

            // Sorting 
            Collections.sort(files,new ReverseOrderComparator());
            // A new adapter is built over the sorted list on every load instead of updating the
            // old one.
            VideoAdapter adapter = new VideoAdapter(this,files);
            rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Case-insensitive substring match on titles. An empty query matches every item, which
        // brings back the full list. Matches go into a new list, so files stays complete for later
        // queries.
        ArrayList<MediaItem> searchedFiles = new ArrayList<>();
        for(int i = 0; i< files.size(); i++){
            if(files.get(i).getTitle().toLowerCase().contains(query.toLowerCase())){
                searchedFiles.add(files.get(i));
            }
        }

        VideoAdapter adapter = new VideoAdapter(this,searchedFiles);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Returning false keeps the SearchView's own handling in place.
        return false;
    }


    void openDirectoryPicker(){

        // The picker's result returns to onActivityResult under pickDirRequestCode, which is also
        // passed along as an extra.
        Intent intent = new Intent(this, directoryPicker.class);
        intent.putExtra(String.valueOf(com.macao.directorypicker.c.g), "");
        intent.putExtra(String.valueOf(com.macao.directorypicker.c.e), true);
        intent.putExtra(String.valueOf(com.macao.directorypicker.c.a), pickDirRequestCode);
        startActivityForResult(intent,pickDirRequestCode);

    }

    /**
     * Clears first because loadFiles only appends; without this every reload would duplicate the
     * entries.
     */
    public void reloadFiles(){
        files.clear();
        loadFiles(files,recyclerView);

    }

    /**
     * Returns the save-directory path from preferences and creates the folder if it is missing.
     * "DEFAULT" marks an unset preference. The first call builds external storage plus the folder
     * name, creates it and stores that path, so later calls take the else branch.
     */
    String getSaveDirectory(){
        String savedir;
        if(prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")){
            savedir = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if(!new File(savedir).exists()){
                // mkdir creates only the last path segment, and its result is not checked.
                new File(savedir).mkdir();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir), savedir);
            editor.apply();
        }else{
            savedir = prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            if(!new File(savedir).exists()){
                new File(savedir).mkdir();
            }
        }
        return savedir;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A move needs both a source path and returned data; the destination path comes from the
        // returned intent.
        if (requestCode == moveRequestCode) {
            if(!fileToMove.isEmpty() && data!=null){
                File source = new File(fileToMove);
                File destination = new File(data.getStringExtra(String.valueOf(com.macao.directorypicker.c.h)));
                MediaUtils.moveFile(source,destination);
                reloadFiles();
                Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                // Both the old and the new location are scanned after the move.
                MediaUtils.scanMediaFile(source,this);
                MediaUtils.scanMediaFile(destination,this);
            }
            else
                Toast.makeText(getApplicationContext(),"Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();

        }else if(requestCode == pickDirRequestCode){
            // The chosen path is saved under the same preference name and key that prefs reads, so
            // getSaveDirectory returns it from then on. The label and the list are then refreshed.
            // A null intent changes nothing.
            if(data!=null) {
                SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(String.valueOf(com.macao.directorypicker.c.h)));
                editor.apply();
                dirButton.setText(data.getStringExtra(String.valueOf(com.macao.directorypicker.c.h)));
                reloadFiles();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.mn_files));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        /*Ads...........................*/
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        try
        {
            // nextInt(2) yields only 0 or 1. Each branch does the same setup (directory button,
            // prefs, RecyclerView, then a permission request whose runnable labels the button and
            // loads the list). Case 1 also reads the display metrics.
            switch (new Random().nextInt(2)) {
                case 0: {
                    // Change the Default Directory.....
                    dirButton = findViewById(R.id.btndir);
                    dirButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Runnable openDirectoryPicker = new Runnable() {
                                @Override
                                public void run() {
                                    openDirectoryPicker();
                                }
                            };

                            // Replaces the field, so a later denial message comes from this most
                            // recent requester.
                            permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, openDirectoryPicker, storagePermissionCode);
                            permissionRequest.requestPermissions(recyclerview.this);
                        }
                    });
                    // prefs must be set before showFiles runs, because getSaveDirectory reads it.
                    prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                    folderName = getResources().getString(R.string.foldername);
                    recyclerView = findViewById(R.id.my_recycler_view);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    Runnable showFiles = new Runnable() {
                        @Override
                        public void run() {
                            // Labels the button, then loads the list. On first use
                            // getSaveDirectory also creates and stores the default folder here.
                            dirButton.setText(getSaveDirectory());
                            reloadFiles();
                        }
                    };
                    permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, showFiles, storagePermissionCode);
                    permissionRequest.requestPermissions(this);
                    break;
                }
                case 1: {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Change the Default Directory.....
                    dirButton = findViewById(R.id.btndir);
                    dirButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Runnable openDirectoryPicker = new Runnable() {
                                @Override
                                public void run() {
                                    openDirectoryPicker();
                                }
                            };

                            permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, openDirectoryPicker, storagePermissionCode);
                            permissionRequest.requestPermissions(recyclerview.this);
                        }
                    });
                    prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                    folderName = getResources().getString(R.string.foldername);
                    recyclerView = findViewById(R.id.my_recycler_view);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    Runnable showFiles = new Runnable() {
                        @Override
                        public void run() {
                            dirButton.setText(getSaveDirectory());
                            reloadFiles();
                        }
                    };
                    permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, showFiles, storagePermissionCode);
                    permissionRequest.requestPermissions(this);
                    break;
                }
                default: {
                    // Change the Default Directory.....
                    dirButton = findViewById(R.id.btndir);
                    dirButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Runnable openDirectoryPicker = new Runnable() {
                                @Override
                                public void run() {
                                    openDirectoryPicker();
                                }
                            };

                            permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, openDirectoryPicker, storagePermissionCode);
                            permissionRequest.requestPermissions(recyclerview.this);
                        }
                    });
                    prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                    folderName = getResources().getString(R.string.foldername);
                    recyclerView = findViewById(R.id.my_recycler_view);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    Runnable showFiles = new Runnable() {
                        @Override
                        public void run() {
                            dirButton.setText(getSaveDirectory());
                            reloadFiles();
                        }
                    };
                    permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, showFiles, storagePermissionCode);
                    permissionRequest.requestPermissions(this);
                    break;
                }
            }
        } catch (Exception e) {
            // setup errors are ignored
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recycler, menu);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setOnQueryTextListener(this);
        // Return true to display menu
        return true;
    }

    @Override
    protected void onDestroy() {
        if(adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;

        switch (item.getItemId())
        {
            // The Up arrow closes this screen.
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
        if(adView!=null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case storagePermissionCode:
                // On a grant the activity relaunches with its own intent, so onCreate repeats the
                // setup now that the permission is held.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                    startActivity(getIntent());
                } else {
                    // A denial or an empty result shows the requester's denial message.
                    permissionRequest.showDeniedMessage(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null){
            adView.resume();
        }
    }

    @Override
    public void onFilesChanged() {
        // Called back from file options; rereads the directory so the list matches what is on
        // disk.
        reloadFiles();
    }
}
