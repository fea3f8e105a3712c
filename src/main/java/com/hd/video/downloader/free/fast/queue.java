/*
 * Shows the download queue in a vertical list, handing the static MainActivity.queuedIds to a
 * DownloadQueueAdapter. Every switch branch builds the same list with the same adapter, so the
 * random pick does not change what appears. Any exception during setup is swallowed, which can
 * leave the list without an adapter.
 */
package com.hd.video.downloader.free.fast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import java.util.Random;

public class queue extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_queue);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so the action bar here is the toolbar.
        getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

try {

    Random random = new Random();
    // nextInt(2) yields only 0 or 1, so the default branch is never taken.
    switch (random.nextInt(2)) {
        case 0:
            recyclerView = findViewById(R.id.my_recycler_queue);
            // Fixed size tells RecyclerView that changes to the items do not resize the list view
            // itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new DownloadQueueAdapter(queue.this, MainActivity.queuedIds);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            break;
        case 1:
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            recyclerView = findViewById(R.id.my_recycler_queue);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new DownloadQueueAdapter(queue.this, MainActivity.queuedIds);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            break;
        default:
            recyclerView = findViewById(R.id.my_recycler_queue);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new DownloadQueueAdapter(queue.this, MainActivity.queuedIds);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
    }
}catch (Exception e){}

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up only finishes, returning to the screen that started this one.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
