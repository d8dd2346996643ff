/*
 * The rules that the two main screens rest on: the app-wall switch, the ends of the picture list,
 * saving without storage, and the online notice with its cache.
 */
package obmevex.wallpaper.japan1;

import static obmevex.wallpaper.japan1.Screens.atPicture;
import static obmevex.wallpaper.japan1.Screens.online;
import static obmevex.wallpaper.japan1.Screens.shownPicture;
import static obmevex.wallpaper.japan1.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Index of the final picture, for the last-position edge case.
     */
    private static final int LAST = Value.ARRAY_PIC_ID.length - 1;

    @Test
    public void appWallZeroHidesMenuItemAndButtonsDoNothing() {
        // An app_wall_enable value of "0" is expected to drop menu item 5 while item 2 stays, and
        // to make both wall buttons start nothing.
        online("app_wall_enable", "0");
        MainSimpleActivity simple = start(MainSimpleActivity.class);
        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 0));
        for (Activity screen : new Activity[] {simple, gallery}) {
            // A fresh RoboMenu filled by onCreateOptionsMenu directly holds only the items that
            // the screen adds.
            RoboMenu menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            assertNotNull(menu.findItem(2));
            assertNull(menu.findItem(5));
        }
        simple.findViewById(R.id.ib_appwall).performClick();
        gallery.findViewById(R.id.button).performClick();
        assertNull(shadowOf(simple).getNextStartedActivity());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void previousAtFirstAndNextAtLastStayPut() {
        MainSimpleActivity simple = start(MainSimpleActivity.class);
        // Previous at position 0 stays on the first picture, and next at LAST stays on the last;
        // neither wraps or goes out of range.
        simple.findViewById(R.id.ib_last).performClick();
        assertEquals((int) Value.ARRAY_PIC_ID[0], shownPicture(simple));
        simple = start(MainSimpleActivity.class, atPicture(MainSimpleActivity.class, LAST));
        simple.findViewById(R.id.ib_next).performClick();
        assertEquals((int) Value.ARRAY_PIC_ID[LAST], shownPicture(simple));
    }

    @Test
    public void savingWithoutMountedStorageFailsAndWritesNothing() {
        // The folder is made first, so the failure can only come from the unmounted storage state
        // and not from a missing folder.
        new File(Value.SAVE_DIR).mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainSimpleActivity simple = start(MainSimpleActivity.class, atPicture(MainSimpleActivity.class, 8));
        simple.findViewById(R.id.ib_download).performClick();
        assertEquals(simple.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 9));
        gallery.findViewById(R.id.set_ad).performClick();
        assertEquals(gallery.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // Neither save may leave a file, for position 8 or 9.
        assertFalse(new File(Value.SAVE_DIR + "japan1_8.JPEG").exists());
        assertFalse(new File(Value.SAVE_DIR + "japan1_9.JPEG").exists());
    }

    @Test
    public void onlineNoticeShowsOncePerValueAndUnsetValuesKeepTheCache() {
        online("notify_dialog_enable", "1");
        online("notify_dialog_msg", "First");
        online("fullad_delay", "10");
        start(MainSimpleActivity.class);
        start(MainSimpleActivity.class);
        // getShownDialogs counts every dialog shown so far in this test, not only those of the
        // last screen.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        online("notify_dialog_enable", "2");
        online("notify_dialog_msg", "Second");
        start(MainSimpleActivity.class);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Second", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Neither "0" nor "" may replace a cached value or show a notice. After both starts, the
        // cache still holds "2" and "10", and the dialog count stays at 2.
        online("notify_dialog_enable", "0");
        online("fullad_delay", "");
        // The cache preferences are read from this screen, but the same file is checked after the
        // next start.
        SharedPreferences cache = start(MainSimpleActivity.class).getSharedPreferences("com.jiangyou.online.argu", Context.MODE_PRIVATE);
        online("notify_dialog_enable", "");
        online("fullad_delay", "0");
        start(MainSimpleActivity.class);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("2", cache.getString("notify_dialog_enable", null));
        assertEquals("10", cache.getString("fullad_delay", null));
    }
}
