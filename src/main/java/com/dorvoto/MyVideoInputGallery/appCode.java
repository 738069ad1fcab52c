package com.dorvoto.MyVideoInputGallery;

import android.content.Context;
import android.content.Intent;

import com.dorvoto.Activity.PlayerActivity;

public class appCode {

    /**
     * Opens the player on the chosen video. The position is the row's in the list it was picked
     * from; the player needs only the path.
     */
    public static void selectOnevideo(String path, int position, Context context) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }
}
