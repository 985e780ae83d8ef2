/*
 * Checks the slide menu that ActMain fills from the site's menu data. An "fg=Y" cookie gives the
 * member menu with 4 groups, and no cookie gives the non-member menu with 3. A click on a row
 * either expands its group or loads its link with the current SelectbuutCode appended and closes
 * the drawer, and the footer views load fixed Const pages. Each test launches a fresh ActMain in
 * @Before.
 */
package foody.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import foody.sales.webctr.WebClient;
import kr.foody.sales.R;

public class MenuTest extends AppTest {
    private ActMain main;
    private WebView web;
    private DrawerLayout drawer;
    private ExpandableListView list;

    @Before
    public void launchMain() {
        main = launch().get();
        web = main.findViewById(R.id.webview);
        drawer = main.findViewById(R.id.drawer_layout);
        list = main.findViewById(R.id.expand_listview);
        // selectbuutcode is a static on WebClient, so it would otherwise carry a code over from an
        // earlier test.
        WebClient.selectbuutcode = "";
    }

    /** Opens the drawer as the page does, through the bridge. */
    private void openMenu() {
        ((ActMain.AndroidBridge) shadowOf(web).getJavascriptInterface("android")).menuopen();
        // The bridge call posts to the main thread; idle runs it and settle plays the opening
        // animation.
        idle();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    private void click(int flatPosition) {
        // Flat positions count visible rows, so an expanded group's children take the positions
        // right after it; getChildAt uses the same index only while the list is scrolled to the
        // top.
        list.performItemClick(list.getChildAt(flatPosition), flatPosition, flatPosition);
        idle();
        settle(drawer);
    }

    @Test
    public void memberMenuGroupsChildrenAndButtonsLoadTheirLinks() {
        CookieManager.getInstance().setCookie(Const.DOMAIN, "fg=Y");
        // Set directly, so links load as ...?SelectbuutCode=0042.
        WebClient.selectbuutcode = "0042";
        openMenu();
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        TextView myBook = main.findViewById(R.id.mybook_and_config_tv);
        assertEquals(main.getString(R.string.my_book), myBook.getText().toString());

        // Group 0 has no children in the member data: clicking it loads its link and closes the
        // drawer.
        click(0);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(Const.DOMAIN + "order/order_list.asp?SelectbuutCode=0042", shadowOf(web).getLastLoadedUrl());

        openMenu();
        // Group 1 has children, so the click expands it and the drawer stays open.
        click(1);
        assertTrue(list.isGroupExpanded(1));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Position 2 is group 1's first child; loading it also closes the drawer and collapses the
        // group.
        click(2);
        assertEquals(Const.DOMAIN + "carry/carry_list.asp?SelectbuutCode=0042", shadowOf(web).getLastLoadedUrl());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(list.isGroupExpanded(1));

        openMenu();
        // For a member the footer view is labelled my_book and loads Const.MY_BOOK_URL.
        myBook.performClick();
        settle(drawer);
        assertEquals(Const.MY_BOOK_URL, shadowOf(web).getLastLoadedUrl());
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        openMenu();
        main.findViewById(R.id.log_out_tv).performClick();
        settle(drawer);
        assertEquals(Const.LOG_OUT_URL, shadowOf(web).getLastLoadedUrl());

        openMenu();
        // The close button closes the drawer without loading a page.
        main.findViewById(R.id.close_bt).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void expandingASubGroupCollapsesTheOneOpenBefore() {
        CookieManager.getInstance().setCookie(Const.DOMAIN, "fg=Y");
        openMenu();
        click(1);
        // Rows after click(1) are 0 group 0, 1 group 1, 2 and 3 its two children, 4 group 2; so
        // position 4 expands group 2 and group 1 must collapse.
        click(4);
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(1));
    }

    @Test
    public void nonMemberGetsTheNonMemberMenuAndSettings() {
        openMenu();
        // Without the fg cookie the same footer view loads Const.SETTING instead of the member
        // page.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        main.findViewById(R.id.mybook_and_config_tv).performClick();
        settle(drawer);
        assertEquals(Const.SETTING, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void followedLinksSelectbuutCodeGoesIntoMenuLinksAndStaysWithoutOne() {
        WebClient client = (WebClient) shadowOf(web).getWebViewClient();
        // Following a link with SelectbuutCode=0077 records that code, and the next link, which
        // has none, leaves it in place.
        client.shouldOverrideUrlLoading(web, Const.DOMAIN + "order/order_list.asp?SelectbuutCode=0077");
        client.shouldOverrideUrlLoading(web, Const.DOMAIN + "company/intro.asp");
        CookieManager.getInstance().setCookie(Const.DOMAIN, "fg=Y");
        openMenu();
        click(0);
        assertEquals(Const.DOMAIN + "order/order_list.asp?SelectbuutCode=0077", shadowOf(web).getLastLoadedUrl());
    }
}
