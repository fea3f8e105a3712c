/*
 * Shows a dialog with fixed rows for up to four image links, three direct video links and three
 * m3u8 playlist links taken from its arguments, plus optional description text that can be copied.
 * Image and video rows pass their URL to downloadFile, which queues a download through
 * DownloadHelper into the folder from getSavePath and then hides the row. Playlist rows start an
 * async task that reads the playlist, fetches each segment and appends them all into one .mp4 file
 * while reporting progress. Every download, view or play button first builds a PermissionRequester
 * for storage write access and keeps it in a shared field, and onRequestPermissionsResult reports
 * the answer to the requester stored last. Slot n of each kind reads index n-1 of its deduplicated
 * URL list, so the lists must not change after onCreateView.
 */
package com.hd.video.downloader.free.fast;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import app.files.DownloadHelper;
import app.files.MediaUtils;
import app.files.PermissionRequester;
import app.files.TextHelper;

public class newDownloadDialog extends DialogFragment {

    /**
     * Image rows: each slot has a download button, a thumbnail, a name field, a row layout and a
     * view button. The digit in each name is the slot, and that slot reads imageUrls at the index
     * one below it.
     */
    ImageButton imageButton1;
    ImageButton imageButton2;
    ImageButton imageButton3;
    ImageButton imageButton4;
    ImageView imageThumb1;
    ImageView imageThumb2;
    ImageView imageThumb3;
    ImageView imageThumb4;
    private EditText imageNameEdit1;
    private EditText imageNameEdit2;
    private EditText imageNameEdit3;
    private EditText imageNameEdit4;
    private LinearLayout imageLayout1;
    private LinearLayout imageLayout2;
    private LinearLayout imageLayout3;
    private LinearLayout imageLayout4;
    Button viewButton1;
    Button viewButton2;
    Button viewButton3;
    Button viewButton4;
    /**
     * Direct video rows: three slots, each with a name field, a row layout, a download button and
     * a watch button. Slot n reads videoUrls at index n-1.
     */
    private EditText videoNameEdit1;
    private EditText videoNameEdit2;
    private EditText videoNameEdit3;
    private LinearLayout videoLayout1;
    private LinearLayout videoLayout2;
    private LinearLayout videoLayout3;
    ImageButton videoButton1;
    ImageButton videoButton2;
    ImageButton videoButton3;
    Button watchButton1;
    Button watchButton2;
    Button watchButton3;
    /**
     * Playlist rows, three slots reading m3u8Urls at index 0 to 2. Starting a slot hides its
     * buttonLayout and shows its progressLayout. The task's onPostExecute hides progressLayout and
     * shows finalLayout only when the result is "done". The open, share and delete buttons act on
     * the finished file.
     */
    Button m3u8Button1;
    Button m3u8Button2;
    Button m3u8Button3;
    LinearLayout m3u8Layout1;
    LinearLayout m3u8Layout2;
    LinearLayout m3u8Layout3;
    LinearLayout buttonLayout1;
    LinearLayout buttonLayout2;
    LinearLayout buttonLayout3;
    LinearLayout progressLayout1;
    LinearLayout progressLayout2;
    LinearLayout progressLayout3;
    LinearLayout finalLayout1;
    LinearLayout finalLayout2;
    LinearLayout finalLayout3;
    Button openButton1;
    Button openButton2;
    Button openButton3;
    Button shareButton1;
    Button shareButton2;
    Button shareButton3;
    Button deleteButton1;
    Button deleteButton2;
    Button deleteButton3;
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ProgressBar progressBar3;
    TextView progressText1;
    TextView progressText2;
    TextView progressText3;
    Button stopButton1;
    Button stopButton2;
    Button stopButton3;
    private TextView copyText;
    /**
     * Assigned near the end of onCreateView. It is read by getSavePath and downloadFile, so both
     * of those need onCreateView to have run first.
     */
    SharedPreferences prefs;
    Button copyTextButton;
    /**
     * Comes from the "desc" argument. A non-empty value fills copyText and shows the copy button.
     */
    String description;
    Button cancelButton;
    /**
     * The number of image and video rows still waiting to be queued. downloadFile lowers it, and
     * at zero the dialog closes itself.
     */
    int remainingCount;
    /**
     * Every button click overwrites this with a fresh requester. onRequestPermissionsResult always
     * uses whichever requester was stored last.
     */
    PermissionRequester permissionRequester;
    /**
     * The request code that onRequestPermissionsResult matches to pick out this dialog's
     * permission answers.
     */
    final int permissionRequestCode = 123;
    /**
     * The running playlist task per slot. It is null before a start and after stop is pressed. The
     * cancel button cancels whichever of these are non-null.
     */
    AsyncTask downloadTask1 = null;
    AsyncTask downloadTask2 = null;
    AsyncTask downloadTask3 = null;
    /**
     * The target .mp4 path of each playlist slot, set when that slot starts. The task, stop, open,
     * share and delete all use this path.
     */
    String filePath1;
    String filePath2;
    String filePath3;



