/*
 * Shows every video in the device's external media store as a single-column list and narrows it by
 * title as the user types. onCreate first queries MediaStore into two parallel lists, one of
 * VideoModel and one of ItemEntryNew. Only after that does it build SearchVideoAdapter over both
 * lists, so the adapter sees the full lists when it sizes its ad index. A nested touch listener
 * turns taps and long presses on rows into ClickListener callbacks.
 */
package com.dorvoto.MyVideoInputGallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videotrimmer.video.trimmer.R;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoActivity extends AppCompatActivity {
    private SearchVideoAdapter videoAdapter;
    EditText editTextSearch;
    public List<VideoModel> allVideosList = new ArrayList<>();
    ArrayList<ItemEntryNew> mIteamList = new ArrayList<>();
    RecyclerView recyclerView;

    MyGetterSetter setting;
    Toolbar toolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setting = MyGetterSetter.getSettings(this);

        setContentView(R.layout.activity_searchvideo);
        // Keeps the screen on and hides the status bar for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideSoftKeyboard();
        getAllVideoList();
        initView();
    }

    @SuppressLint("WrongConstant")
    public void hideSoftKeyboard() {
        // Only a focused view supplies the window token needed to close the keyboard.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void getAllVideoList() {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE};
        // A null selection and sort order return every external video in the provider's default
        // order.
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c != null) {
            c.getCount();
            // Columns are read by their position in projection: 0 is the path, 1 is the display
            // name used as the title, 2 is the date added, 3 is the duration and 5 is the size.
            while (c.moveToNext()) {
                VideoModel video = new VideoModel();
                video.setPath(c.getString(0));
                video.setTitle(c.getString(1));
                video.setDate(c.getString(2));
                video.setDuration(c.getString(3));
                video.setSize(c.getString(5));
                allVideosList.add(video);
                // Both lists are appended in the same pass, so index i in allVideosList and in
                // mIteamList refers to the same video. Every entry is flagged false, so each row
                // is a normal row.
                mIteamList.add(new ItemEntryNew(video,false));
            }
            c.close();
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv_video);
        editTextSearch = findViewById(R.id.edt_search);
        videoAdapter = new SearchVideoAdapter(allVideosList, this,mIteamList);
        // A span count of 1 lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(),DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.deviderr);
        recyclerView.addItemDecoration(itemDecoration);
        itemDecoration.setDrawable(drawable);
        recyclerView.setAdapter(videoAdapter);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the full text, not just the change, so each search starts again from the
                // unfiltered list.
                videoAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }




    /**
     * Closes the activity when it is attached to a view.
     */
    class CloseClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {

            finish();
        }
    }
    private void setSupportedToolBar() {
    }

    /**
     * Detects taps and long presses on rows without consuming the touches, then reports the row's
     * view and position to the given ClickListener.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The detector delivers long presses itself, so the row is looked up here from
                    // where the press happened.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is checked last, so it only sees events that land on a row while a
            // listener is set.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returns false so the RecyclerView and its rows still receive every touch.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
