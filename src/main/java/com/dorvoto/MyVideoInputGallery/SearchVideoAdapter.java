/*
 * Shows VideoModel rows with a title, a formatted duration and a Glide thumbnail, and narrows them
 * by title through a Filter. A tap reads the file's real duration. The video is then either passed
 * on through appCode.selectOnevideo or, for clips under one second, a dialog is shown instead. Row
 * types come from the ItemEntryNew list, which is indexed like the unfiltered list, so each shown
 * video is first mapped back to its original position.
 */
package com.dorvoto.MyVideoInputGallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.videotrimmer.video.trimmer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * videoList holds the rows currently shown. filterableList keeps the full list, and every search
 * is run against it.
 */
public class SearchVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    ArrayList<ItemEntryNew> mItemEntryList;
    private List<VideoModel> filterableList;
    private List<VideoModel> videoList;

    private Context context;
    int width, height;
    public int AD_INDEX = 2;
    private int AD_TYPE = 2;
    private int POST_TYPE = 1;

    int showAdNumber = 0;


    public SearchVideoAdapter(List<VideoModel> videoList, Context context,ArrayList<ItemEntryNew> itemEntryList) {
        this.mItemEntryList = itemEntryList;
        this.videoList = videoList;
        this.context = context;
        // Both fields start as the same list object. Filtering later points videoList at a new
        // list and leaves filterableList unchanged.
        this.filterableList = videoList;

        // The context must be an Activity for the cast below; width and height hold the full
        // display size in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        this.height = displayMetrics.heightPixels;
        this.width = displayMetrics.widthPixels;

            // AD_INDEX stays 2 for lists under four entries; otherwise setIndexNew returns 1, 2 or
            // 3.
            if (this.mItemEntryList.size() >= 4) {
                AD_INDEX = 3;
                AD_INDEX = setIndexNew(this.mItemEntryList);
            }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder.getItemViewType() != AD_TYPE) {
                final MyViewHolder feedHolder = (MyViewHolder) holder;
                feedHolder.title.setText(videoList.get(position).getTitle());
                try {
                    // The duration is stored as a string of milliseconds. If it is null or not a
                    // number, parsing throws and the label is left empty.
                    feedHolder.time.setText(getTime(Long.parseLong(videoList.get(position).getDuration())));

                } catch (Exception e) {
                    feedHolder.time.setText("");
                }
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.rectanle_play)
                        .error(R.drawable.rectanle_play)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH);
                Glide.with(context).load("file://"+videoList.get(position).getPath()).apply(options).into(feedHolder.thumbnail);

                feedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stays 0 when the file can't be opened or has no duration metadata, so
                        // such videos get the dialog.
                        long timeInMilliseconds = 0;
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            // Reads the file's own duration rather than the stored value. It uses
                            // the position captured when this row was bound, which is an index
                            // into the current filtered list.
                            mmr.setDataSource(videoList.get(position).getPath());
                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            mmr.release();
                            timeInMilliseconds = Long.parseLong(duration);
                        } catch (Exception e) {

                        }
                        // A clip must last at least 1000 ms: for example, 999 ms shows the dialog
                        // and 1000 ms is selected.
                        if (timeInMilliseconds >= 1000) {
                            appCode.selectOnevideo(videoList.get(position).getPath(), position, context);
                        } else {
                            alertDialog();
                        }
                    }
                });
            }
        }


    /**
     * indexOf finds the first element of the full list equal to the shown video. This depends on
     * SearchVideoActivity filling both lists in one pass.
     */
    @Override
    public int getItemViewType(int position) {
        // The entries stand in the order of the unfiltered list, so the shown video is looked up
        // there.
        if (mItemEntryList.get(filterableList.indexOf(videoList.get(position))).getFlag()) {
            return AD_TYPE;
        } else {
            return POST_TYPE;
        }
    }




    @Override
    public int getItemCount() {
        // Counts the filtered list, not the full one, so the count shrinks as the search narrows.
        return videoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,time;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.image);
            time = view.findViewById(R.id.duration);

        }
    }


    /**
     * Splits whole seconds into hours, minutes and seconds, and drops any remainder under a
     * second. For example, 125000 ms is 125 s, giving 2 min 5 s and 02:05, while 45000 ms gives
     * 0:45. 3725000 ms is 3725 s, giving 1 h, 62 % 60 = 2 min and 5 s, so 1:02:05.
     */
    public String getTime(long millie) {
        int time = (int) (millie / 1000);
        int sec = time % 60;
        int min = time / 60;
        min = min % 60;
        int hour = time / 3600;
        if ((hour == 0) && (min != 0)) {
            return String.format("%02d:%02d", min, sec);
        } else if ((min == 0) && (hour == 0)) {
            return String.format("%d:%02d", min, sec);
        } else {
            return String.format("%d:%02d:%02d", hour, min, sec);
        }

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and each one reads and replaces this adapter's
        // videoList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on a worker thread, so the shown list changes only in publishResults.
                List<VideoModel> shownList;
                // An empty query restores the full list object itself.
                if (charString.isEmpty()) {
                    shownList = filterableList;
                } else {
                    List<VideoModel> filteredList = new ArrayList<>();
                    for (VideoModel  model : filterableList) {
                        // Matching ignores case and accepts the query anywhere in the title, so
                        // cat matches My Cat Clip.
                        String title = model.getTitle().toLowerCase();
                        if (title.contains(charString.toLowerCase())) {
                            filteredList.add(model);
                        }
                    }
                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Both possible results are ArrayLists, since the full list comes from
                // SearchVideoActivity's ArrayList, so this cast holds; notifyDataSetChanged then
                // redraws all rows.
                videoList = (ArrayList<VideoModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The dialog can't be cancelled, so it only closes through the Ok button.
     */
    public void alertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder.setMessage("Video should be more than 1 second.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Draws a number from 1 to 3 and draws again while it exceeds the list size. This is only
     * called with four or more entries, so the first draw is kept.
     */
    public int setIndexNew(List<ItemEntryNew> list) {
        Random rand = new Random();
        int targetIndex = 0;

        do {
            // Random index from 1 to 3 that does not exceed the list size
            targetIndex = rand.nextInt(3) + 1;
        } while (list.size() < targetIndex);

        return targetIndex;


    }



}
