/*
 * Shows one thumbnail per video entry in an AbsListView, loading each with Glide from the entry's
 * file path. Tapping a thumbnail opens PlayerActivity with that path. The tap handler first reads
 * the file's duration with MediaMetadataRetriever, and an info dialog appears instead when the
 * duration is under 1000 ms or can't be read. Entries whose flag is true ignore taps. Callers that
 * change the list they passed in call data() to redraw the views.
 */
package com.dorvoto.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvoto.MyVideoInputGallery.ItemEntryNew;
import com.dorvoto.Activity.PlayerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.videotrimmer.video.trimmer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GallaryAdapter extends BaseAdapter {
    private Context context;
    ArrayList<ItemEntryNew> mItemEntryList;
    /**
     * Screen size in pixels from the Activity's default display, filled only by the two-argument
     * constructor.
     */
    int width, height;
    /**
     * Starts at 2; for lists of four or more entries the constructor replaces it with a random
     * value from 1 to 3.
     */
    public int AD_INDEX = 2;
    int showAdNumber = 0;
    private int AD_TYPE = 2;
    private int POST_TYPE = 1;


    /**
     * Sets only the context; the list and screen size stay unset.
     */
    public GallaryAdapter(Context context) {

        this.context = context;

    }


    @SuppressLint("WrongConstant")
    public GallaryAdapter(Context context, ArrayList<ItemEntryNew> list) {
        this.mItemEntryList = list;
        this.context = context;

        // The cast requires the context to be an Activity, otherwise a ClassCastException is
        // thrown here.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        if (this.mItemEntryList.size() >= 4) {
            AD_INDEX = 3;
            AD_INDEX = setIndexNew(mItemEntryList);
        }
    }

    /**
     * nextInt(3) gives 0 to 2, so each draw is 1 to 3, and draws repeat until the value is no
     * larger than the list size; with the four or more entries the constructor requires, the first
     * draw is always accepted.
     */
    public int setIndexNew(List<ItemEntryNew> checklist) {
        int setposi = 0;
       do {
           setposi = new Random().nextInt(3) + 1;
       }  while (checklist.size() < setposi);
        return setposi;
    }

    @Override
    public int getCount() {
        return mItemEntryList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the entry, so callers index mItemEntryList
        // directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        if (convertView == null) {

            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.details_list_img, parent, false);
            holder = new ViewHolder();
            // Layout params and the 8-pixel raw padding are set only when inflating; recycled
            // views keep them.
            v.setLayoutParams(new AbsListView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setPadding(8, 8, 8, 8);
            holder.imgIcon = v.findViewById(R.id.Iv_details_img);
            v.setTag(holder);

        } else {
                        v = convertView;
                        holder = (ViewHolder) convertView.getTag();


        }
        // Decodes each thumbnail center-cropped to 270x180 pixels, showing the gallery drawable
        // while loading and on error.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(270, 180)
                .placeholder(R.drawable.gallery)
                .error(R.drawable.gallery);

        options
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .skipMemoryCache(false);




        Glide.with(context).load("file://" + mItemEntryList.get(position).getVideoModel().getPath()).apply(options).into(holder.imgIcon);

        // The listener is set again on every bind so it captures the current position; otherwise a
        // recycled view would open the entry it was first bound to.
        holder.imgIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!mItemEntryList.get(position).getFlag()) {


                    long duration = 0;
                    // Any failure leaves duration at 0 and so leads to the dialog branch. Failures
                    // include an unreadable file, or missing metadata that makes parseLong throw
                    // on null.
                    try {
                        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                        metaRetriver.setDataSource(mItemEntryList.get(position).getVideoModel().getPath());
                        String time = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        metaRetriver.release();
                        duration = Long.parseLong(time);

                    } catch (Exception e) {

                    }


                    // videos shorter than one second are not opened
                    if (duration >= 1000) {


                        // The file path travels in the "path" extra, and starting the activity
                        // again needs the context to be an Activity.
                        Intent intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra("path", mItemEntryList.get(position).getVideoModel().getPath());
                        ((Activity) context).startActivity(intent);

                    } else {
                        alertDialog();
                    }

                }

            }
        });


        return v;
    }

    static class ViewHolder {
        ImageView imgIcon;
        ImageView imgSetAs;
        ImageView imgShare;
        ImageView imgDelete;
        TextView txtTitle;

        TextView txtDuration;


    }

    /**
     * The dialog is built with setCancelable(false), so back presses and outside taps don't close
     * it, and this button handler is the only way out.
     */
    class DismissDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();

        }
    }

    public void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Info");
        builder.setMessage("Video should be more than 1 second.");
        builder.setCancelable(false);


        builder.setPositiveButton("Ok", new DismissDialogListener());


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The constructor keeps the caller's list itself, not a copy, so edits made to that list
     * appear once this is called.
     */
    public void data() {
        notifyDataSetChanged();
    }
}
