package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvoto.MyVideoInputGallery.GalleryActivity;
import com.videotrimmer.video.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

/**
 * The start command (see the README), not a test: starts the app under Robolectric, its host
 * here, with the media store stand-in pointed at the folder named by -Dmedia, opens the launcher,
 * prints the video folders that it lists and writes a PNG screenshot of it to -Dscreenshot
 * (launcher.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric's native graphics must first be used on this thread: started from one of
        // Glide's threads, they abort the process.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        MediaStoreStandIn.install(new File(System.getProperty("media")).getAbsoluteFile());
        GalleryActivity launcher = Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
        // Glide loads the thumbnails on its own threads.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        RecyclerView folders = launcher.findViewById(R.id.rv_folders);
        System.out.println("Video folders:");
        for (int i = 0; i < folders.getChildCount(); i++) {
            System.out.println("  " + ((TextView) folders.getChildAt(i).findViewById(R.id.title)).getText());
        }
        View screen = launcher.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(System.getProperty("screenshot", "launcher.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
