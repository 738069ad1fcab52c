/*
 * Lists songs in a RecyclerView and lets the user pick one, preview it and mark a time range
 * within it. Tapping a row stops the single shared MediaPlayer, loads that song, starts it,
 * records the row in lastCheckedPosition and rebinds every row. Only that row then shows a range
 * seek bar, play/pause and add buttons. Moving the range updates the adapter-wide startTime and
 * endTime. A Runnable polls every 100 ms and pauses playback once it passes endTime. The add
 * button hands the title, path, mode and range to AudioActivity.setSelectedURI. Filtering swaps
 * the shown list, stops playback and clears the selection.
 */
package com.dorvoto.Adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvoto.Activity.AudioActivity;
import com.dorvoto.Models.SongDetail;
import com.dorvoto.Utils.Utilities;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.videotrimmer.video.trimmer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.MyViewHolder> implements Filterable {
    /**
     * One player is shared by all rows, so at most one song is loaded at a time.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Passed unchanged as the mode argument to AudioActivity.setSelectedURI.
     */
    String operation = "single";
    /**
     * Millisecond range of the selected row, written by the range bar listener and reset on each
     * bind of that row. It is read by the polling Runnable and the add button.
     */
    long startTime = 0, endTime;
    /**
     * songDetailsList is the list currently shown, replaced by the filter; mArrayList is the full
     * list the filter searches. Both start as the same list object.
     */
    ArrayList<SongDetail> songDetailsList;
    private ArrayList<SongDetail> mArrayList;
    Context mContext;
    Utilities utils;
    private HashMap<String, Boolean> hashMapSelectedSong;
    private TextView start_time1, end_time1;
    private LinearLayout seekbar_container;
    private double ceiling1 = 100, floor = 0;
    /**
     * No adapter position is negative, so -200 means no row is selected; publishResults resets to
     * it.
     */
    private int lastCheckedPosition = -200;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * polling Runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    public SongsListAdapter(Context context, ArrayList<SongDetail> arrayList) {
        mContext = context;
        mArrayList = arrayList;
        songDetailsList = arrayList;
        mediaPlayer = new MediaPlayer();
        utils = new Utilities();
        hashMapSelectedSong = new HashMap<>();
        hashMapSelectedSong.put("default", false);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {


        holder.textViewSongName.setText(songDetailsList.get(position).getTitle());
        holder.textViewArtistName.setText(songDetailsList.get(position).getAlbum_name());

        // Every bind sets visibility and background explicitly because rows are recycled; a view
        // that once held the selected row must collapse again when bound elsewhere.
        if (position == lastCheckedPosition) {
            holder.linearSeekLayout.setVisibility(View.VISIBLE);
            holder.linearAddAudio.setVisibility(View.VISIBLE);
            holder.linearLayoutItem.setBackgroundColor(mContext.getResources().getColor(R.color.selected_color));

            // The bar is looked up on each bind rather than stored in the holder, and its
            // listeners are replaced each time.
            final CrystalRangeSeekbar rangeSeekbar = holder.itemView.findViewById(R.id.rangeSeekbar);
            if (mediaPlayer != null) {
                rangeSeekbar.setMinValue(0);
                // Duration is in milliseconds. The range resets to the full track on every bind of
                // the selected row, until the range is moved.
                rangeSeekbar.setMaxValue(mediaPlayer.getDuration());
                // Rebinding discards any earlier range, so startTime and endTime match the full
                // span the bar was just reset to.
                startTime = 0;
                endTime = mediaPlayer.getDuration();
                holder.updateProgressBar();
            }

            // Toggles playback; pausee is the icon set while paused and playty while playing, and
            // resuming restarts the 100 ms polling.
            holder.btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer == null)
                        return;
                    if (mediaPlayer.isPlaying()) {
                        holder.btnPlayPause.setImageResource(R.drawable.pausee);
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        holder.btnPlayPause.setImageResource(R.drawable.playty);
                        holder.updateProgressBar();
                    }
                }
            });

            if (mediaPlayer != null) {
                // Setting a new completion listener on the shared player replaces the previous
                // one, so only the most recently bound selected row gets its icon reset.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        holder.btnPlayPause.setImageResource(R.drawable.pausee);
                    }
                });
            }

            final TextView tv_min = holder.itemView.findViewById(R.id.tv_min);
            final TextView tv_max = holder.itemView.findViewById(R.id.tv_max);
            final TextView tv_diff = holder.itemView.findViewById(R.id.tv_diff);
            // Fires while the thumbs move. For example, min 15000 and max 45000 set startTime
            // 15000 and endTime 45000, and tv_diff shows 30000 ms as formatted by Utilities.
            rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                @Override
                public void valueChanged(Number minValue, Number maxValue) {
                    tv_min.setText(String.valueOf(utils.milliSecondsToTimer(minValue.longValue())));
                    tv_max.setText(String.valueOf(utils.milliSecondsToTimer(maxValue.longValue())));
                    startTime = minValue.longValue();
                    endTime = maxValue.longValue();
                    tv_diff.setText(String.valueOf(utils.milliSecondsToTimer(maxValue.longValue() - minValue.intValue())));
                }
            });

            rangeSeekbar.setOnRangeSeekbarFinalValueListener(new FinalValueListener());
        } else {
            holder.linearSeekLayout.setVisibility(View.GONE);
            holder.linearAddAudio.setVisibility(View.GONE);
            holder.linearLayoutItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }


        // stop and reset return the shared player to its idle state, which MediaPlayer requires
        // before a new data source can be set.
        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer != null)
                {
                    try
                    {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    catch(Exception ex)
                    {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                }
                // Load failures are only printed; the row is still marked selected below, so it
                // expands even when nothing plays.
                try {
                    mediaPlayer.setDataSource(songDetailsList.get(position).getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastCheckedPosition = position;
                // Rebinding every row collapses the previously selected row and expands this one.
                notifyItemRangeChanged(0,songDetailsList.size());


            }
        });

        // The context must be an AudioActivity. The range goes over as decimal millisecond
        // strings, such as "15000" and "45000".
        holder.linearAddAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AudioActivity) mContext).setSelectedURI(songDetailsList.get(position).getTitle(),
                        songDetailsList.get(position).getPath(),
                        operation,
                        startTime + "",
                        endTime + ""
                );
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null shown list counts as empty.
        return songDetailsList != null ? songDetailsList.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter instance.
        return new SongFilter();
    }

    class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String charString = constraint.toString().toLowerCase();
            // Runs on a worker thread, so the shown list changes only in publishResults.
            ArrayList<SongDetail> shownList;
            if (charString.isEmpty())
                shownList = mArrayList;
            else {
                ArrayList<SongDetail> filteredList = new ArrayList<>();
                for (SongDetail songDetails : mArrayList) {
                    // Case-insensitive substring match on artist, title or album name; a song
                    // matching any one of the three is kept.
                    if (songDetails.getArtist().toLowerCase().contains(charString) || songDetails.getTitle().toLowerCase().contains(charString) || songDetails.getAlbum_name().toLowerCase().contains(charString))
                        filteredList.add(songDetails);
                }
                shownList = filteredList;
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = shownList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Positions from the old list no longer apply, so playback stops and the selection is
            // cleared before every row is redrawn.
            songDetailsList = (ArrayList<SongDetail>) results.values;
            try {
                if(mediaPlayer != null)
                {
                    try
                    {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    catch(Exception ex)
                    {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                }
                lastCheckedPosition = -200;
                notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewSongName, textViewArtistName;
        ImageView imageViewSongThumb, btnPlayPause, linearAddAudio;
        RelativeLayout linearLayoutItem;
        LinearLayout linearLayoutPlay, linearSeekLayout;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewSongName = itemView.findViewById(R.id.inflate_allsong_textsongname);
            textViewArtistName = itemView.findViewById(R.id.inflate_allsong_textsongArtisName);
            imageViewSongThumb = itemView.findViewById(R.id.inflate_allsong_imgSongThumb);
            linearLayoutItem = itemView.findViewById(R.id.inflate_allsong_row);
            linearSeekLayout = itemView.findViewById(R.id.linear_seek);
            linearAddAudio = itemView.findViewById(R.id.linear_add_audio);
            btnPlayPause = itemView.findViewById(R.id.btn_play_pause);
        }


        public void updateProgressBar() {
            // Each call starts its own 100 ms polling chain.
            mHandler.postDelayed(updateSeekBar, 100);
        }

        // stops playback and rewinds to the range start once the selected end is passed
        Runnable updateSeekBar = new Runnable() {
            public void run() {
                try {
                    // Keeps polling while inside the range; for example, with endTime 45000 a
                    // position of 45100 pauses playback, seeks back to startTime and ends the
                    // chain. An exception also ends it silently.
                    if (mediaPlayer.getCurrentPosition() <= endTime) {
                        mHandler.postDelayed(this, 100);
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            mediaPlayer.seekTo((int) startTime);
                            btnPlayPause.setImageResource(R.drawable.pausee);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        };

    }

    /**
     * Children are deleted first, since File.delete only removes empty directories.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public File getAudioOutPutPath() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp");
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                folder = new File(System.getenv("SECONDARY_STORAGE") + "/karaokeoffline/.tmp");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    if (!folder.exists()) {
                        if (!folder.mkdirs()) {
                            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp");
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                        }
                    }
                }
            } else {
                folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        }
        return folder;
    }

    /**
     * When the user releases a thumb, the player seeks to the range start, so playback resumes
     * from the chosen beginning.
     */
    class FinalValueListener implements OnRangeSeekbarFinalValueListener {
        @Override
        public void finalValue(Number minValue, Number maxValue) {
            Log.d("CRS=>", minValue + " : " + maxValue);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(minValue.intValue());
                } catch (Exception ignore) {

                }
            }
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, 8 dp at 480 dpi gives 24 px.
     */
    public float dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
