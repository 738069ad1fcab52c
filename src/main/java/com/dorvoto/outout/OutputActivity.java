package com.dorvoto.outout;

import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvoto.Displayvideo;

import java.io.File;
import java.util.ArrayList;

/**
 * The created videos: the files of the folder "bucketName" under external storage, in a grid of
 * three columns. A tap plays one.
 */
public class OutputActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("bucketName"));
        File[] files = folder.listFiles();
        ArrayList<String> videos = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                // The exports' progress files live in the hidden ".temp" folder beside them.
                if (file.isFile()) {
                    videos.add(file.getAbsolutePath());
                }
            }
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new Displayvideo(this, videos, this));
        setContentView(grid);
    }
}
