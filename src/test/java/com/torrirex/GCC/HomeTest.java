/*
 * Robolectric tests of the home screen, reached through a real login: the greeting, the four
 * dashboard tiles, the drawer menu built from Dummy_SideMenu's static lists, the screen each menu
 * entry opens, logout confirmation, the two-page about pager, and the loading screen's offline and
 * service-down handling. Portal.home drives login and the loading screen and returns MainActivity.
 * Portal.next consumes the last started intent and builds that activity, so every click is checked
 * by the class of the screen it launches. Portal.start runs before each test so seed data and the
 * Volley queue start fresh.
 */
package com.torrirex.GCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen after log in, its drawer menu, its tiles and logout; the about screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Portal.start reloads the seed data and drops any Volley queue left by the previous test, so
     * no answer from an earlier test lands in this one.
     */
    @Before
    public void startPortal() {
        Portal.start();
    }

    @Test
    public void homeShowsTheUserTheServersMenuAndTheTilesItAllows() {
        // Portal.home logs in, declines saving the password, waits for the loading screen to fetch
        // its lists, and returns the MainActivity that it opens.
        MainActivity home = Portal.home("gccstaff", "Staff#2026");

        assertEquals("Rajesh Nair", ((TextView) home.findViewById(R.id.username_txt)).getText().toString());
        // This user sees all four tiles; the test with a stripped menu shows that the tiles follow
        // the menu entries.
        for (int tile : new int[]{R.id.r1, R.id.r2, R.id.r3, R.id.r4}) {
            assertEquals(View.VISIBLE, home.findViewById(tile).getVisibility());
        }
        // The adapter's groups come from Dummy_SideMenu.mainMenuNames, which the loading screen
        // filled.
        ExpandableListAdapter menu = ((ExpandableListView) home.findViewById(R.id.navList)).getExpandableListAdapter();
        assertEquals(3, menu.getGroupCount());
        // menuChildLists runs parallel to mainMenuNames, so a group's children are found at that
        // group name's index.
        assertEquals(Arrays.asList("User Profile", "ePayslip", "I.T. Assets", "Change Password"), Dummy_SideMenu.menuChildLists.get(Dummy_SideMenu.mainMenuNames.indexOf("Self Service")));
        assertFalse(Dummy_SideMenu.employeeNames.isEmpty());
        assertFalse(Dummy_SideMenu.payMonths.isEmpty());
        // The engineer list begins with a placeholder entry ahead of the real names.
        assertEquals("Select One ", Dummy_SideMenu.engineerNames[0]);

        // Each tile click is followed by Portal.next, which pops the started intent; without that,
        // the next check would read the earlier screen's intent from the queue.
        home.findViewById(R.id.dash_board_edit_profile_button).performClick();
        assertEquals(UserProfile.class, Portal.next(home).getClass());
        home.findViewById(R.id.dash_board_payslip_button).performClick();
        assertEquals(GCCStaffPayslip.class, Portal.next(home).getClass());
        home.findViewById(R.id.dash_board_complaint_register_button).performClick();
        assertEquals(ComplaintRegisterByUser.class, Portal.next(home).getClass());
        home.findViewById(R.id.dash_board_ITAssets_button).performClick();
        assertEquals(ITAssets.class, Portal.next(home).getClass());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        // LinkedHashMap keeps insertion order, so entries open in a fixed sequence; the key
        // doubles as the assertion message, so a failure names the entry.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("User Profile", UserProfile.class);
        screens.put("I.T. Assets", ITAssets.class);
        screens.put("ePayslip", GCCStaffPayslip.class);
        screens.put("I.T. Complaint Registration", ComplaintRegisterByUser.class);
        screens.put("I.T. Complaint Registration(A)", ComplaintRegisterByAdmin.class);
        screens.put("I.T. Registered Complaints", RegisteredComplaintsByUser.class);
        screens.put("I.T. Registered Complaints(A)", RegisteredComplaintsByAdmin.class);
        screens.put("About", AboutGccPortal.class);
        screens.put("Change Password", ChangePassword.class);
        screens.put("Employee Information", EmployeeInformation.class);
        screens.put("Approve New User", ApproveNewUser.class);
        screens.put("I.T. Asset Enquiry", AssetEnquiry.class);

        // The admin's menu holds every entry in the map, including the "(A)" variants;
        // openFromMenu expands the group, clicks the child and builds the started screen.
        MainActivity home = Portal.home("admin", "Admin#2026");
        for (Map.Entry<String, Class<?>> entry : screens.entrySet()) {
            assertEquals(entry.getKey(), entry.getValue(), Portal.openFromMenu(home, entry.getKey()).getClass());
        }
        // The engineer entry is checked on a separate engineer's home screen.
        MainActivity engineerHome = Portal.home("iteng", "Engineer#26");
        assertEquals(TicketsAssignedToEngineer.class, Portal.openFromMenu(engineerHome, "Tickets Assigned to I.T. Engineer").getClass());
    }

    @Test
    public void aMenuWithoutTheTileEntriesShowsNoTile() {
        // The static lists are rewritten directly, kept parallel: one group name and one child
        // list holding only About.
        Dummy_SideMenu.mainMenuNames.clear();
        Dummy_SideMenu.mainMenuNames.add("General");
        Dummy_SideMenu.menuChildLists.clear();
        Dummy_SideMenu.menuChildLists.add(new ArrayList<>(Arrays.asList("About")));

        // MainActivity is built with no login or loading screen, so only the rewritten static
        // lists decide the tiles.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tile : new int[]{R.id.r1, R.id.r2, R.id.r3, R.id.r4}) {
            assertEquals(View.GONE, home.findViewById(tile).getVisibility());
        }
    }

    @Test
    public void logoutAsksAndOkGoesBackToLogin() {
        MainActivity home = Portal.home("gcclabour", "Labour#2026");
        // The logout confirmation is the two-button form of the message dialog: cancel and its
        // label are visible.
        home.findViewById(R.id.side_menu_logout_btn).performClick();
        assertEquals("Are you want to logout?", Portal.message());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.custom_cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.custom_cancel_text_view).getVisibility());
        // OK on the dialog starts Login, checked by the started intent's class name.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok_btn).performClick();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsItsPages() {
        AboutGccPortal about = Portal.openFromMenu(Portal.home("gccstaff", "Staff#2026"), "About");
        ViewPager pages = (ViewPager) about.findViewById(R.id.about_pager);
        // The pager creates its pages on the main looper, so the looper is idled before the count
        // and child are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(((TextView) pages.getChildAt(0)).getText().toString().contains("staff portal"));

        // false skips the scroll animation; after idling, the last laid-out child is page two,
        // which holds the version text.
        pages.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GCC Portal\nVersion 1.0", ((TextView) pages.getChildAt(pages.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void offlineOrWithTheServiceDownTheLoadingScreenSaysSoAndLetsTheUserGo() {
        // With mobile disconnected, the loading screen shows the offline message during setup, and
        // its progress dialog is not showing.
        Portal.mobile(NetworkInfo.State.DISCONNECTED);
        Dummy_SideMenu offline = Robolectric.buildActivity(Dummy_SideMenu.class).setup().get();
        assertEquals("Check your internet connection and try again!", Portal.message());
        assertFalse(offline.progressDialog.isShowing());

        Portal.mobile(NetworkInfo.State.CONNECTED);
        // PortalStub.down is set while the network is up; the progress dialog closes only after
        // Volley's error reaches the main looper, so the test polls with Portal.until.
        portal.PortalStub.down = true;
        Dummy_SideMenu down = Robolectric.buildActivity(Dummy_SideMenu.class).setup().get();
        assertTrue(Portal.until(() -> !down.progressDialog.isShowing()));
        assertEquals("Unable to connect.Try again after some time!", Portal.message());
        // After the failure no further screen is started.
        assertNull(shadowOf(down).getNextStartedActivity());
    }
}
