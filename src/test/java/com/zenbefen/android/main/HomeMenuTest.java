/*
 * Drives each template's main screen under Robolectric and checks which modules its menu lists and
 * how taps and back move between module fragments. Every test first calls AppDriver.configure for
 * a template. Tests that change ConfigureUtils fields such as module_list or menuStyle do so
 * between that call and starting the activity, so the new values are in place when the screen is
 * built. The helpers find views by their shown text, tap them as a finger would, press back, and
 * read the module_id from the arguments of the fragment in a container. Each step that posts work
 * is followed by AppDriver.idle, so fragment transactions finish before the assertions read them.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.menu.MenuFrameLeftFragment;
import com.zenbefen.android.main.menu.MenuGridFragment;
import com.zenbefen.android.main.menu.MetroMenuFragment;
import com.zenbefen.android.main.menu.MetroMenuFragment2;
import com.zenbefen.android.main.menu.TabMenuFragment;
import com.zenbefen.android.main.util.ConfigureUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen of each template shows the modules of configures.xml, and switching modules. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * The ten module names in configuration order, where index i holds module_id i + 1: "视听" at
     * index 2 is "3", and "天气" at index 6 is "7".
     */
    private static final List<String> MODULES = Arrays.asList("新闻", "看点", "视听", "图说", "图片", "爆料", "天气", "服务", "关于", "公告");

    @Before
    public void setUp() {
        // Makes the content server available before each test, since the modules load their data
        // from it.
        AppDriver.server();
    }

    // ------------------------------------------------------------ the modules on each main screen

    @Test
    public void tabbedShowsTheFirstFourModulesAndMore() throws Exception {
        FragmentActivity main = main("tabbed");
        // Ten modules give four tabs plus a "更多" entry, and the six modules left over later appear
        // in the more list as MODULES.subList(4, 10).
        assertEquals(Arrays.asList("新闻", "看点", "视听", "图说", "更多"), AppDriver.texts(tabBar(main)));
        assertEquals("1", moduleIn(main, R.id.frameLayout)); // the first tab opens by itself
    }

    @Test
    public void tabbedWithFiveModulesGivesEachATab() throws Exception {
        AppDriver.configure("tabbed");
        // The list is cut to five before the activity starts, so the bar shows all five with no
        // extra entry; the sublist is copied because subList is only a view of the configured
        // list.
        ConfigureUtils.module_list = new ArrayList<ModuleData>(ConfigureUtils.module_list.subList(0, 5));
        FragmentActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        assertEquals(MODULES.subList(0, 5), AppDriver.texts(tabBar(main)));
    }

    @Test
    public void magazineShowsEightTilesAPage() throws Exception {
        FragmentActivity main = main("magazine");
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
        // Ten modules at eight tiles a page take two pages (8 + 2), so the index on the first page
        // reads "1/2".
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(MODULES.subList(0, 8), AppDriver.texts(pages.getChildAt(0)));
        assertEquals("1/2", AppDriver.text(main, R.id.pageIndex));
    }

    @Test
    public void aihangzhouShowsSixTilesAPageUnderTheBanner() throws Exception {
        ViewPager pages = (ViewPager) main("aihangzhou").findViewById(R.id.pager_menu);
        // At six tiles a page, ten modules again fill two pages (6 + 4).
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(MODULES.subList(0, 6), AppDriver.texts(pages.getChildAt(0)));
    }

    @Test
    public void wifiszShowsEveryModuleInTheGrid() throws Exception {
        FragmentActivity main = main("wifisz");
        assertEquals("掌上新闻", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // rows builds every cell in adapter order, so the grid must list all ten modules in order;
        // the height check below divides before it multiplies, so a WIDTH of 480 gives 160 * 4 +
        // 192 = 832.
        assertEquals(MODULES, rows((AdapterView<?>) main.findViewById(R.id.gridView)));
        // ten modules in three columns take four rows of square cells under the banner
        assertEquals(Variable.WIDTH / 3 * 4 + (int) (Variable.WIDTH * 0.4), main.findViewById(R.id.gridView).getLayoutParams().height);
    }

    @Test
    public void drawerListsEveryModuleInTheLeftMenuAndOpensTheFirst() throws Exception {
        FragmentActivity main = main("drawer");
        assertEquals(MODULES, rows((AdapterView<?>) main.findViewById(R.id.menu_frame_left_listview)));
        // The drawer template has no tab frame, so its first module opens straight into the
        // sliding-menu container.
        assertEquals("1", moduleIn(main, R.id.sild_menu));
    }

    @Test
    public void drawerGridStyleHidesTheSpareRightCellOfARecycledRow() throws Exception {
        AppDriver.configure("drawer");
        // With menuStyle 3 and nine modules two to a row, there are five rows, and the last row
        // (position 4) holds only module index 8, "关于".
        ConfigureUtils.menuStyle = 3;
        ConfigureUtils.module_list = new ArrayList<ModuleData>(ConfigureUtils.module_list.subList(0, 9));
        ListView list = (ListView) start(new Intent(RuntimeEnvironment.getApplication(), MainSlideActivity.class))
                .findViewById(R.id.menu_frame_left_listview);
        // The ListView wraps its adapter because of its header and footer, so the wrapped adapter
        // is used to count positions from the first module row.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        assertEquals(Arrays.asList("新闻", "看点"), AppDriver.texts(row));
        // Row 0 is passed back in as the convert view for position 4, so the recycled row must not
        // keep showing "看点" in its second cell.
        assertEquals(Arrays.asList("关于"), AppDriver.texts(rows.getView(4, row, list)));
    }

    @Test
    public void recreatedMainScreensHoldOneMenu() throws Exception {
        String[] templates = {"tabbed", "magazine", "aihangzhou", "wifisz", "drawer"};
        // Menu classes line up with templates by index.
        Class<?>[] menus = {TabMenuFragment.class, MetroMenuFragment.class, MetroMenuFragment2.class,
                MenuGridFragment.class, MenuFrameLeftFragment.class};
        for (int i = 0; i < templates.length; i++) {
            AppDriver.configure(templates[i]);
            @SuppressWarnings("unchecked")
            ActivityController<FragmentActivity> main = Robolectric.buildActivity(
                    (Class<FragmentActivity>) ConfigureUtils.getMainActivity()).setup();
            // Lets the first menu attach before recreate, so the menu exists in the saved state
            // that gets restored.
            AppDriver.idle(1000);
            main.recreate();
            AppDriver.idle(1000);
            int count = 0;
            for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                // isInstance is false for null entries in the manager's list, and isAdded leaves
                // out removed fragments. A count of two would mean the restored menu and a newly
                // added one both stayed attached.
                count += menus[i].isInstance(f) && f.isAdded() ? 1 : 0;
            }
            // The template name in the message shows which screen failed inside the loop.
            assertEquals(templates[i], 1, count);
        }
    }

    // ------------------------------------------------------------ switching modules

    @Test
    public void tabbedSwitchesTabsAndOpensTheRestFromMore() throws Exception {
        FragmentActivity main = main("tabbed");
        click(tabBar(main), "看点");
        assertEquals("2", moduleIn(main, R.id.frameLayout));

        click(tabBar(main), "更多");
        // The more tab shows a fragment whose module carries the id "0".
        assertEquals("0", moduleIn(main, R.id.frameLayout));
        ListView more = (ListView) main.findViewById(R.id.listview);
        assertEquals(MODULES.subList(4, 10), rows(more));

        click(more, "天气");
        // A module from the more list opens in the full-screen container above the tab screen, not
        // in the tab frame.
        assertEquals("7", moduleIn(main, R.id.fragment_container));
        back(main);
        // Back removes that module and leaves the tab menu as the fragment in the full-screen
        // container.
        assertTrue(fragmentIn(main, R.id.fragment_container) instanceof TabMenuFragment);
        assertExitAsked(main);
    }

    @Test
    public void menuTemplatesOpenATileAndBackReturnsToTheMenu() throws Exception {
        String[] templates = {"magazine", "aihangzhou", "wifisz"};
        Class<?>[] menus = {MetroMenuFragment.class, MetroMenuFragment2.class, MenuGridFragment.class};
        for (int i = 0; i < templates.length; i++) {
            FragmentActivity main = main(templates[i]);
            // The search starts in the menu's container, so the tile is found there and not in
            // some other view.
            click(main.findViewById(R.id.fragment_container), "视听");
            assertEquals(templates[i], "3", moduleIn(main, R.id.fragment_container));
            back(main);
            // Back must bring back the menu fragment of this template, not just empty the
            // container.
            assertTrue(templates[i], menus[i].isInstance(fragmentIn(main, R.id.fragment_container)));
            assertExitAsked(main);
        }
    }

    @Test
    public void drawerMenuRowOpensItsModuleAndBackShowsTheMenu() throws Exception {
        MainSlideActivity main = (MainSlideActivity) main("drawer");
        main.toHome();
        // Gives toHome's changes time to run before the left list is searched.
        AppDriver.idle(500);
        click(main.findViewById(R.id.menu_frame_left_listview), "天气");
        assertEquals("7", moduleIn(main, R.id.sild_menu));
        // Opening a module closes the sliding menu; the first back then shows the menu again, and
        // only a second back asks to leave.
        assertFalse(main.getSlidingMenu().isMenuShowing());
        back(main);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertExitAsked(main);
    }

    @Test
    public void moduleIdExtraOpensThatModule() throws Exception {
        AppDriver.configure("magazine");
        // A module_id extra on the starting intent opens that module at once, in place of the
        // menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMetroActivity.class).putExtra("module_id", "3");
        assertEquals("3", moduleIn(start(intent), R.id.fragment_container));

        // the single-task tab screen re-entered for a module under "more"
        AppDriver.configure("tabbed");
        ActivityController<MainTabActivity> tab = Robolectric.buildActivity(MainTabActivity.class).setup();
        AppDriver.idle(1000);
        tab.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("module_id", "7"));
        // The new intent is delivered to the running activity, which is then paused and resumed
        // around it before the check.
        tab.pause().resume();
        AppDriver.idle(1000);
        assertEquals("7", moduleIn(tab.get(), R.id.fragment_container));
        // Module 7 sits in the more list (index 6, past the four tabs), so back lands on that tab
        // instead of the first one.
        back(tab.get());
        assertEquals("0", moduleIn(tab.get(), R.id.frameLayout)); // back on the "more" tab

        // an id the configuration doesn't know leaves the tab screen as it opens
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("module_id", "99");
        // An id that no module has is ignored, and the first tab opens as it does without any
        // extra.
        assertEquals("1", moduleIn(start(unknown), R.id.frameLayout));
    }

    // ------------------------------------------------------------ helpers

    private static FragmentActivity main(String template) throws Exception {
        // configure must run first, because getMainActivity answers for the template that is set.
        AppDriver.configure(template);
        return start(new Intent(RuntimeEnvironment.getApplication(), ConfigureUtils.getMainActivity()));
    }

    private static FragmentActivity start(Intent intent) {
        FragmentActivity activity = (FragmentActivity) AppDriver.start(intent);
        // One second of idling lets the first fragment transactions and loads run before the
        // caller inspects the screen.
        AppDriver.idle(1000);
        return activity;
    }

    /** The bottom tab bar of the tabbed template (modules have tab bars of their own). */
    private static View tabBar(FragmentActivity main) {
        // The tab bar is a sibling of the tab frame, so only the direct children of that frame's
        // parent are searched; tab bars nested inside a module are never reached.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.frameLayout).getParent();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getId() == R.id.tab_layout) {
                return tabs.getChildAt(i);
            }
        }
        // Fails when no child of that parent has the tab_layout id.
        throw new AssertionError("no tab bar");
    }

    private static Fragment fragmentIn(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The module_id of the module fragment shown in the container. */
    private static String moduleIn(FragmentActivity activity, int container) {
        Fragment fragment = fragmentIn(activity, container);
        // An empty container fails here with a clear message, before the arguments are read.
        assertNotNull("no fragment shown", fragment);
        return ((ModuleData) fragment.getArguments().getSerializable("module")).getModule_id();
    }

    /** The texts of every row an adapter view holds, one text per row. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view builds each row fresh, so rows scrolled off screen count too;
            // addAll keeps every text a row shows, so a row with several cells adds several
            // entries.
            out.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Taps the shown text as a finger does: its clickable ancestor, or the row of its list. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // The walk climbs parents until it reaches one that is not a View, which is the top of the
        // window.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A click listener is checked before the list parent at each level, so the nearest
            // handler wins, as it does for a real tap.
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The list maps its child view to an adapter position, and the item id for that
                // position goes along with the click, as the list passes them on a tap.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        // If no ancestor handled the tap, nothing happens, and the following assertion fails.
        AppDriver.idle(1000);
    }

    private static View find(View view, String text) {
        // Any view that is not VISIBLE, along with everything under it, is skipped, so text on a
        // hidden page or tab never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Trimming lets a label padded with spaces still match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        // Depth-first in child order, so the first match found is the one returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void back(FragmentActivity activity) {
        // Calls onKeyDown directly with a single down event, without dispatching it through the
        // window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(500);
    }

    /** Back on the menu asks whether to leave (the exit button itself ends the process). */
    private static void assertExitAsked(FragmentActivity activity) {
        back(activity);
        // The newest dialog created in the test is the one the back press should have opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no exit dialog", dialog != null && dialog.isShowing());
        // The dialog is only checked and then dismissed; its exit button is not pressed.
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("退出", "继续看看")));
        dialog.dismiss();
    }
}