    /**
     * These empty lists are replaced by the argument lists in onCreateView.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * When any playlist link exists, image and video downloads do not count remainingCount down.
     * The dialog then stays open for the playlist rows.
     */
    boolean hasM3u8 = false;
    private ArrayList<String> m3u8Urls = new ArrayList<>();
    private ArrayList<String> videoUrls = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // window itself.
        View rootView = inflater.inflate(
                R.layout.newdownloaddialog, container, false);

        imageNameEdit1 = rootView.findViewById(R.id.editimage1);
        imageNameEdit2 = rootView.findViewById(R.id.editimage2);
        imageNameEdit3 = rootView.findViewById(R.id.editimage3);
        imageNameEdit4 = rootView.findViewById(R.id.editimage4);

        imageButton1 = rootView.findViewById(R.id.image1);
        imageButton2 = rootView.findViewById(R.id.image2);
        imageButton3 = rootView.findViewById(R.id.image3);
        imageButton4 = rootView.findViewById(R.id.image4);

        imageThumb1 = rootView.findViewById(R.id.vimage1);
        imageThumb2 = rootView.findViewById(R.id.vimage2);
        imageThumb3 = rootView.findViewById(R.id.vimage3);
        imageThumb4 = rootView.findViewById(R.id.vimage4);

        viewButton1 = rootView.findViewById(R.id.view1);
        viewButton2 = rootView.findViewById(R.id.view2);
        viewButton3 = rootView.findViewById(R.id.view3);
        viewButton4 = rootView.findViewById(R.id.view4);

        imageLayout1 = rootView.findViewById(R.id.linearimage1);
        imageLayout2 = rootView.findViewById(R.id.linearimage2);
        imageLayout3 = rootView.findViewById(R.id.linearimage3);
        imageLayout4 = rootView.findViewById(R.id.linearimage4);

        videoNameEdit1 = rootView.findViewById(R.id.editvideo1);
        videoNameEdit2 = rootView.findViewById(R.id.editvideo2);
        videoNameEdit3 = rootView.findViewById(R.id.editvideo3);

        videoButton1 = rootView.findViewById(R.id.video1);
        videoButton2 = rootView.findViewById(R.id.video2);
        videoButton3 = rootView.findViewById(R.id.video3);

        watchButton1 = rootView.findViewById(R.id.watch1);
        watchButton2 = rootView.findViewById(R.id.watch2);
        watchButton3 = rootView.findViewById(R.id.watch3);

        videoLayout1 = rootView.findViewById(R.id.linearvideo1);
        videoLayout2 = rootView.findViewById(R.id.linearvideo2);
        videoLayout3 = rootView.findViewById(R.id.linearvideo3);

        m3u8Button1 = rootView.findViewById(R.id.m3u81);
        m3u8Button2 = rootView.findViewById(R.id.m3u82);
        m3u8Button3 = rootView.findViewById(R.id.m3u83);

        m3u8Layout1 = rootView.findViewById(R.id.linearm3u81);
        m3u8Layout2 = rootView.findViewById(R.id.linearm3u82);
        m3u8Layout3 = rootView.findViewById(R.id.linearm3u83);

        buttonLayout1 = rootView.findViewById(R.id.btnleanerm3u81);
        buttonLayout2 = rootView.findViewById(R.id.btnleanerm3u82);
        buttonLayout3 = rootView.findViewById(R.id.btnleanerm3u83);

        progressLayout1 = rootView.findViewById(R.id.progressleanerm3u81);
        progressLayout2 = rootView.findViewById(R.id.progressleanerm3u82);
        progressLayout3 = rootView.findViewById(R.id.progressleanerm3u83);

        finalLayout1 = rootView.findViewById(R.id.finalleanerm3u81);
        finalLayout2 = rootView.findViewById(R.id.finalleanerm3u82);
        finalLayout3 = rootView.findViewById(R.id.finalleanerm3u83);

        openButton1 = rootView.findViewById(R.id.openm3u81);
        openButton2 = rootView.findViewById(R.id.openm3u82);
        openButton3 = rootView.findViewById(R.id.openm3u83);

        shareButton1 = rootView.findViewById(R.id.sharem3u81);
        shareButton2 = rootView.findViewById(R.id.sharem3u82);
        shareButton3 = rootView.findViewById(R.id.sharem3u83);

        deleteButton1 = rootView.findViewById(R.id.deletem3u81);
        deleteButton2 = rootView.findViewById(R.id.deletem3u82);
        deleteButton3 = rootView.findViewById(R.id.deletem3u83);

