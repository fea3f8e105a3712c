package com.hd.video.downloader.free.fast;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.files.MediaUtils;

/**
 * Lists queued DownloadManager ids, and each bound row polls its own download on a separate
 * thread. Every removal takes the same id from both downloadIds and MainActivity.queuedIds.
 */
class DownloadQueueAdapter extends RecyclerView.Adapter{
    private ArrayList<Long> downloadIds;
    /**
     * Titles longer than 19 characters are shown cut to their first 19.
     */
    private int maxTitleLength=19;
    Activity activity;

    DownloadQueueAdapter(Activity a, ArrayList<Long> ids){
        // A copy: each removal takes the same id from this list and from MainActivity.queuedIds.
        downloadIds=new ArrayList<>(ids);
        activity=a;
    }

    /**
     * Drops the download's row, on the UI thread, found by its id: the position it was bound at
     * may have moved since, and another thread tracking the same id may have dropped it already.
     */
    private void removeRow(final Long downloadId){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index=downloadIds.indexOf(downloadId);
                if(index>=0) {
                    downloadIds.remove(index);
                    MainActivity.queuedIds.remove(downloadId);
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, downloadIds.size());
                    notifyDataSetChanged();
                }
            }
        });
    }

    // Polls the DownloadManager for this download until it finishes or fails, updating the row meanwhile
    private void startProgressTracking(final TextView title, final TextView path, final ProgressBar progressBar, final TextView sizeTextView, final TextView percentageTextView, final Long downloadId, final Activity activity, final int pos){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor c=null;
                try {
                    DownloadManager.Query q=null;
                    // The loop ends on STATUS_SUCCESSFUL, STATUS_FAILED, an exception, or once the
                    // activity is destroyed. Pending, running and paused downloads keep it polling.
                    while (!activity.isDestroyed()){
                        DownloadManager dm= (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        q=new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        c=dm.query(q);
                        // If the id no longer exists the cursor is empty, so the reads below throw
                        // and the outer catch drops the row and ends the thread.
                        c.moveToFirst();

                        final int downloaded=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int total=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String localUri=c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String fileTitle=c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));

                        if(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_SUCCESSFUL) {
                            removeRow(downloadId);
                            return;
                        }else if(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_FAILED) {
                            removeRow(downloadId);
                            return;
                        }else{
                            // The 100L makes the multiplication long, so downloaded*100 cannot
                            // overflow int. For example, 50,000,000 of 200,000,000 bytes gives 25.
                            // A total of -1 (size not yet known) or 0 gives 0.
                            final int progress = total > 0 ? (int) (downloaded * 100L / total) : 0;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    title.setText(fileTitle.length() > maxTitleLength ? fileTitle.substring(0, maxTitleLength) : fileTitle);
                                    path.setText(localUri);
                                    sizeTextView.setText(MediaUtils.formatProgress(progress, total));
                                    percentageTextView.setText(progress + "%");
                                    progressBar.setProgress(progress);
                                }
                            });

                            c.close();
                        }
                    }
                }catch (Exception e){
                    removeRow(downloadId);
                }finally {
                    if(c!=null) c.close();
                }
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return downloadIds.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_queue_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindDownloadItem((DownloadViewHolder) viewHolder, i);
    }

    /**
     * Every call, including a rebind of the same position, starts another tracking thread for row
     * i.
     */
    public void bindDownloadItem(DownloadViewHolder holder,final int i){
        try{
            Long id=downloadIds.get(i);
            startProgressTracking(holder.titleView, holder.pathView, holder.progressBar, holder.sizeView, holder.percentView, id, activity,i);

        }catch (Exception e){
        }
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView pathView;
        private ProgressBar progressBar;
        TextView sizeView;
        TextView percentView;
        LinearLayout removeButton;

        DownloadViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.title);
            pathView=itemView.findViewById(R.id.path);
            sizeView=itemView.findViewById(R.id.megabyte);
            percentView=itemView.findViewById(R.id.percentage);
            progressBar= itemView.findViewById(R.id.progress);
            removeButton=itemView.findViewById(R.id.remover);
            removeButton.setOnClickListener(this);

            progressBar.setProgress(0);
            // The 0–100 range matches the percentage computed in startProgressTracking.
            progressBar.setMax(100);
        }

        @Override
        public void onClick(View v) {
            // The download is cancelled in DownloadManager first. The id is then dropped from both
            // lists.
            if(R.id.remover==v.getId()){
                try {
                    // Read once: after notifyItemRemoved, getAdapterPosition() gives NO_POSITION.
                    int pos=getAdapterPosition();
                    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.remove(downloadIds.get(pos));
                    MainActivity.queuedIds.remove(downloadIds.remove(pos));
                    DownloadQueueAdapter.this.notifyItemRemoved(pos);
                    DownloadQueueAdapter.this.notifyItemRangeChanged(pos, downloadIds.size());
                }catch (Exception e){

                }
            }
        }
    }
}
