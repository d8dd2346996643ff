/*
 * What the tests share: online parameters put where the MobclickAgent stand-in reads them, and
 * screens started, or followed from the intent that another screen started, as Android does.
 */
package obmevex.wallpaper.japan1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

final class Screens {

    static void online(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static Intent atPicture(Class<? extends Activity> screen, int position) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pic_location", position);
    }

    /** Starts the screen that the given one started last, with the intent that it was given. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static int shownPicture(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Robolectric's ViewAnimator shadow counts the shown child by itself, so the real switcher
     * sets every picture on the child that it takes for the next one.
     */
    static int shownPicture(Activity simple) {
        return shownPicture((ImageView) ((ImageSwitcher) simple.findViewById(R.id.switcher)).getNextView());
    }
}