        progressBar1 = rootView.findViewById(R.id.progressbar1);
        progressBar2 = rootView.findViewById(R.id.progressbar2);
        progressBar3 = rootView.findViewById(R.id.progressbar3);

        progressText1 = rootView.findViewById(R.id.txtprogress1);
        progressText2 = rootView.findViewById(R.id.txtprogress2);
        progressText3 = rootView.findViewById(R.id.txtprogress3);

        stopButton1 = rootView.findViewById(R.id.m3u8stop1);
        stopButton2 = rootView.findViewById(R.id.m3u8stop2);
        stopButton3 = rootView.findViewById(R.id.m3u8stop3);

        copyText = rootView.findViewById(R.id.copytext);
        copyTextButton = rootView.findViewById(R.id.btncopytext);
        cancelButton = rootView.findViewById(R.id.cancel);

        // The caller must supply all three lists and the "desc" string. If a list is missing,
        // getStringArrayList returns null and the size and addAll calls below would throw.
        imageUrls = getArguments().getStringArrayList("imagelist");
        videoUrls = getArguments().getStringArrayList("videolist");
        m3u8Urls = getArguments().getStringArrayList("m3u8list");
        description = getArguments().getString("desc");

        // This is decided before deduplication, which never turns a non-empty list into an empty
        // one, so the order does not change the result.
        if (m3u8Urls.size()>0) {
            hasM3u8 = true;
        }

        // Moving each list through a HashSet drops repeated URLs, but the entries come back in
        // hash iteration order, not argument order. For example, [a, b, a] becomes two entries
        // whose order is not fixed. Slot-to-URL binding uses this reordered list.
        Collection<String> hsImage = new HashSet<>();
        hsImage.addAll(imageUrls);
        imageUrls.clear();
        imageUrls.addAll(hsImage);

        Collection<String> hsVideo = new HashSet<>();
        hsVideo.addAll(videoUrls);
        videoUrls.clear();
        videoUrls.addAll(hsVideo);

        Collection<String> hsM3u8 = new HashSet<>();
        hsM3u8.addAll(m3u8Urls);
        m3u8Urls.clear();
        m3u8Urls.addAll(hsM3u8);

        // Only the slots shown can be taken: 4 images and 3 videos at most.
        remainingCount = Math.min(imageUrls.size(),4)+Math.min(videoUrls.size(),3);

