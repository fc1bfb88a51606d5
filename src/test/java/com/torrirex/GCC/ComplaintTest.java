/*
 * Robolectric tests for registering I.T. complaints and handling the user's tickets. The static
 * helpers are shared with TicketTest. cell finds a text view by exact text, depth first. shows and
 * openTicket wait through Portal.until for such a cell. answer taps a button, waits for the
 * message dialog and taps its OK. refusal expects the message right after the tap, proving the
 * screen refused before any request. Tests cover a new user ticket numbered TKT00005 with its
 * file, an email and connectivity refusal, an admin picking a staff member, updating and closing a
 * ticket, a Wi-Fi-only device, and a server that is down.
 */
package com.torrirex.GCC;

import static com.torrirex.GCC.Portal.text;
import static com.torrirex.GCC.Portal.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Register an I.T. complaint, register one for a staff member, the user's tickets: update and close. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    @Before
    public void startPortal() {
        Portal.start();
    }

    // ---- helpers, also for TicketTest ----

    /** The view under the given one that shows exactly this text, or null. */
    static TextView cell(View root, String text) {
        // The root itself is tested first, then its children in order, recursively. The first
        // match found wins, and null comes back if nothing under root matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition ends it at once for plain views, which have no
        // children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = cell(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean shows(Activity screen, int table, String text) {
        // True as soon as a cell with that text appears under the table within Portal.until's
        // wait, false otherwise.
        return Portal.until(() -> cell(screen.findViewById(table), text) != null);
    }

    /** Taps the ticket number in a list screen's table and returns the ticket's screen once its history shows. */
    static <T extends Activity> T openTicket(Activity list, int table, String ticketNo) {
        // The ticket number must be listed before it can be tapped; otherwise the test fails with
        // this label.
        assertTrue(ticketNo + " listed", shows(list, table, ticketNo));
        cell(list.findViewById(table), ticketNo).performClick();
        T ticket = Portal.next(list);
        // The "Slno" header cell anywhere in the window shows that the ticket's history table has
        // loaded.
        assertTrue("history shown", Portal.until(() -> cell(ticket.getWindow().getDecorView(), "Slno") != null));
        return ticket;
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Idling runs the spinner's posted selection callback before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button, waits for the message dialog, taps its OK and returns the message. */
    static String answer(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The message comes only after the asynchronous answer, so this waits for it.
        assertTrue("a message", Portal.until(() -> Portal.message() != null));
        return ok();
    }

    /** Taps the button and returns the message that the screen shows at once, before any answer can come. */
    static String refusal(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // No waiting here: a message must already exist right after the click, so it can't come
        // from a server answer.
        assertTrue("a message at once", Portal.message() != null);
        return ok();
    }

    private static String ok() {
        // The text is read before tapping OK, while the dialog is still showing.
        String message = Portal.message();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok_btn).performClick();
        return message;
    }

    /** Taps the browse button and answers the file picker with a small file; returns the file's name. */
    static String attach(Activity screen, int browse, String name) throws Exception {
        // A real file with known contents in a fresh temp folder, so the picker result has a file
        // URI to read.
        File file = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(file.toPath(), "cable log".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(browse).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Browse must start an ACTION_GET_CONTENT pick. The result is then fed back as RESULT_OK
        // with the file's URI.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The screen shows the picked file's name, proving the result was taken.
        assertEquals(name, text(screen, R.id.display_text));
        return name;
    }

    /**
     * Fills every field except the contact person, which each screen sets in its own way.
     */
    static void fillForm(Activity form, String description, String email) {
        type(form, R.id.modify_complaint_current_site, "J1001");
        type(form, R.id.modify_complaint_assetID, "5005");
        type(form, R.id.modify_complaint_asset_serial_number, "SN-PR-5005");
        type(form, R.id.modify_complaint_description, description);
        type(form, R.id.modify_complaint_contact_number, "55001101");
        type(form, R.id.modify_complaint_email_id, email);
    }

    // ---- register an I.T. complaint ----

    @Test
    public void userRegistersAComplaintWithAFileFromTheTile() throws Exception {
        MainActivity home = Portal.home("gccstaff", "Staff#2026");
        home.findViewById(R.id.dash_board_complaint_register_button).performClick();
        ComplaintRegisterByUser form = Portal.next(home);
        // The user form starts with the contact person set to the employee number saved at login,
        // here 100101.
        assertEquals("100101", text(form, R.id.modify_complaint_contact_person));
        assertEquals(View.GONE, form.findViewById(R.id.modify_complaint_close_ticket_button).getVisibility());

        fillForm(form, "Screen flickers", "rajesh.nair@northwind.example");
        String file = attach(form, R.id.modify_complaint_browse_button, "screen_log.txt");
        // The register answer names the new ticket, TKT00005, which the list below must then show.
        assertEquals("Complaint registered. Ticket No. TKT00005", answer(form, R.id.modify_complaint_update_ticket_button));

        // the new ticket, open, with what the form sent and the file
        RegisteredComplaintsByUser list = Portal.openFromMenu(home, "I.T. Registered Complaints");
        ModifyComplaintRegisteredByUSer ticket = openTicket(list, R.id.registered_complaint_table, "TKT00005");
        assertEquals("Open", text(ticket, R.id.modify_complaint_status));
        // The saved contact person comes back as number and name joined by a hyphen.
        assertEquals("100101-RAJESH NAIR", text(ticket, R.id.modify_complaint_contact_person));
        assertEquals("Screen flickers", text(ticket, R.id.modify_complaint_description));
        // The attached file appears in the ticket's history table.
        assertTrue(shows(ticket, R.id.modify_registered_complaint_table, file));
    }

    @Test
    public void theFormRefusesABadEmailAddressAndWorksOnlyOnline() {
        MainActivity home = Portal.home("gccstaff", "Staff#2026");
        ComplaintRegisterByUser form = Portal.openFromMenu(home, "I.T. Complaint Registration");
        // An address with no dot after the domain is refused before sending, and focus goes to the
        // email field.
        fillForm(form, "Screen flickers", "rajesh.nair@northwind");
        assertEquals("Email ID is not valid!", refusal(form, R.id.modify_complaint_update_ticket_button));
        assertTrue(form.findViewById(R.id.modify_complaint_email_id).hasFocus());

        // a valid address: a subdomain, digits, a hyphen and upper case
        type(form, R.id.modify_complaint_email_id, "Rajesh.Nair@Mail.North-Wind2.example");
        assertEquals("Complaint registered. Ticket No. TKT00005", answer(form, R.id.modify_complaint_update_ticket_button));

        type(form, R.id.modify_complaint_email_id, "rajesh.nair@northwind.example");
        // With mobile data down the form refuses at once, without a request.
        Portal.mobile(NetworkInfo.State.DISCONNECTED);
        assertEquals("Check your internet connection and try again!", refusal(form, R.id.modify_complaint_update_ticket_button));
    }

    // ---- register one for a staff member ----

    @Test
    public void adminRegistersAComplaintForAStaffMemberPickedFromTheList() {
        MainActivity home = Portal.home("admin", "Admin#2026");
        ComplaintRegisterByAdmin form = Portal.openFromMenu(home, "I.T. Complaint Registration(A)");
        AutoCompleteTextView staff = (AutoCompleteTextView) form.findViewById(R.id.modify_complaint_contact_person);
        // The admin form clears the prefilled employee number so a staff member must be picked.
        assertEquals("", staff.getText().toString());

        // typing filters the staff list; picking the one match writes it into the field
        staff.setText("JOSEPH");
        // Typing a name filters the suggestions to the single match. Writing that suggestion into
        // the field stands in for picking it.
        assertTrue(Portal.until(() -> staff.getAdapter().getCount() == 1));
        assertEquals("200104 - JOSEPH MWANGI", staff.getAdapter().getItem(0));
        staff.setText(staff.getAdapter().getItem(0).toString());
        fillForm(form, "Access card printer offline", "joseph.mwangi@acmepayroll.example");
        assertEquals("Complaint registered. Ticket No. TKT00005", answer(form, R.id.modify_complaint_update_ticket_button));

        RegisteredComplaintsByAdmin list = Portal.openFromMenu(home, "I.T. Registered Complaints(A)");
        assertTrue(shows(list, R.id.registered_complaint_table, "TKT00005"));
        // The admin list shows the new ticket with the picked staff member as contact.
        assertTrue(shows(list, R.id.registered_complaint_table, "200104-JOSEPH MWANGI"));
    }

    // ---- the user's tickets ----

    @Test
    public void userOpensHisTicketUpdatesAndClosesIt() {
        MainActivity home = Portal.home("gccstaff", "Staff#2026");
        RegisteredComplaintsByUser list = Portal.openFromMenu(home, "I.T. Registered Complaints");
        ModifyComplaintRegisteredByUSer ticket = openTicket(list, R.id.registered_complaint_table, "TKT00002");
        // Only the signed-in user's tickets are listed; TKT00001 belongs to someone else.
        assertNull("another user's ticket", cell(list.findViewById(R.id.registered_complaint_table), "TKT00001"));

        // Opening TKT00002 stored its key "2" in the static field the ticket screen reads.
        assertEquals("2", RegisteredComplaintsByUser.selectedTicketId);
        assertEquals("TKT00002", text(ticket, R.id.modify_complaint_ticket_number));
        assertEquals("Open", text(ticket, R.id.modify_complaint_status));
        assertEquals("5005", text(ticket, R.id.modify_complaint_assetID));
        assertEquals("rajesh.nair@northwind.example", text(ticket, R.id.modify_complaint_email_id));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.modify_complaint_update_ticket_button).getVisibility());
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.modify_complaint_close_ticket_button).getVisibility());
        assertTrue(shows(ticket, R.id.modify_registered_complaint_table, "printer_jam.jpg"));
        // The history shows the ticket's file and an engineer entry in the number-name form.
        assertTrue(shows(ticket, R.id.modify_registered_complaint_table, "200107-ARUN MENON"));

        type(ticket, R.id.modify_complaint_description, "Printer jams on every page");
        // Update keeps the edited description, and close follows on the same screen.
        assertEquals("Ticket TKT00002 updated.", answer(ticket, R.id.modify_complaint_update_ticket_button));
        assertEquals("Ticket TKT00002 closed.", answer(ticket, R.id.modify_complaint_close_ticket_button));

        // listed again under "Closed": the edit kept, no buttons
        select(list, R.id.ticket_type_spinneer, 5);
        list.findViewById(R.id.get_tickets).performClick();
        ModifyComplaintRegisteredByUSer closed = openTicket(list, R.id.registered_complaint_table, "TKT00002");
        assertEquals("Closed", text(closed, R.id.modify_complaint_status));
        assertEquals("Printer jams on every page", text(closed, R.id.modify_complaint_description));
        // A closed ticket's buttons are INVISIBLE, keeping their space, not GONE.
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.modify_complaint_update_ticket_button).getVisibility());
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.modify_complaint_close_ticket_button).getVisibility());
    }

    @Test
    public void aWifiOnlyDeviceListsTheUsersTicketsAndUpdatesOne() {
        // With only Wi-Fi connected, listing, history and update all still work.
        Portal.wifiOnly();
        RegisteredComplaintsByUser list = Portal.openFromMenu(Portal.home("gccstaff", "Staff#2026"), "I.T. Registered Complaints");
        ModifyComplaintRegisteredByUSer ticket = openTicket(list, R.id.registered_complaint_table, "TKT00002");
        assertTrue(shows(ticket, R.id.modify_registered_complaint_table, "printer_jam.jpg"));
        assertEquals("Ticket TKT00002 updated.", answer(ticket, R.id.modify_complaint_update_ticket_button));
    }

    @Test
    public void anUpdateOrCloseThatFailsIsShownAsAFailure() {
        RegisteredComplaintsByUser list = Portal.openFromMenu(Portal.home("gccstaff", "Staff#2026"), "I.T. Registered Complaints");
        ModifyComplaintRegisteredByUSer ticket = openTicket(list, R.id.registered_complaint_table, "TKT00002");
        // With the stub down, both update and close end in the connection failure message.
        portal.PortalStub.down = true;
        assertEquals("Unable to connect.Try again after some time!", answer(ticket, R.id.modify_complaint_update_ticket_button));
        assertEquals("Unable to connect.Try again after some time!", answer(ticket, R.id.modify_complaint_close_ticket_button));
    }
}
