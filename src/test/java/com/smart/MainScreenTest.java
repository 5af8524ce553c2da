/*
 * Robolectric tests of the main screen. Most tests build MainActivity through its full lifecycle,
 * then drive the bottom RadioGroup, the title buttons, the home grid and the back key, and check
 * which fragment is visible or which activity starts next. The shared helper shown scans the
 * support fragment manager and fails if more than one added fragment is unhidden, so every check
 * of the visible tab also checks that the previous tab was hidden. The adapter test builds its own
 * ListView without an activity and fills it with eleven sections parsed from JSON.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.smart.activity.MainActivity;
import com.smart.activity.PersionalActivity;
import com.smart.adapter.HomePageAdapter;
import com.smart.common.SmartApplication;
import com.smart.fragment.HomePageFragment;
import com.smart.fragment.InformationFragment;
import com.smart.fragment.InteractionFragment;
import com.smart.fragment.VideoFragment;
import com.smart.jiangyou.R;
import com.smart.model.HomePageItem;
import com.smart.model.User;
import com.smart.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    /**
     * Returns the one fragment that is added and not hidden, or null when there is none. Null
     * entries in the fragment list are skipped, and a second visible fragment fails the assertion
     * at once.
     */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertEquals("one tab shown at a time", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void opensWithFiveTabsAndTheHomeTabShowingItsSections() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_bottom);
        assertEquals(5, tabs.getChildCount());
        // The checked id is 0, and the other tests select tabs by passing 0 to 4 to check, so the
        // button ids serve as tab indexes here.
        assertEquals(0, tabs.getCheckedRadioButtonId());
        assertTrue(shown(main) instanceof HomePageFragment);
        ListView list = main.findViewById(R.id.hp_listview);
        // header + grid row + one row per section from index.php
        waitFor(() -> list.getAdapter().getCount() > 2);
    }

    @Test
    public void homeListTakesElevenSections() {
        List<HomePageItem> sections = new ArrayList<>();
        // Every section is parsed with Gson from the same JSON and holds a single list entry, so
        // the adapter gets real model objects without a server.
        for (int i = 0; i < 11; i++) {
            sections.add(new Gson().fromJson("{\"name\":\"栏目\",\"listdata\":[{\"title\":\"标题\"}]}", HomePageItem.class));
        }
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        HomePageAdapter adapter = new HomePageAdapter(list.getContext(), sections);
        list.setAdapter(adapter);
        // shown, then refreshed: the rows go back to the recycler by type
        for (int i = 0; i < 2; i++) {
            adapter.notifyDataSetChanged();
            // The exact 30000-pixel height leaves room for every row, so layout creates a child
            // for each adapter row and not only for those that fit a screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 30000);
        }
        // No header is added here, so the twelve children are the adapter's own rows: one per
        // section plus one more, 11 + 1 = 12.
        assertEquals(12, list.getChildCount());
    }

    @Test
    public void tabsSwitchAndKeepTheirFragments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_bottom);
        // The home fragment is kept so that the identity checks below prove the same instance is
        // shown again rather than recreated.
        Fragment home = shown(main);
        tabs.check(1);
        waitFor(() -> shown(main) instanceof InformationFragment);
        Fragment news = shown(main);
        assertTrue(home.isHidden());
        tabs.check(0);
        waitFor(() -> shown(main) == home);
        tabs.check(1);
        waitFor(() -> shown(main) == news);
        // Tabs 0 and 1 were each visited twice, yet only two fragments exist, so each tab creates
        // its fragment once and is afterwards only hidden and shown.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void titleButtonsOpenTheScannerAndTheUserScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_title_swap).performClick();
        nextStarted(MipcaActivityCapture.class);
        // With no current user, the user button leads to login.
        main.findViewById(R.id.main_title_user).performClick();
        nextStarted(UserLoginActivity.class);
        // Once any User is set on the application singleton, the same button leads to the personal
        // screen; an empty User is enough.
        SmartApplication.getInstance().setCurrentUser(new User());
        main.findViewById(R.id.main_title_user).performClick();
        nextStarted(PersionalActivity.class);
    }

    @Test
    public void homeGridFirstAndSixthCellsSwitchToVideoAndInteraction() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid sits inside the home list and exists only after the list has built its rows, so
        // the test waits for it before looking it up.
        waitFor(() -> main.findViewById(R.id.homegpage_gridview) != null);
        GridView grid = main.findViewById(R.id.homegpage_gridview);
        assertEquals(8, grid.getAdapter().getCount());
        // The click passes a null view. Position 0, the first cell, must switch to the video
        // fragment and also check radio button 2, so the bottom bar follows the switch.
        grid.performItemClick(null, 0, 0);
        waitFor(() -> shown(main) instanceof VideoFragment);
        RadioGroup tabs = main.findViewById(R.id.main_bottom);
        assertEquals(2, tabs.getCheckedRadioButtonId());
        tabs.check(0);
        waitFor(() -> shown(main) instanceof HomePageFragment);
        // Position 5 is the sixth cell, and it switches to the interaction fragment.
        grid.performItemClick(null, 5, 5);
        waitFor(() -> shown(main) instanceof InteractionFragment);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly. The first back press only shows the toast and leaves the
        // activity running, and the second, sent right away, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
