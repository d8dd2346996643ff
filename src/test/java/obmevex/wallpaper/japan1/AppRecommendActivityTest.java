/*
 * The app wall's rules: the "extend" chain of app lists, the lists it refuses, and its title.
 */
package obmevex.wallpaper.japan1;

import static obmevex.wallpaper.japan1.Screens.online;
import static obmevex.wallpaper.japan1.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test builds its wall from the online parameters set just before, and the test expects an
 * unparsable or empty list to give an empty wall rather than an error.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendActivityTest {

    /**
     * The JSON uses single quotes and unquoted keys. extend is spliced in verbatim, so callers
     * pass "extend:'key'," with its trailing comma, or "" for no extend key; list("", "D") gives
     * one entry named D with package p.D.
     */
    private static String list(String extend, String... names) {
        StringBuilder apps = new StringBuilder();
        for (String name : names) {
            // A comma goes before every entry but the first, chosen by whether the builder is
            // still empty.
            apps.append(apps.length() == 0 ? "" : ",").append("{name:'").append(name)
                    .append("', packagename:'p.").append(name).append("', icon:'file:///none'}");
        }
        return "{display_style:'grid', title:'Apps', " + extend + " app_list:[" + apps + "]}";
    }

    /**
     * Starts a fresh wall on each call, so it reflects the parameters set at that moment; with a
     * null convertView, every cell is built new by the adapter and only its name label is read.
     */
    private static List<String> shownApps() {
        GridView grid = start(AppRecommendActivity.class).findViewById(R.id.app_recommend_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.ar_item_gridview_tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void extendChainAppendsListsInOrderUntilAMissingKeyOrAnEmptyParameter() {
        // The chain runs app_recommend to more to last, and last has no extend key, so the chain
        // ends after D.
        online("app_recommend", list("extend:'more',", "A", "B"));
        online("more", list("extend:'last',", "C"));
        online("last", list("", "D"));
        assertEquals(List.of("A", "B", "C", "D"), shownApps());

        // Pointing more at a key that was never set ends the chain after C: the missing list adds
        // nothing.
        online("more", list("extend:'nothing',", "C"));
        assertEquals(List.of("A", "B", "C"), shownApps());
    }

    @Test
    public void unparsableListEmptiesTheGridButOneWithoutDisplayStyleShows() {
        // Text that is not JSON must leave an empty grid and no crash.
        online("app_recommend", "not json");
        assertEquals(List.of(), shownApps());
        // No display_style, an empty extend and an empty icon URL must still show the one app.
        online("app_recommend", "{title:'Apps', extend:'', app_list:[{name:'A', packagename:'p.A', icon:''}]}");
        assertEquals(List.of("A"), shownApps());
    }

    @Test
    public void emptyTitleFallsBackToDefaultAndNoTitleAddsEmptyView() {
        // An empty but present title shows the default title, and the test expects no empty view
        // to be attached.
        online("app_recommend", "{display_style:'grid', title:'', extend:'', app_list:[]}");
        AppRecommendActivity wall = start(AppRecommendActivity.class);
        assertEquals(wall.getString(R.string.app_recommend_title),
                ((TextView) wall.findViewById(R.id.app_recommend_title)).getText().toString());
        assertNull(((GridView) wall.findViewById(R.id.app_recommend_gridview)).getEmptyView());

        // With the title key left out, the default title still shows, and the grid is hidden
        // behind an empty view that holds the text asserted below.
        online("app_recommend", "{display_style:'grid', extend:'', app_list:[]}");
        wall = start(AppRecommendActivity.class);
        assertEquals(wall.getString(R.string.app_recommend_title),
                ((TextView) wall.findViewById(R.id.app_recommend_title)).getText().toString());
        GridView grid = wall.findViewById(R.id.app_recommend_gridview);
        assertEquals("Sorry for no more photos.", ((TextView) grid.getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }
}
