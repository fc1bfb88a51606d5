/*
 * Tests the admin's employee search and the approval of newly registered users, each time signing
 * in as admin, opening a side-menu screen and waiting with Portal.until for its background loads.
 * The search tests fill the suggesting field, then check the details panel Linear_Full, its photo
 * and the toast for a miss. The approval tests read the table of pending users, sometimes after
 * adding one through the portal's registration service; they then tick rows and answer the result
 * dialog. Two tests hold the photo loads to check that a failing photo is retried with the default
 * once, and two repeat the flows on a Wi-Fi-only setup.
 */
package com.torrirex.GCC;

import static com.torrirex.GCC.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Employee information search; approving new users. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    @Before
    public void startPortal() {
        Portal.start();
    }

    /** Types into a suggesting field, checks the suggestions and taps the first, as a user does. */
    static void pickSuggestion(AutoCompleteTextView field, String typed, int suggestions, String first) {
        // The suggestions arrive after the text is set, so the test waits for their count. For
        // example, "10010" gives 4, with the entry for 100101 first.
        field.setText(typed);
        assertTrue(Portal.until(() -> field.getAdapter().getCount() == suggestions));
        assertEquals(first, field.getAdapter().getItem(0));
        // The drop-down is shown and the main looper idled before a list position is selected;
        // performCompletion then copies the selected item into the field, as a tap on it would.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(0);
        field.performCompletion();
        assertEquals(first, field.getText().toString());
    }

    @Test
    public void searchShowsTheEmployeeWhoseNumberStartsTheText() {
        EmployeeInformation screen = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "Employee Information");
        // Before any search, the details panel is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Linear_Full).getVisibility());
        AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.txtview_employee_search);
        // The whole picked suggestion, number and name, is searched, and the screen finds the
        // employee whose number begins the text.
        pickSuggestion(search, "10010", 4, "100101 - RAJESH NAIR");

        screen.findViewById(R.id.btn_search).performClick();
        assertTrue(Portal.until(() -> "RAJESH NAIR".equals(text(screen, R.id.txtview_Name))));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Linear_Full).getVisibility());
        assertEquals("100101", text(screen, R.id.txtview_emp_number));
        assertEquals("Project Engineer", text(screen, R.id.txtview_Designation));
        assertEquals("28535600101", text(screen, R.id.txtview_QID));
        assertEquals("gccstaff", text(screen, R.id.txtview_PortalID));
        // The photo loads after the text details, so it has its own wait.
        assertTrue(Portal.until(() -> ((ImageView) screen.findViewById(R.id.profile_image)).getDrawable() != null));
    }

    @Test
    public void anUnknownNumberShowsEmployeeNotFound() {
        EmployeeInformation screen = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "Employee Information");
        ((TextView) screen.findViewById(R.id.txtview_employee_search)).setText("100102");
        screen.findViewById(R.id.btn_search).performClick();
        // A first search for a known number fills the panel, so the second search shows that a
        // miss hides it again.
        assertTrue(Portal.until(() -> "SURESH KUMAR".equals(text(screen, R.id.txtview_Name))));

        ((TextView) screen.findViewById(R.id.txtview_employee_search)).setText("999999");
        screen.findViewById(R.id.btn_search).performClick();
        // An unknown number shows a toast, and the panel is made invisible again.
        assertTrue(Portal.until(() -> "Employee Not Found!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Linear_Full).getVisibility());
    }

    /** The table's rows as "employee no. | login id". */
    private static String rows(TableLayout table) {
        // Row 0 is the heading. In each row, the text views at positions 1 and 3 hold the employee
        // number and the login id, written as "number | id" and followed by a newline.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            out.append(((TextView) row.getChildAt(1)).getText()).append(" | ").append(((TextView) row.getChildAt(3)).getText()).append('\n');
        }
        return out.toString();
    }

    private static void signUp(String empNo, String loginId, String password) throws Exception {
        // Registers a user by posting straight to the portal's NewUserRegistration service, so the
        // approval list gets one more pending user.
        HttpURLConnection post = (HttpURLConnection) new URL("https://portal.example:7866/IOSPortalServices.svc/NewUserRegistration").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            // The JSON is built by concatenation, so the values must not contain quotes or
            // backslashes; the e-mail is sent empty.
            out.write(("{\"EmpNo\":\"" + empNo + "\",\"LoginID\":\"" + loginId + "\",\"EmailID\":\"\",\"Password\":\"" + password + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status, which must be 200.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void tickedUsersAreApprovedTheListReloadsWithoutThemAndTheyCanLogIn() throws Exception {
        // After this sign-up, the table holds the heading, the user already waiting and 100108.
        signUp("100108", "dokafor", "Okafor#2026");
        ApproveNewUser screen = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "Approve New User");
        TableLayout table = (TableLayout) screen.findViewById(R.id.user_table);
        assertTrue(Portal.until(() -> table.getChildCount() == 3));
        assertEquals("Employee No. | LoginID\n200109 | newuser\n100108 | dokafor\n", rows(table));

        ((TableRow) table.getChildAt(2)).getChildAt(0).performClick();
        screen.findViewById(R.id.approveBtn).performClick();
        // The answer dialog appears only after the approval returns, hence the wait.
        assertTrue(Portal.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1 user(s) approved.", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        // Pressing the dialog's positive button reloads the list, which then no longer holds
        // 100108.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Portal.until(() -> table.getChildCount() == 2));
        assertEquals("Employee No. | LoginID\n200109 | newuser\n", rows(table));

        // The approved user can now sign in and reaches the home screen with their name.
        assertEquals("David Okafor", text(Portal.home("dokafor", "Okafor#2026"), R.id.username_txt));
    }

    @Test
    public void approvingWithNoneTickedShowsItsToast() {
        ApproveNewUser screen = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "Approve New User");
        TableLayout table = (TableLayout) screen.findViewById(R.id.user_table);
        // The heading plus the one user already pending.
        assertTrue(Portal.until(() -> table.getChildCount() == 2));
        View tick = ((TableRow) table.getChildAt(1)).getChildAt(0);
        // The second tap unticks the box ticked by the first, so nothing is ticked when Approve is
        // pressed.
        tick.performClick();
        tick.performClick();
        screen.findViewById(R.id.approveBtn).performClick();
        // The toast is shown during the click itself, so it is asserted without waiting.
        assertEquals("select at least one employee to approve...!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whenThePhotoAndThenTheDefaultPhotoFailTheDefaultIsTriedOnce() {
        EmployeeInformation screen = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "Employee Information");
        // the photo loads are held here and run below by Portal.runHeld
        List<Runnable> photoLoads = new ArrayList<>();
        // From here on, every AsyncTask is held in photoLoads, so the search's photo load can be
        // run by hand.
        ShadowPausedAsyncTask.overrideExecutor(photoLoads::add);
        ((TextView) screen.findViewById(R.id.txtview_employee_search)).setText("100101");
        screen.findViewById(R.id.btn_search).performClick();
        // One held load, with the name already shown, means the details did not wait for the
        // photo.
        assertTrue(Portal.until(() -> photoLoads.size() == 1));
        assertEquals("RAJESH NAIR", text(screen, R.id.txtview_Name));

        // With the portal down, the held load fails and queues one load of the default photo,
        // which fails too.
        portal.PortalStub.down = true;
        Portal.runHeld(photoLoads);
        // Exactly two loads were queued: the failed default load added no third one, and the panel
        // stays visible.
        assertEquals(2, photoLoads.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Linear_Full).getVisibility());
    }

    @Test
    public void aWifiOnlyDeviceSearchesAnEmployee() {
        // The search must still find the employee under Portal.wifiOnly's network setup.
        Portal.wifiOnly();
        EmployeeInformation screen = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "Employee Information");
        ((TextView) screen.findViewById(R.id.txtview_employee_search)).setText("100101");
        screen.findViewById(R.id.btn_search).performClick();
        assertTrue(Portal.until(() -> "RAJESH NAIR".equals(text(screen, R.id.txtview_Name))));
    }

    @Test
    public void aWifiOnlyDeviceListsAndApprovesNewUsers() {
        Portal.wifiOnly();
        ApproveNewUser screen = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "Approve New User");
        TableLayout table = (TableLayout) screen.findViewById(R.id.user_table);
        // The heading and one pending user; that user is ticked and approved, and the dialog
        // reports one approval.
        assertTrue(Portal.until(() -> table.getChildCount() == 2));
        ((TableRow) table.getChildAt(1)).getChildAt(0).performClick();
        screen.findViewById(R.id.approveBtn).performClick();
        assertTrue(Portal.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("1 user(s) approved.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