        // Each URL index gets a row, but only indexes 0 to 3 match a branch, so extra images have
        // no row. The count set above matches this cap. For example, six images and one video give
        // 4 + 1 = 5.
        for (int i=0; i<imageUrls.size();i++)
        {
            if (i==0){
                imageLayout1.setVisibility(View.VISIBLE);
                try {
                    // The check is case-insensitive and matches ".gif" anywhere in the URL,
                    // including a query string. A match swaps the thumbnail for the gif icon. Any
                    // exception here, such as a missing activity, is ignored and the row keeps its
                    // layout thumbnail.
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageThumb1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    e.getStackTrace();
                }
                // The default name is a timestamp with the slot index appended. The index keeps
                // the defaults of different rows apart when the timestamp is the same.
                // downloadFile uses this text unless the user clears it.
                imageNameEdit1.setText(MediaUtils.timestampFileName()+i);
            }else if(i==1){
                imageLayout2.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageThumb2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    e.getStackTrace();
                }
                imageNameEdit2.setText(MediaUtils.timestampFileName()+i);
            }else if(i==2){
                imageLayout3.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageThumb3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    e.getStackTrace();
                }
                imageNameEdit3.setText(MediaUtils.timestampFileName()+i);
            }else if(i==3){
                imageLayout4.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageThumb4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    e.getStackTrace();
                }
                imageNameEdit4.setText(MediaUtils.timestampFileName()+i);
            }
        }

        // Video rows work like image rows, capped at three slots, with no thumbnail change.
        for (int i=0; i<videoUrls.size();i++)
        {
            if (i==0){
                videoLayout1.setVisibility(View.VISIBLE);
                videoNameEdit1.setText(MediaUtils.timestampFileName()+i);
            }else if(i==1){
                videoLayout2.setVisibility(View.VISIBLE);
                videoNameEdit2.setText(MediaUtils.timestampFileName()+i);
            }else if(i==2){
                videoLayout3.setVisibility(View.VISIBLE);
                videoNameEdit3.setText(MediaUtils.timestampFileName()+i);
            }
        }

        // Playlist rows only become visible here. They get no name field, because their file name
        // is chosen when the download starts.
        for (int i=0; i<m3u8Urls.size();i++)
        {
            if (i==0){
                m3u8Layout1.setVisibility(View.VISIBLE);
            }else if (i==1){
                m3u8Layout2.setVisibility(View.VISIBLE);
            }else if (i==2){
                m3u8Layout3.setVisibility(View.VISIBLE);
            }
        }

        // description must not be null. When it is empty, the copy text and button keep their
        // layout visibility.
        if (!description.isEmpty()){
            copyText.setVisibility(View.VISIBLE);
            copyTextButton.setVisibility(View.VISIBLE);
            copyText.setText(description);
        }

        // Image and first video slots use the named listener classes below. The remaining video,
        // watch and playlist buttons use inline listeners built the same way.
        imageButton1.setOnClickListener(new ImageSlot1ClickListener());

        imageButton2.setOnClickListener(new ImageSlot2ClickListener());

        imageButton3.setOnClickListener(new ImageSlot3ClickListener());

        imageButton4.setOnClickListener(new ImageSlot4ClickListener());

        viewButton1.setOnClickListener(new ViewImage1ClickListener());

        viewButton2.setOnClickListener(new ViewImage2ClickListener());

        viewButton3.setOnClickListener(new ViewImage3ClickListener());

        viewButton4.setOnClickListener(new ViewImage4ClickListener());

        videoButton1.setOnClickListener(new VideoSlot1ClickListener());

        // The download runnable is never called directly here. It is handed to a new
        // PermissionRequester, and the action is tied to the storage permission flow.
        videoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class DownloadAction implements Runnable {
                    @Override
                    public void run() {
                        downloadFile(videoUrls.get(1),videoNameEdit2,videoLayout2);
                    }
                }

                DownloadAction runnable = new DownloadAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        videoButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class DownloadAction implements Runnable {
                    @Override
                    public void run() {
                        downloadFile(videoUrls.get(2),videoNameEdit3,videoLayout3);
                    }
                }

                DownloadAction runnable = new DownloadAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        // Opens videoPlayer with the remote URL in the "vid" extra, without downloading it. Like
        // the download buttons, this goes through the storage permission request first.
        watchButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class PlayAction implements Runnable {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), videoPlayer.class);
                        intent.putExtra("vid", videoUrls.get(0));
                        getActivity().startActivity(intent);
                    }
                }

                PlayAction runnable = new PlayAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        watchButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class PlayAction implements Runnable {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), videoPlayer.class);
                        intent.putExtra("vid", videoUrls.get(1));
                        getActivity().startActivity(intent);
                    }
                }

                PlayAction runnable = new PlayAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        watchButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class PlayAction implements Runnable {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), videoPlayer.class);
                        intent.putExtra("vid", videoUrls.get(2));
                        getActivity().startActivity(intent);
                    }
                }

                PlayAction runnable = new PlayAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        // The runnable hides the start controls, shows progress, picks a new timestamped .mp4
        // path, resets the bar to 0 of 100, and starts the task with method "get". The task's
        // doInBackground never reads the third, empty argument.
        m3u8Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class M3u8DownloadAction implements Runnable {
                    @Override
                    public void run() {
                        buttonLayout1.setVisibility(View.GONE);
                        progressLayout1.setVisibility(View.VISIBLE);
                        // Unlike image and video rows, the playlist file name comes only from the
                        // timestamp and always ends in .mp4.
                        filePath1 = getSavePath()+ File.separator+MediaUtils.timestampFileName()+".mp4";
                        progressBar1.setMax(100);
                        progressBar1.setProgress(0);
                        // execute returns the task itself. Keeping it lets stop and cancel reach
                        // this run.
                        downloadTask1 = new async(progressLayout1,finalLayout1,filePath1,progressBar1,progressText1).execute(m3u8Urls.get(0),"get","");

                    }
                }
                M3u8DownloadAction runnable = new M3u8DownloadAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        m3u8Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class M3u8DownloadAction implements Runnable {
                    @Override
                    public void run() {

                        // Slot 2 repeats slot 1, using index 1 and the slot 2 views and path.
                        buttonLayout2.setVisibility(View.GONE);
                        progressLayout2.setVisibility(View.VISIBLE);
                        filePath2 = getSavePath()+ File.separator+MediaUtils.timestampFileName()+".mp4";
                        progressBar2.setMax(100);
                        progressBar2.setProgress(0);
                        downloadTask2 = new async(progressLayout2,finalLayout2,filePath2,progressBar2,progressText2).execute(m3u8Urls.get(1),"get","");

                    }
                }
                M3u8DownloadAction runnable = new M3u8DownloadAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        m3u8Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                class M3u8DownloadAction implements Runnable {
                    @Override
                    public void run() {
                        // Slot 3 repeats slot 1, using index 2 and the slot 3 views and path.
                        buttonLayout3.setVisibility(View.GONE);
                        progressLayout3.setVisibility(View.VISIBLE);
                        filePath3 = getSavePath()+ File.separator+MediaUtils.timestampFileName()+".mp4";
                        progressBar3.setMax(100);
                        progressBar3.setProgress(0);
                        downloadTask3 = new async(progressLayout3,finalLayout3,filePath3,progressBar3,progressText3).execute(m3u8Urls.get(2),"get","");
                    }
                }
                M3u8DownloadAction runnable = new M3u8DownloadAction();
                permissionRequester = new PermissionRequester(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        runnable,
                        permissionRequestCode
                );
                permissionRequester.requestPermissions(getActivity());
            }
        });

        // Stop works only while a task is stored. cancel(true) interrupts the worker thread.
        // Clearing the field makes a second press do nothing. Hiding the whole row means this slot
        // cannot be started again in this dialog. The partial file is then removed.
        stopButton1.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public void onClick(View v) {
                if (downloadTask1!=null){
                    downloadTask1.cancel(true);
                    downloadTask1 = null;
                    m3u8Layout1.setVisibility(View.GONE);
                    File f1 = new File(filePath1);
                    if (f1.exists()) {
                        // The result of delete is ignored; the task's onCancelled deletes the same
                        // path again later.
                        if (f1.delete()){

                        }
                    }
                }
            }
        });
        // Stops slot 2 in the same way as slot 1.
        stopButton2.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public void onClick(View v) {
                if (downloadTask2!=null){
                    downloadTask2.cancel(true);
                    downloadTask2 = null;
                    m3u8Layout2.setVisibility(View.GONE);
                    File f2 = new File(filePath2);
                    if (f2.exists()) {
                        if (f2.delete()){

                        }
                    }
                }
            }
        });
        // Stops slot 3 in the same way as slot 1.
        stopButton3.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public void onClick(View v) {
                if (downloadTask3!=null){
                    downloadTask3.cancel(true);
                    downloadTask3 = null;
                    m3u8Layout3.setVisibility(View.GONE);
                    File f3 = new File(filePath3);
                    if (f3.exists()) {
                        if (f3.delete()){

                        }
                    }
                }
            }
        });

        // Open and share pass the slot's finished file path to MediaUtils. They sit in
        // finalLayout, which is shown only after a successful run.
        openButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.openMedia(filePath1,getActivity());
            }
        });
        openButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.openMedia(filePath2,getActivity());
            }
        });
        openButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.openMedia(filePath3,getActivity());
            }
        });
        shareButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.shareFile(filePath1, getActivity());
            }
        });
        shareButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.shareFile(filePath2, getActivity());
            }
        });
        shareButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.shareFile(filePath3, getActivity());
            }
        });
        // Only an existing file hides the row. The toast appears only when delete succeeded and
        // the fragment is still attached, because Toast needs a live context.
        deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f1 = new File(filePath1);
                if (f1.exists()) {
                    boolean deleted = f1.delete();
                    m3u8Layout1.setVisibility(View.GONE);
                    if (isAdded() && deleted) {
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f2 = new File(filePath2);
                if (f2.exists()) {
                    boolean deleted = f2.delete();
                    m3u8Layout2.setVisibility(View.GONE);
                    if (isAdded() && deleted) {
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f3 = new File(filePath3);
                if (f3.exists()) {
                    boolean deleted = f3.delete();
                    m3u8Layout3.setVisibility(View.GONE);
                    if (isAdded() && deleted) {
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The preferences file is named by a string resource. This assignment comes after the
        // listeners, which is fine because no click can fire before onCreateView returns. New code
        // here that calls getSavePath or downloadFile must come after this line.
        prefs = getActivity().getSharedPreferences(
                getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        // Copies the text currently shown in copyText, which is the description argument.
        copyTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.copyToClipboard(getActivity(),copyText.getText().toString());
                if (isAdded()){
                    Toast.makeText(getActivity(), "Text Copied!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cancels every playlist task still stored, then closes the dialog. Each cancelled task's
        // onCancelled removes its partial file. Image and video downloads already queued through
        // DownloadHelper are not touched here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadTask1 != null){
                    downloadTask1.cancel(true);
                }
                if (downloadTask2 != null){
                    downloadTask2.cancel(true);
                }
                if (downloadTask3 != null){
                    downloadTask3.cancel(true);
                }
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    /**
     * Binds image slot 1 to imageUrls index 0. The download is wrapped in a runnable and handed to
     * a new PermissionRequester stored in the shared field, so onRequestPermissionsResult can
     * report the user's answer to it.
     */
    class ImageSlot1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class DownloadAction implements Runnable {
                @Override
                public void run() {
                    downloadFile(imageUrls.get(0),imageNameEdit1,imageLayout1);
                }
            }

            DownloadAction runnable = new DownloadAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());
        }
    }

    /**
     * Same as slot 1 for imageUrls index 1 and the slot 2 views.
     */
    class ImageSlot2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class DownloadAction implements Runnable {
                @Override
                public void run() {
                    downloadFile(imageUrls.get(1),imageNameEdit2,imageLayout2);
                }
            }

            DownloadAction runnable = new DownloadAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());
        }
    }

    /**
     * Same as slot 1 for imageUrls index 2 and the slot 3 views.
     */
    class ImageSlot3ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class DownloadAction implements Runnable {
                @Override
                public void run() {
                    downloadFile(imageUrls.get(2),imageNameEdit3,imageLayout3);
                }
            }

            DownloadAction runnable = new DownloadAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());
        }
    }

    /**
     * Same as slot 1 for imageUrls index 3 and the slot 4 views.
     */
    class ImageSlot4ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class DownloadAction implements Runnable {
                @Override
                public void run() {
                    downloadFile(imageUrls.get(3),imageNameEdit4,imageLayout4);
                }
            }

            DownloadAction runnable = new DownloadAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());
        }
    }

    /**
     * Binds video slot 1 to videoUrls index 0 through the same permission-wrapped download as the
     * image slots.
     */
    class VideoSlot1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class DownloadAction implements Runnable {
                @Override
                public void run() {
                    downloadFile(videoUrls.get(0),videoNameEdit1,videoLayout1);
                }
            }

            DownloadAction runnable = new DownloadAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());
        }
    }

    /**
     * Opens the imageview activity with the remote URL of slot 1 in the "src" extra. Any exception
     * while starting it is ignored, so a failure shows nothing.
     */
    class ViewImage1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class OpenImageAction implements Runnable {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(getActivity(), imageview.class);
                        intent.putExtra("src", imageUrls.get(0));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }

            OpenImageAction runnable = new OpenImageAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());

        }
    }

    /**
     * Same as ViewImage1ClickListener for imageUrls index 1.
     */
    class ViewImage2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class OpenImageAction implements Runnable {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(getActivity(), imageview.class);
                        intent.putExtra("src", imageUrls.get(1));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }

            OpenImageAction runnable = new OpenImageAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());

        }
    }

    /**
     * Same as ViewImage1ClickListener for imageUrls index 2.
     */
    class ViewImage3ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class OpenImageAction implements Runnable {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(getActivity(), imageview.class);
                        intent.putExtra("src", imageUrls.get(2));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }

            OpenImageAction runnable = new OpenImageAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());

        }
    }

    /**
     * Same as ViewImage1ClickListener for imageUrls index 3.
     */
    class ViewImage4ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            class OpenImageAction implements Runnable {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(getActivity(), imageview.class);
                        intent.putExtra("src", imageUrls.get(3));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }

            OpenImageAction runnable = new OpenImageAction();
            permissionRequester = new PermissionRequester(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    runnable,
                    permissionRequestCode
            );
            permissionRequester.requestPermissions(getActivity());

        }
    }

    /**
     * Only code 123 is handled. One permission is requested, so only the first result is checked.
     * An empty result array, which Android delivers when the request is interrupted, counts as a
     * denial. Both branches use the requester from the most recent click.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                if ((grantResults.length > 0)&&(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    permissionRequester.onPermissionGranted(getActivity());
                } else {
                    permissionRequester.showDeniedMessage(getActivity());
                }
                break;
        }
    }

    /**
     * Queues one image or direct video download and hides its row. The soft keyboard is closed
     * first, because the name field of the row usually has focus. The target path is the save
     * directory, a separator, the typed name or a timestamp when the field is empty, and then
     * TextHelper.getExtension(url) appended with no separator added.
     */
    void downloadFile(String url,EditText editName,LinearLayout layout) {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        try {
            try {
                // The id returned by DownloadHelper.startDownload is kept in
                // MainActivity.queuedIds. The last argument is the notification preference, which
                // defaults to true when it was never set.
                MainActivity.queuedIds.add(DownloadHelper.startDownload(
                        getActivity(),
                        url,
                        editName.getText().toString().isEmpty()?
                                getSavePath()+ File.separator+MediaUtils.timestampFileName()+TextHelper.getExtension(url)
                                :getSavePath()+ File.separator+editName.getText().toString()+TextHelper.getExtension(url),
                        prefs.getBoolean(
                                getResources().getString(R.string.pref_notificationdownloader),
                                true)
                ));
                // isAdded keeps the toast from running once the fragment is detached from its
                // activity.
                if(isAdded()) {
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }

                // Hiding the row stops the same slot from being queued twice. For example, one
                // image and two videos with no playlists give a count of 3, and the third queued
                // download closes the dialog.
                layout.setVisibility(View.GONE);
                if (!hasM3u8) {
                    remainingCount--;
                    if (remainingCount==0){
                        getDialog().dismiss();
                    }
                }
            } catch (Exception e) {
                // If anything in the first attempt throws, the download is tried once more with a
                // timestamp name, ignoring the typed name.
                MainActivity.queuedIds.add(DownloadHelper.startDownload(
                        getActivity(),
                        url,
                        getSavePath()+ File.separator+MediaUtils.timestampFileName()+TextHelper.getExtension(url),
                        prefs.getBoolean(
                                getResources().getString(R.string.pref_notificationdownloader),
                                true)
                ));
                if(isAdded()) {
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }

                layout.setVisibility(View.GONE);
                if (!hasM3u8) {
                    remainingCount--;
                    if (remainingCount==0){
                        getDialog().dismiss();
                    }
                }
            }
        } catch (Exception e){
            // This is reached only when the timestamp retry also fails. The row stays visible so
            // the user can try again.
            if (isAdded()){
                Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads one playlist into one file. The parameters are the URL, the HTTP method and an
     * unused third string. Progress values are whole percentages as strings. The result is "done"
     * on success and "" on any failure.
     */
    private class async extends AsyncTask<String, String, String>{
        LinearLayout progressLayout;
        LinearLayout finalLayout;
        String filePath;
        ProgressBar progressBar;
        TextView progressText;

        /**
         * Holds the views and target path of one slot, so one task class serves all three playlist
         * rows.
         */
        async(LinearLayout progressLayout, LinearLayout finalLayout, String filePath, ProgressBar progressBar,TextView progressText)
        {
            super();
            this.progressLayout = progressLayout;
            this.finalLayout = finalLayout;
            this.filePath = filePath;
            this.progressBar = progressBar;
            this.progressText = progressText;
        }

        /**
         * Runs on the UI thread. values[0] is the integer percentage formatted in doInBackground,
         * so parsing it back cannot meet a fraction.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(Integer.valueOf(values[0]));
            progressText.setText("Downloading ... "+values[0]+"%");
        }

        /**
         * Fetches the playlist with at most one redirect and reads it into memory. It then
         * downloads each segment in order and appends it to filePath. A cancel or a failed segment
         * ends the loop.
         */
        @Override
        protected String doInBackground(String... params) {

            // Lifts StrictMode checks on this worker thread only. The UI thread's policy is
            // unchanged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL url;
            HttpURLConnection conn;
            StringBuilder result = new StringBuilder();
            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // The method comes from the caller; "get" becomes "GET".
                conn.setRequestMethod(params[1].toUpperCase());
                // Each timeout is 15 000 ms and applies to connect and to each read separately,
                // not to the whole download.
                conn.setReadTimeout(15 * 1000);
                conn.setConnectTimeout(15 * 1000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 " + "(KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                conn.setUseCaches(false);

                // Only 301, 302 and 303 count as redirects, and only one hop is followed.
                // HttpURLConnection follows same-protocol redirects by default, so these codes
                // mostly reach here when Location switches protocol, such as http to https.
                boolean redirect = false;
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                }
                if (redirect) {
                    HttpURLConnection redirected = conn;
                    // Location must be an absolute URL. A relative one throws
                    // MalformedURLException, which is an IOException, so it ends in the empty
                    // result below.
                    conn = (HttpURLConnection) new URL(conn.getHeaderField("Location")).openConnection();
                    redirected.disconnect();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(15 * 1000);
                    conn.setConnectTimeout(15 * 1000);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 " + "(KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    conn.setUseCaches(false);
                }
            } catch (IOException e) {
                // An empty result makes onPostExecute show the failure toast.
                return "";
            }

            try {

                BufferedReader reader;
                try {
                    // The whole playlist is held in memory, with each line ended by a newline so
                    // TextHelper.parseM3u8Segments sees line breaks.
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();

                    // Each entry is one segment reference in playlist order, and the order sets
                    // the byte order of the output file.
                    ArrayList<String> segments = TextHelper.parseM3u8Segments(result.toString());

                    // A playlist with no segments counts as a failure, so no empty file is
                    // reported as done.
                    if (segments.size() > 0) {

                        // The header has no increment. i advances only after a segment has been
                        // copied, because any segment error returns before the increment.
                        for (int i = 0; i < segments.size(); ) {
                            // Cancellation is checked once per segment here and again for every
                            // chunk inside the copy loop.
                            if (isCancelled()) {
                                break;
                            }
                            try {
                                // Progress is sent before the segment is fetched. With four
                                // segments the values are 25, 50, 75 and 100, so 100 appears while
                                // the last segment is still loading.
                                double progress = ((double) (i+1) / segments.size()) * 100;
                                publishProgress(String.valueOf((int) progress));
                                // A segment that does not start with "http" gets a base built only
                                // from the playlist URL's protocol and host; the playlist's own
                                // path is not used. The rewritten URL is also stored back into the
                                // list.
                                if (!segments.get(i).startsWith("http")) {
                                    try {
                                        String baseUrl = TextHelper.buildBaseUrl(new URL(params[0]).getProtocol(), new URL(params[0]).getHost());
                                        segments.set(i, baseUrl + segments.get(i));
                                    } catch (MalformedURLException e) {
                                        // The segment stays unchanged here, so new URL below then
                                        // throws and the download ends as failed.
                                        e.printStackTrace();
                                    }
                                }

                                URL tsUrl = new URL(segments.get(i));

                                // openStream makes a plain request with default settings. The
                                // timeouts and User-Agent set on the playlist connection do not
                                // apply to segments.
                                InputStream is = new BufferedInputStream(tsUrl.openStream());
                                try {
                                    // The file is opened in append mode, so segments build up in
                                    // one file. Uri.parse(...).getPath() turns the plain path
                                    // string into the file path.
                                    FileOutputStream fos = new FileOutputStream(new File(Uri.parse(filePath).getPath()), true);
                                    // Records the file size before this segment so a failed copy
                                    // can be rolled back. For example, a 3 000 000 byte file whose
                                    // segment fails after 400 000 bytes is cut back to 3 000 000.
                                    long segmentStart = fos.getChannel().size();
                                    boolean written = false;
                                    try {
                                        int nRead;
                                        byte[] data = new byte[1024];

                                        // Data is copied in 1024-byte chunks. A cancel breaks out
                                        // of the loop but still sets written, so the partial
                                        // segment stays until onCancelled deletes the file.
                                        while ((nRead = is.read(data)) != -1) {
                                            if (!isCancelled()) {
                                                fos.write(data, 0, nRead);
                                            } else {
                                                break;
                                            }
                                        }
                                        written = true;
                                    } finally {
                                        // Truncation runs only when the copy threw, leaving the
                                        // file ending at the last whole segment before fos is
                                        // closed.
                                        if (!written) {
                                            fos.getChannel().truncate(segmentStart);
                                        }
                                        fos.close();
                                    }
                                } finally {
                                    is.close();
                                }

                                // only a written segment moves on
                                i++;

                            } catch (Exception e) {
                                // A segment that can't be had fails the download.
                                return "";
                            }
                        }
                    } else {
                        return "";
                    }

                } finally {
                    // The playlist connection is closed on every exit from this block, including
                    // the early empty returns.
                    conn.disconnect();
                }

                // A cancelled run can also reach this line. AsyncTask then calls onCancelled
                // instead of onPostExecute, so "done" is not shown for it.
                return "done";

            } catch (Exception e) {
                // Any other failure, such as reading the playlist stream, ends as an empty result
                // and a failure toast.
                return "";
            }
        }

        /**
         * AsyncTask calls this on the UI thread after doInBackground returns for a cancelled task,
         * in place of onPostExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Stop deletes the file at once, but the worker may open it again before it ends.
            new File(filePath).delete();
        }

        /**
         * Runs only for tasks that were not cancelled. On failure the progress row stays as it
         * was, and only a toast is shown.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("done")){
                progressLayout.setVisibility(View.GONE);
                finalLayout.setVisibility(View.VISIBLE);

                // The finished file is handed to MediaUtils.scanMediaFile, which receives the
                // activity as its context.
                MediaUtils.scanMediaFile(new File(filePath),getActivity());

                if (isAdded()){
                    Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();
                }

            } else {
                if (isAdded()){
                    Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the download folder with no trailing separator; callers add File.separator
     * themselves. The "DEFAULT" sentinel marks that no folder is stored yet. The first call builds
     * one from external storage and the folder-name resource and saves it, so later calls return
     * the stored path.
     */
    String getSavePath() {

        String directory;
        String path = prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
        if (path.equals("DEFAULT")){
            directory = Environment.getExternalStorageDirectory()+""+File.separator+getResources().getString(R.string.foldername);
            if(!new File(directory).exists()){
                // mkdir creates only the last directory level, and its result is ignored. A
                // failure shows up later when the file is written.
                new File(directory).mkdir();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir),directory);
            editor.apply();
        }else{
            // Reads the same preference again, so directory equals path here. A stored folder that
            // has been removed is created again.
            directory = prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            if(!new File(directory).exists()){
                new File(directory).mkdir();
            }
        }

        return directory;
    }

    /**
     * FEATURE_NO_TITLE must be requested before the dialog gets content. DialogFragment sets the
     * content view after this method returns, so the request is made here. Any exception is
     * ignored and the title bar stays.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {
            //noinspection ConstantConditions
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e) {
            e.getMessage();
        }

        // Touches outside the dialog do not close it. Closing through the cancel button also stops
        // any running playlist tasks.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * The window size is set after super.onStart, so it applies to the window once the dialog has
     * been shown. The dialog takes the full screen width and wraps its height to the content.
     */
    @Override
    public void onStart() {

        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                //noinspection ConstantConditions
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            catch (Exception e) {
                e.getMessage();
            }
        }
    }


}
