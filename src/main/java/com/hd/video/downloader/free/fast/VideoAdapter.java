/*
 * Lists files in a RecyclerView, each row showing a thumbnail chosen by file type, a shortened
 * title, a modification date and a size. The adapter works on the caller's list in place: deleting
 * from a row menu removes the file from disk, then from that list, then tells the view which row
 * went. A tap on the card opens the file, a gif in the gifanimate screen and anything else through
 * MediaUtils.openMedia. The menu button and a long press both open the same popup with play,
 * rename, move, share and delete. The currentFile field is shared scratch state that each bind and
 * each delete overwrites.
 */
package com.hd.video.downloader.free.fast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.macao.directorypicker.directoryPicker;

import app.files.MediaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>{
    /**
     * The caller's own list, assigned without copying, so removals here change it and getItemCount
     * reads its current size.
     */
    private ArrayList<MediaItem> items;
    private Activity activity;
    /**
     * Index 0 is the row's menu button and index 1 its card; the holder finds both views by these
     * ids, and the click handlers tell the two apart by comparing v.getId() with the same entries.
     */
    private int[] clickIds = new int[]{R.id.menu, R.id.card_view};
    /**
     * Holds whichever file was bound or deleted last; nothing relies on it between calls.
     */
    private File currentFile;
    VideoAdapter(Activity activity, ArrayList<MediaItem> items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Treats the argument as seconds since the epoch and multiplies by 1000 for Date, so
     * 1473451856 becomes 1473451856000 ms. The text uses the device's default locale, and
     * SimpleDateFormat also applies the default time zone since none is set.
     */
    private String formatDate(long fileLastModified) {

        Calendar c = Calendar.getInstance();
        int offset = TimeZone.getDefault().getOffset(c.getTimeInMillis());
        c.add(Calendar.MILLISECOND, offset);

        String dateFormatToApply = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(dateFormatToApply, Locale.getDefault());
        Date date = new Date(fileLastModified*1000L);

        return format.format(date);
    }

    /**
     * Titles longer than this are cut to exactly this many characters, extension included if it
     * falls inside; shorter ones drop everything from the last dot. So "clip.mp4" shows "clip",
     * and the 28-character "holiday_video_2020_final.mp4" shows "holiday_video_2020_f". A title
     * without a dot is shown unchanged.
     */
    int maxTitleLength = 20;
    /**
     * Size of the row bound last, in bytes.
     */
    Long fileSize;

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        final MediaItem mediaItem = items.get(position);
        currentFile = new File(mediaItem.getPath());
        // Only non-directory entries are bound; for a directory every view in the row keeps what
        // it had.
        if(!currentFile.isDirectory()) {

            // Checks run in this order: video, audio, image, pdf. A file matching none of them
            // keeps whatever thumbnail the view already has. A recycled row loses its badges first.
            holder.playIcon.setVisibility(View.GONE);
            holder.gifIcon.setVisibility(View.GONE);
            if(MediaUtils.isVideoFile(mediaItem.getPath())) {

                holder.playIcon.setVisibility(View.VISIBLE);
                try {
                    // Glide loads a frame of the video file into the thumbnail and shows the
                    // placeholder until then; a failure is swallowed so the title, date and size
                    // still bind.
                    Glide.with(activity).load(currentFile).placeholder(R.drawable.thunbails).into(holder.thumbnail);
                }catch(Exception e){e.getStackTrace();}

            }else if(MediaUtils.isAudioFile(mediaItem.getPath())) {


                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.music));

            }else if(MediaUtils.isImageFile(mediaItem.getPath())) {

                // The path is lower-cased first, so both ".gif" and ".GIF" get the badge.
                if (mediaItem.getPath().toLowerCase().endsWith(".gif")) {
                    holder.gifIcon.setVisibility(View.VISIBLE);
                }
                // Picasso decodes the image file itself into the thumbnail.
                Picasso.with(activity).load(currentFile)
                        .into(holder.thumbnail);
            }else if(MediaUtils.isPdfFile(mediaItem.getPath())){
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.pdf));
            }

        // Long titles are cut, shorter ones lose their extension
        holder.titleView.setText(mediaItem.getTitle().length() > maxTitleLength ? mediaItem.getTitle().substring(0, maxTitleLength) : mediaItem.getTitle().lastIndexOf(".") >= 0 ? mediaItem.getTitle().substring(0, mediaItem.getTitle().lastIndexOf(".")) : mediaItem.getTitle());

      try {
          // Timestamps longer than ten digits are cut down to seconds
          long lastModified = mediaItem.getModified().toString().length() > "1473451856".length() ? Integer.parseInt(mediaItem.getModified().toString().substring(0, "1473451856".length())) : mediaItem.getModified().longValue();
          holder.dateView.setText(formatDate(lastModified));
      }catch (Exception e){
          e.getStackTrace();
      }

       try {
            // File.length() gives 0 for a missing file, so such a row shows a zero size instead of
            // failing.
            fileSize = currentFile.length();
        holder.sizeView.setText(Formatter.formatShortFileSize(activity, fileSize));
       }catch (Exception e){e.getStackTrace();}


    }}

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);
        return new VideoViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views; the constructor registers this holder as listener for menu-button
     * clicks, card clicks and card long presses, so all three gestures come back here.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener ,View.OnLongClickListener{
        private TextView titleView, sizeView;

        private TextView dateView;
        private ImageView thumbnail;
        private ImageButton  menuButton;
        private ImageView playIcon;
        private ImageView gifIcon;
        private CardView cardView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            playIcon = itemView.findViewById(R.id.iconplayer);
            gifIcon = itemView.findViewById(R.id.iconplayergif);
            titleView = itemView.findViewById(R.id.title);
            sizeView = itemView.findViewById(R.id.size);
            dateView = itemView.findViewById(R.id.lastmodifed);
            menuButton = itemView.findViewById(clickIds[0]);
            cardView =itemView.findViewById(clickIds[1]);
            menuButton.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }

        @Override
    public void onClick(View v) {
            // The position is read at click time, so the item follows earlier removals. A row that
            // is being removed has none.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final MediaItem  mediaItem = items.get(getAdapterPosition());
     // A menu-button click builds a popup anchored on that button, while a card click skips the
     // menu and opens the file.
     if(clickIds[0] == v.getId()) {

         PopupMenu popup = new PopupMenu(activity,menuButton);
         MenuInflater inflater = popup.getMenuInflater();
         inflater.inflate(R.menu.popup_menu, popup.getMenu());

         popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
             @Override
             public boolean onMenuItemClick(MenuItem item) {
                 if (item.getItemId() == R.id.menu_play) {
                     // Paths ending in ".gif" go to the gifanimate screen under the "gif" extra,
                     // which that screen reads; any other path goes to MediaUtils.openMedia.
                     if (mediaItem.getPath().endsWith(".gif")) {
                         Intent gif = new Intent(activity, gifanimate.class);
                         gif.putExtra("gif", mediaItem.getPath());
                         activity.startActivity(gif);
                     } else {
                         MediaUtils.openMedia(mediaItem.getPath(), activity);
                     }
                 } else if (item.getItemId() == R.id.menu_rename) {
                     // The activity handed to the adapter must be a FragmentActivity here, or this
                     // cast throws.
                     FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                     // Create and show the dialog.
                     RenameDialog newFragment = RenameDialog.newInstance(mediaItem.getPath());
                     newFragment.setCancelable(false);
                     newFragment.show(fm, "fragment_alert");
                 } else if (item.getItemId() == R.id.menu_movefile) {
                     // The path goes into the static field before the picker starts, so the code
                     // that receives the result can tell which file to move. The same request code
                     // is passed both as an extra and to startActivityForResult.
                     recyclerview.fileToMove = mediaItem.getPath();
                     Intent intent = new Intent(activity, directoryPicker.class);
                     intent.putExtra(String.valueOf(com.macao.directorypicker.c.g), "");
                     intent.putExtra(String.valueOf(com.macao.directorypicker.c.e), true);
                     intent.putExtra(String.valueOf(com.macao.directorypicker.c.a), recyclerview.moveRequestCode);
                     activity.startActivityForResult(intent, recyclerview.moveRequestCode);
                 } else if (item.getItemId() == R.id.menu_share) {
                     MediaUtils.shareFile(mediaItem.getPath(), activity);
                 } else if (item.getItemId() == R.id.menu_delete) {
                     // The list changes only when the file exists and delete() reports success;
                     // otherwise the row stays as it is.
                     currentFile = new File(mediaItem.getPath());
                     if (currentFile.exists()) {
                         if (currentFile.delete()) {
                             try {
                                 // The scan broadcast makes the media index drop the file. The
                                 // scanner takes file URIs only, on every version. Broadcast
                                 // errors are swallowed and do not stop the row removal.
                                 activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                         Uri.fromFile(currentFile)));
                             } catch (Exception e) {
                                 e.getStackTrace();
                             }
                             // Read once: after notifyItemRemoved, getAdapterPosition() gives
                             // NO_POSITION.
                             int position = getAdapterPosition();
                             items.remove(position);
                             notifyItemRemoved(position);
                             // Rebinds every row from the removed position on, so the rows below
                             // it are bound again against the shortened list.
                             notifyItemRangeChanged(position, items.size());


                         }
                     }
                 }
                 // Every menu choice counts as handled, including ids not matched above.
                 return true;
             }
         });
         popup.show();
     }else if(clickIds[1] == v.getId()){
         if (mediaItem.getPath().endsWith(".gif")) {
             Intent gif = new Intent(activity, gifanimate.class);
             gif.putExtra("gif", mediaItem.getPath());
             activity.startActivity(gif);
         } else {
             MediaUtils.openMedia(mediaItem.getPath(), activity);
         }
     }
 }

        @Override
        public boolean onLongClick(View v) {
            // Without a position the long press is not consumed.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) return false;
            final MediaItem  mediaItem = items.get(getAdapterPosition());
         if(clickIds[1] == v.getId()){

             // The same popup as the menu button, anchored on the card instead; each menu branch
             // below does what its match in onClick does.
             PopupMenu popup = new PopupMenu(activity, cardView);
             MenuInflater inflater = popup.getMenuInflater();
             inflater.inflate(R.menu.popup_menu, popup.getMenu());
             popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                 @Override
                 public boolean onMenuItemClick(MenuItem item) {
                     if (item.getItemId() == R.id.menu_play) {
                         if (mediaItem.getPath().endsWith(".gif")) {
                             Intent gif = new Intent(activity, gifanimate.class);
                             gif.putExtra("gif", mediaItem.getPath());
                             activity.startActivity(gif);
                         } else {
                             MediaUtils.openMedia(mediaItem.getPath(), activity);
                         }
                     } else if (item.getItemId() == R.id.menu_rename) {
                         FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                         // Create and show the dialog.
                         RenameDialog newFragment = RenameDialog.newInstance(mediaItem.getPath());
                         newFragment.setCancelable(false);
                         newFragment.show(fm, "fragment_alert");
                     } else if (item.getItemId() == R.id.menu_movefile) {
                         recyclerview.fileToMove = mediaItem.getPath();
                         Intent intent = new Intent(activity, directoryPicker.class);
                         intent.putExtra(String.valueOf(com.macao.directorypicker.c.g), "");
                         intent.putExtra(String.valueOf(com.macao.directorypicker.c.e), true);
                         intent.putExtra(String.valueOf(com.macao.directorypicker.c.a), recyclerview.moveRequestCode);
                         activity.startActivityForResult(intent, recyclerview.moveRequestCode);
                     } else if (item.getItemId() == R.id.menu_share) {
                         MediaUtils.shareFile(mediaItem.getPath(), activity);
                     } else if (item.getItemId() == R.id.menu_delete) {
                         currentFile = new File(mediaItem.getPath());
                         if (currentFile.exists()) {
                             if (currentFile.delete()) {
                                 try {
                                     activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                             Uri.fromFile(currentFile)));
                                 } catch (Exception e) {
                                     e.getStackTrace();
                                 }
                                 // Taken before the removal, as in onClick.
                                 int position = getAdapterPosition();
                                 items.remove(position);
                                 notifyItemRemoved(position);
                                 notifyItemRangeChanged(position, items.size());

                             }
                         }
                     }

                     return true;
                 }
             });
             popup.show();
         }
            // Consumed, so the press does not also count as a tap that opens the file.
            return true;
        }
    }
}
