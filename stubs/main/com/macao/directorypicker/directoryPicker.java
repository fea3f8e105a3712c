// Stand-in for the directory picker library's activity. It lists the folders under its start folder
// (extra c.g; "" or none for external storage); a tap on a folder goes into it, and the first row chooses
// the folder shown: the activity finishes with RESULT_OK and that folder's absolute path under c.h.
package com.macao.directorypicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class directoryPicker extends ListActivity {
    private File folder;
    private File[] folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = getIntent().getStringExtra(c.g);
        show(start == null || start.isEmpty() ? Environment.getExternalStorageDirectory() : new File(start));
    }

    private void show(File dir) {
        folder = dir;
        folders = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (folders == null) {
            folders = new File[0];
        }
        Arrays.sort(folders);
        ArrayList<String> rows = new ArrayList<>();
        rows.add("Choose " + dir.getAbsolutePath());
        for (File f : folders) {
            rows.add(f.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position == 0) {
            setResult(RESULT_OK, new Intent().putExtra(c.h, folder.getAbsolutePath()));
            finish();
        } else {
            show(folders[position - 1]);
        }
    }
}
