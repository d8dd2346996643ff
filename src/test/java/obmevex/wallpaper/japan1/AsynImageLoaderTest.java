/*
 * The app wall's icon loader: the placeholder first, the image once it loads, and never an image
 * that failed or that a reused cell no longer asks for.
 */
package obmevex.wallpaper.japan1;

import static obmevex.wallpaper.japan1.Screens.shownPicture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AsynImageLoaderTest {

    private static final String ICON = new File("src/main/res/drawable/pic_1.png").toURI().toString();
    private static final String MISSING = new File("target/no-such-icon.png").toURI().toString();

    private final AsynImageLoader loader = new AsynImageLoader();
    private ImageView cell;

    @Before
    public void loadInPlace() {
        // The loads run at once, and their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cell = new ImageView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheImageOverThePlaceholder() {
        loader.showImageAsyn(cell, ICON, R.drawable.push_icon);
        assertEquals(R.drawable.push_icon, shownPicture(cell));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedOrStaleLoadLeavesThePlaceholder() {
        loader.showImageAsyn(cell, MISSING, R.drawable.push_icon);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.push_icon, shownPicture(cell));

        loader.showImageAsyn(cell, ICON, R.drawable.push_icon);
        loader.showImageAsyn(cell, MISSING, R.drawable.push_icon);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.push_icon, shownPicture(cell));
    }
}
