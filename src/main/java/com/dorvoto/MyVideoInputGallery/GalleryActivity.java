/*
 * Lists the device's video folders from MediaStore and, on a tap, queries one folder's videos and
 * shows them in a grid on the same screen. getBucketList fills mBucketList, which is both the
 * folder adapter's data and the list the tap handler indexes by position. showBucketVideos builds
 * a fresh list for the grid on each tap and swaps which of the two views is visible, and
 * onBackPressed swaps them back.
 */
package com.dorvoto.MyVideoInputGallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvoto.Adapters.GallaryAdapter;
import com.videotrimmer.video.trimmer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The screen the app starts on: the device's video folders. A tap on a folder shows its videos in
 * a grid, and back returns to the folders.
 */
public class GalleryActivity extends AppCompatActivity {
    /**
     * The same list object is the folder adapter's data and the source of tapped entries, so it
     * must be filled before the adapter is set.
     */
    ArrayList<BucketEntryNew> mBucketList = new ArrayList<>();
    RecyclerView recyclerView;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        recyclerView = findViewById(R.id.rv_folders);
        gridView = findViewById(R.id.grid_videos);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GalleryActivity.this, SearchVideoActivity.class));
            }
        });

        // Runs before the adapter is made, so the folder list has its entries when it is first
        // laid out.
        getBucketList();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FolderViewAdapter(this, mBucketList));
        recyclerView.addOnItemTouchListener(new SearchVideoActivity.RecyclerTouchListener(this, recyclerView, new SearchVideoActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                showBucketVideos(mBucketList.get(position).getalbum());
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * One entry per folder, newest first, with its newest video as thumbnail and its number of
     * videos.
     */
    public void getBucketList() {
        String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        // Newest first, so each folder's first row is its newest video and the folders fall in the
        // order of their newest video.
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        LinkedHashMap<String, String> thumbnails = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> sizes = new LinkedHashMap<>();
        if (c != null) {
            while (c.moveToNext()) {
                String bucket = c.getString(0);
                // Keeps only the first path seen for each folder; for example, rows A/v3, B/v2,
                // A/v1 give A with v3 and a count of 2, then B with v2 and a count of 1.
                if (!thumbnails.containsKey(bucket)) {
                    thumbnails.put(bucket, c.getString(1));
                }
                sizes.put(bucket, sizes.containsKey(bucket) ? sizes.get(bucket) + 1 : 1);
            }
            c.close();
        }
        // Iterates in insertion order, keeping the folder order set by the date sort.
        for (String bucket : thumbnails.keySet()) {
            mBucketList.add(new BucketEntryNew(bucket, thumbnails.get(bucket), false, sizes.get(bucket)));
        }
    }

    public void showBucketVideos(String bucket) {
        ArrayList<ItemEntryNew> mItemEntryList = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA};
        // Selects by the folder's display name, newest first; each path becomes a new VideoModel
        // wrapped in an ItemEntryNew.
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{bucket}, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                VideoModel video = new VideoModel();
                video.setPath(c.getString(0));
                mItemEntryList.add(new ItemEntryNew(video, false));
            }
            c.close();
        }
        // A new adapter is made on every tap, so the grid shows only the last folder opened.
        gridView.setAdapter(new GallaryAdapter(this, mItemEntryList));
        recyclerView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // From a folder's videos, back returns to the folders.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
