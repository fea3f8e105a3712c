/*
 * Shows one image that Picasso loads from the location in the "src" extra, with an Up button that
 * closes the screen. Without the extra it shows a short toast and an empty view, and any exception
 * during loading is swallowed.
 */
package com.hd.video.downloader.free.fast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class imageview extends AppCompatActivity {
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }        imageView  = findViewById(R.id.imagetoshow);

       try {
           if (getIntent().hasExtra("src")) {
               // Picasso loads asynchronously, so the image appears after onCreate returns.
               Picasso.with(this).load(getIntent().getStringExtra("src")).into(imageView);
           } else {
           Toast.makeText(this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
       }
       }catch (Exception e){

}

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
}
