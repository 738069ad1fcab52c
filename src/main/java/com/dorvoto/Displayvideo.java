/*
 * Backs a grid of video thumbnails: Glide loads a bitmap from each path in data, and cells are
 * reused through a ViewHolder kept as the view's tag.
 */
package com.dorvoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvoto.Activity.PlayerActivity;
import com.bumptech.glide.Glide;
import com.videotrimmer.video.trimmer.R;

import java.util.ArrayList;

/**
 * Grid adapter over a list of video paths. Each cell is a fixed square, and tapping its image
 * opens PlayerActivity on that path.
 */
public class Displayvideo extends BaseAdapter {
    /**
     * Video paths, read by position for both the thumbnail and the player.
     */
    public ArrayList<String> data;
    public Activity activity;
    private LayoutInflater inflater = null;
    Context context;
    int width, height;

    public Displayvideo(Activity a, ArrayList<String> d, Context c) {
        activity = a;
        data = d;
        context = c;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each cell is a square one third of the screen width wide, e.g. a 1080 px screen gives
        // 360 by 360 cells.
        this.width = c.getResources().getDisplayMetrics().widthPixels / 3;
        this.height = width;

    }

    /**
     * getView fills in only iv_image; the other fields stay null.
     */
    public static class ViewHolder {
        ImageView iv_image,iv_CheckBox;
        TextView txt_name;
        FrameLayout frame;
        RelativeLayout mainLay;

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the path; the path is read from data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Layout params and holder are set only on fresh inflation; a recycled view keeps its size
        // and tag.
        if (vi == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.details_list_img, parent,
                    false);
            holder = new ViewHolder();
            vi.setLayoutParams(new AbsListView.LayoutParams(width, height));
            holder.iv_image = vi.findViewById(R.id.Iv_details_img);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // A recycled cell is bound again to this position's video.
        Glide.with(context).asBitmap().load(data.get(position)).into(holder.iv_image);
        // The listener is replaced on every bind, so it opens the path for the current position
        // rather than the one the view first showed.
        holder.iv_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // PlayerActivity receives the path as the "path" extra; the intent is built from
                // the adapter's context and started from the activity.
                Intent playIntent = new Intent(context, PlayerActivity.class);
                playIntent.putExtra("path", data.get(position));
                activity.startActivity(playIntent);
            }
        });
        return vi;
    }
}
