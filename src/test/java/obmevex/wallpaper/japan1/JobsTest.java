/*
 * One test for each job of the app, through its screens as they start one another.
 */
package obmevex.wallpaper.japan1;

import static obmevex.wallpaper.japan1.Screens.atPicture;
import static obmevex.wallpaper.japan1.Screens.follow;
import static obmevex.wallpaper.japan1.Screens.online;
import static obmevex.wallpaper.japan1.Screens.shownPicture;
import static obmevex.wallpaper.japan1.Screens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Tests index this array with positions up to 60, so it must hold at least 61 pictures.
     */
    private static final Integer[] PICS = Value.ARRAY_PIC_ID;

    @Before
    public void mountStorage() {
        // savePicture expects writes to succeed, so storage is mounted before every test here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void launch() throws Exception {
        // The test expects the first launch to show the bottom bar and wait for the go button.
        FirstLaunchActivity first = start(FirstLaunchActivity.class);
        assertTrue(first.findViewById(R.id.bottom_bar).isShown());
        first.findViewById(R.id.ib_info).performClick();
        assertEquals(first.getString(R.string.dlg_about),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        first.findViewById(R.id.ib_go).performClick();
        assertTrue(first.isFinishing());
        assertTrue(follow(first) instanceof MainSimpleActivity);

        // Robolectric keeps app state for the whole test, so this second start is expected to act
        // as a later launch: the bar is hidden and the screen doesn't finish during setup.
        FirstLaunchActivity later = start(FirstLaunchActivity.class);
        assertEquals(View.INVISIBLE, later.findViewById(R.id.bottom_bar).getVisibility());
        assertFalse(later.isFinishing());
        // The later launch is expected to finish by itself after a while. The loop idles the main
        // looper every 50 ms until that happens, giving up after 10 seconds of real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!later.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(later.isFinishing());
        assertTrue(follow(later) instanceof MainSimpleActivity);
    }

    @Test
    public void browseOneAtATime() {
        MainSimpleActivity simple = start(MainSimpleActivity.class);
        // shownPicture reads the switcher's next view, because of how the Robolectric shadow
        // tracks the shown child.
        assertEquals((int) PICS[0], shownPicture(simple));
        assertTrue(ShadowToast.showedToast(simple.getString(R.string.toast_enter_main)));
        simple.findViewById(R.id.ib_next).performClick();
        assertEquals((int) PICS[1], shownPicture(simple));
        assertTrue(ShadowToast.showedToast(simple.getString(R.string.toast_tip_clickphoto)));
        // ib_last steps back one picture, from PICS[1] to PICS[0].
        simple.findViewById(R.id.ib_last).performClick();
        assertEquals((int) PICS[0], shownPicture(simple));

        // The pic_location extra sets the starting position: 40 opens on PICS[40].
        assertEquals((int) PICS[40], shownPicture(start(MainSimpleActivity.class, atPicture(MainSimpleActivity.class, 40))));
    }

    @Test
    public void browseAsGallery() {
        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 7));
        Gallery view = gallery.findViewById(R.id.gallery);
        // The gallery holds every picture and selects the position from the extra, here 7.
        assertEquals(PICS.length, view.getCount());
        assertEquals(7, view.getSelectedItemPosition());
        assertTrue(ShadowToast.showedToast(gallery.getString(R.string.toast_tip_gallery)));
    }

    @Test
    public void fullSizeView() throws Exception {
        MainSimpleActivity simple = start(MainSimpleActivity.class, atPicture(MainSimpleActivity.class, 3));
        // Clicking the switcher is expected to open the full-size screen on the current picture,
        // PICS[3].
        simple.findViewById(R.id.switcher).performClick();
        DisplayActivity display = (DisplayActivity) follow(simple);
        assertEquals((int) PICS[3], shownPicture(display.findViewById(R.id.picture)));

        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 0));
        ((Gallery) gallery.findViewById(R.id.gallery)).performItemClick(null, 9, 9);
        display = (DisplayActivity) follow(gallery);
        assertEquals((int) PICS[9], shownPicture(display.findViewById(R.id.picture)));
    }

    @Test
    public void savePicture() throws Exception {
        MainSimpleActivity simple = start(MainSimpleActivity.class, atPicture(MainSimpleActivity.class, 2));
        simple.findViewById(R.id.ib_download).performClick();
        // The saved file is named after the position, so position 2 writes japan1_2.JPEG under
        // Value.SAVE_DIR.
        assertJpeg(new File(Value.SAVE_DIR + "japan1_2.JPEG"));
        assertEquals(simple.getString(R.string.download_successed), ShadowToast.getTextOfLatestToast());

        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 4));
        // On the gallery screen, the set_ad button saves the selected picture, position 4.
        gallery.findViewById(R.id.set_ad).performClick();
        assertJpeg(new File(Value.SAVE_DIR + "japan1_4.JPEG"));
        assertEquals(gallery.getString(R.string.download_successed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks only the first two bytes, which must be the JPEG start marker FF D8. A missing file
     * throws, and a file under two bytes fails the read count.
     */
    private static void assertJpeg(File file) throws Exception {
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
    }

    @Test
    public void switchStyle() throws Exception {
        MainSimpleActivity simple = start(MainSimpleActivity.class, atPicture(MainSimpleActivity.class, 11));
        // Menu item 2 switches style, and the position carries over: picture 11 stays selected in
        // the gallery.
        shadowOf(simple).clickMenuItem(2);
        assertTrue(simple.isFinishing());
        MainGalleryActivity gallery = (MainGalleryActivity) follow(simple);
        assertEquals(11, ((Gallery) gallery.findViewById(R.id.gallery)).getSelectedItemPosition());

        shadowOf(gallery).clickMenuItem(2);
        assertTrue(gallery.isFinishing());
        // Switching back gives the simple screen on the same picture, PICS[11].
        assertEquals((int) PICS[11], shownPicture(follow(gallery)));
    }

    @Test
    public void appWall() throws Exception {
        // Both icons point at file URLs that don't exist, so the cells are expected to keep their
        // placeholder.
        online("app_recommend", "{display_style:'grid', title:'Our apps', extend:'',"
                + " app_list:[{name:'Sakura', packagename:'a.sakura', icon:'file:///none/a.png'},"
                + " {name:'Fuji', packagename:'b.fuji', icon:'file:///none/b.png'}]}");
        MainSimpleActivity simple = start(MainSimpleActivity.class);
        simple.findViewById(R.id.ib_appwall).performClick();
        AppRecommendActivity wall = (AppRecommendActivity) follow(simple);
        assertEquals("Our apps", ((TextView) wall.findViewById(R.id.app_recommend_title)).getText().toString());
        GridView grid = wall.findViewById(R.id.app_recommend_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Fuji", ((TextView) cell.findViewById(R.id.ar_item_gridview_tv_name)).getText().toString());
        ImageView icon = cell.findViewById(R.id.ar_item_gridview_iv_cover);
        assertEquals(R.drawable.push_icon, shownPicture(icon));
        // Both the cell click and the icon click are expected to open the market page for the
        // app's package, b.fuji.
        grid.performItemClick(cell, 1, 0);
        assertEquals("market://details?id=b.fuji", shadowOf(wall).getNextStartedActivity().getDataString());
        icon.performClick();
        assertEquals("market://details?id=b.fuji", shadowOf(wall).getNextStartedActivity().getDataString());
        // Once no market app exists, the same two clicks must start nothing and not crash.
        noMarketApp();
        grid.performItemClick(cell, 1, 0);
        icon.performClick();
        assertNull(shadowOf(wall).getNextStartedActivity());

        // Menu item 5 opens the wall from both screens; the gallery also has its own button for
        // it.
        shadowOf(simple).clickMenuItem(5);
        assertAppWall(shadowOf(simple).getNextStartedActivity());
        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 0));
        gallery.findViewById(R.id.button).performClick();
        assertAppWall(shadowOf(gallery).getNextStartedActivity());
        shadowOf(gallery).clickMenuItem(5);
        assertAppWall(shadowOf(gallery).getNextStartedActivity());
    }

    /** From here on, no app on the device handles market links. */
    private static void noMarketApp() {
        // With checkActivities on, Robolectric records no started activity for an intent that
        // nothing on the device resolves. No activity for market links is registered, so market
        // intents start nothing from here on, for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static void assertAppWall(Intent intent) {
        assertEquals(AppRecommendActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void exitDialog() {
        MainSimpleActivity simple = start(MainSimpleActivity.class);
        // Back returns true, so the key is consumed and an exit dialog shows instead of the screen
        // closing.
        assertTrue(simple.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The idle runs the click's queued work. The positive button is expected to open this
        // app's own market page and finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=obmevex.wallpaper.japan1",
                shadowOf(simple).getNextStartedActivity().getDataString());
        assertTrue(simple.isFinishing());

        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 0));
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(gallery.isFinishing());
        // The negative button finishes the screen without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(gallery.isFinishing());

        // Even with no market app, the positive button must still finish both screens.
        noMarketApp();
        for (Activity screen : new Activity[] {start(MainSimpleActivity.class),
                start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 0))}) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void onlineNotice() {
        // All three online values are expected to be copied into the "com.jiangyou.online.argu"
        // preferences, and the notice text shown in a dialog.
        online("notify_dialog_enable", "1");
        online("notify_dialog_msg", "New pictures every week");
        online("fullad_delay", "30");
        MainSimpleActivity simple = start(MainSimpleActivity.class);
        assertEquals("New pictures every week",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        SharedPreferences cache = simple.getSharedPreferences("com.jiangyou.online.argu", Context.MODE_PRIVATE);
        assertEquals("1", cache.getString("notify_dialog_enable", null));
        assertEquals("New pictures every week", cache.getString("notify_dialog_msg", null));
        assertEquals("30", cache.getString("fullad_delay", null));
    }

    @Test
    public void fullScreenAd() {
        online("fullad_delay", "5");
        start(MainSimpleActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ShadowLog.getLogsForTag("onRequestAd").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowLog.getLogsForTag("onRequestAd").size());
        assertEquals(1, ShadowLog.getLogsForTag("onFailedReceiveAd").size());
    }

    @Test
    public void setAsWallpaper() {
        MainSimpleActivity simple = start(MainSimpleActivity.class);
        // setAsWallpaper takes a position into PICS, not a resource id.
        simple.setAsWallpaper(5);
        assertWallpaper(5, simple);
        MainGalleryActivity gallery = start(MainGalleryActivity.class, atPicture(MainGalleryActivity.class, 0));
        gallery.setAsWallpaper(60);
        assertWallpaper(60, gallery);
    }

    private static void assertWallpaper(int position, android.content.Context context) {
        // Only the top-left pixel of the system wallpaper is compared with the decoded resource.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), PICS[position]);
        assertEquals(picture.getPixel(0, 0), wallpaper.getPixel(0, 0));
    }
}
