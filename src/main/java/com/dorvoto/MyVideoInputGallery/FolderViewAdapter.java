/*
 * Binds a list of BucketEntryNew albums to a RecyclerView, one row per entry, showing the album
 * name and a Glide-loaded thumbnail from the entry's image path. getItemViewType picks each row's
 * type from the entry's flag. onBindViewHolder fills in only rows that are not flagged and only
 * logs for flagged ones. The constructor reads the screen size and, for lists of four or more
 * entries, draws a random AD_INDEX.
 */
package com.dorvoto.MyVideoInputGallery;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FolderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<BucketEntryNew> mBucketList;
    private Context context;
    int width, height;
    public int AD_INDEX = 2;
    private int AD_TYPE = 2;
    private int POST_TYPE = 1;
    int showAdNumber = 0;

    /**
     * The context must be an Activity, because it is cast to one to read the display metrics; any
     * other Context throws ClassCastException.
     */
    public FolderViewAdapter(Context context, ArrayList<BucketEntryNew> mBucketList) {
        this.mBucketList = mBucketList;
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        this.height = displayMetrics.heightPixels;
        this.width = displayMetrics.widthPixels;

        if (this.mBucketList.size() >= 4){
            AD_INDEX=3;
            AD_INDEX = setIndexNew(this.mBucketList);
        }

    }
    /**
     * Draws a number from 1 to 3 and draws again while it is larger than the list. The constructor
     * calls this only with four or more entries, so the first draw is kept.
     */
    public int setIndexNew(List<BucketEntryNew> list) {
        Random rand = new Random();
        int targetIndex = 0;
        do {
            // Random index from 1 to 3 that does not exceed the list size
            targetIndex = rand.nextInt(3) + 1;
        } while (list.size() < targetIndex);

        return targetIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same item_bucket_list layout, so a MyViewHolder exists for
        // every row.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bucket_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == AD_TYPE) {
            Log.e("FolderViewAdapter", "AD_TYPE position==" + position);
            Log.e("FolderViewAdapter", "AD_TYPE null position==" + position);
        } else {

            Log.e("FolderViewAdapter", "POST_TYPE position==" + position);

            final MyViewHolder feedHolder = (MyViewHolder) holder;

            feedHolder.title.setText(mBucketList.get(position).getalbum());
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.rectanle_play)
                    .error(R.drawable.rectanle_play)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
            Glide.with(context).load("file://" + mBucketList.get(position).getImage()).apply(options).into(feedHolder.thumbnail);


        }
    }

    @Override
    public int getItemCount() {
        return mBucketList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries with flag true are reported as AD_TYPE (2), and all others as POST_TYPE (1).
        if (mBucketList.get(position).getFlag()) {
            return AD_TYPE;
        } else {
            return POST_TYPE;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.image);

        }
    }
}
