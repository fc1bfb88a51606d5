/*
 * Tests the admin's and the I.T. engineer's ticket screens, and a ticket's path from user to admin
 * to engineer and back to the user. It reuses ComplaintTest's helpers to open a ticket from a list
 * table, set spinner positions, press buttons and read the message they produce, and look up text
 * in tables. The helpers listed and pickDate rerun a list with the screen's current filters and
 * set a date field through its dialog. TKT00001 to TKT00004 are the tickets the tests start with;
 * a complaint registered in the test gets TKT00005.
 */
package com.torrirex.GCC;

import static com.torrirex.GCC.Portal.text;
import static com.torrirex.GCC.Portal.type;
import static com.torrirex.GCC.ComplaintTest.answer;
import static com.torrirex.GCC.ComplaintTest.attach;
import static com.torrirex.GCC.ComplaintTest.cell;
import static com.torrirex.GCC.ComplaintTest.fillForm;
import static com.torrirex.GCC.ComplaintTest.openTicket;
import static com.torrirex.GCC.ComplaintTest.refusal;
import static com.torrirex.GCC.ComplaintTest.select;
import static com.torrirex.GCC.ComplaintTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The admin's registered complaints: filter, update, assign; the engineer's tickets: update, status; across roles. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    /**
     * The ticket table shared by the admin's and the user's list screens.
     */
    private static final int TABLE = R.id.registered_complaint_table;

    @Before
    public void startPortal() {
        Portal.start();
    }

    /** The engineer list's position of the engineer with this code. */
    private static int engineer(String code) {
        // Scans Dummy_SideMenu.engineerNames for the entry that ends with the code and returns its
        // index, which callers use as a spinner position. A code that is not present runs past the
        // end and throws ArrayIndexOutOfBoundsException, which fails the test.
        int i = 0;
        while (!Dummy_SideMenu.engineerNames[i].endsWith(code)) {
            i++;
        }
        return i;
    }

    /** Lists the tickets again with the screen's filters and tells which of these ticket numbers it shows. */
    private static String listed(Activity list, int button, int table, String... ticketNos) {
        // one load at a time: the last one has ended when the table has its heading again
        assertTrue(Portal.until(() -> ((TableLayout) list.findViewById(table)).getChildCount() > 0));
        // The get-tickets button lists again with whatever spinners, dates and ticket number the
        // screen holds.
        list.findViewById(button).performClick();
        assertTrue(Portal.until(() -> ((TableLayout) list.findViewById(table)).getChildCount() > 0));
        // Keeps the given numbers that have a cell in the table, in the given order, joined by
        // spaces. For example, with all four numbers given and only the open tickets listed, the
        // result is "TKT00001 TKT00002".
        return Arrays.stream(ticketNos).filter(no -> cell(list.findViewById(table), no) != null).collect(Collectors.joining(" "));
    }

    private static void pickDate(Activity list, int field, int year, int month, int day) {
        // Tapping the field opens a DatePickerDialog, read back as the latest dialog.
        list.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2026, 10, 1) is the first of November 2026, which
        // the field shows as "01/11/2026".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the date-set callback has written the field before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the admin's registered complaints ----

    @Test
    public void adminUpdatesAndAssignsATicket() {
        MainActivity home = Portal.home("admin", "Admin#2026");
        RegisteredComplaintsByAdmin list = Portal.openFromMenu(home, "I.T. Registered Complaints(A)");
        ModifyRegisteredComplaintByAdmin ticket = openTicket(list, TABLE, "TKT00001");
        // Opening TKT00001 leaves its key, "1", in the list screen's static selectedPkey.
        assertEquals("1", RegisteredComplaintsByAdmin.selectedPkey);
        assertEquals("200103-MARIA SANTOS", text(ticket, R.id.modify_complaint_contact_person));
        assertEquals("5003", text(ticket, R.id.modify_complaint_assetID));
        assertTrue(shows(ticket, R.id.modify_registered_complaint_table, "boot_error.jpg"));

        // The new asset ID is saved with Update before the ticket is assigned; both changes must
        // show in the reloaded list.
        type(ticket, R.id.modify_complaint_assetID, "5006");
        assertEquals("Asset details of ticket TKT00001 updated.", answer(ticket, R.id.modify_complaint_update_ticket_button));
        // Engineer 100108 and problem type position 1; the answer names the engineer.
        select(ticket, R.id.It_engineer_spinner, engineer("100108"));
        select(ticket, R.id.problem_type_spinneer, 1);
        assertEquals("Ticket TKT00001 assigned to DAVID OKAFOR.", answer(ticket, R.id.modify_complaint_assign_ticket_button));

        // Listing again with the screen's filters still finds TKT00001, now showing asset 5006 and
        // its engineer.
        assertEquals("TKT00001", listed(list, R.id.get_tickets, TABLE, "TKT00001"));
        assertTrue(shows(list, TABLE, "5006"));
        assertTrue(shows(list, TABLE, "100108-DAVID OKAFOR"));
    }

    @Test
    public void adminFiltersByDatesTicketNumberEngineerAndStatus() {
        RegisteredComplaintsByAdmin list = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "I.T. Registered Complaints(A)");
        String[] all = {"TKT00001", "TKT00002", "TKT00003", "TKT00004"};
        // The first argument is the assertion's message: with no filter touched, the status
        // spinner starts on Open and lists TKT00001 and TKT00002.
        assertEquals("Open is preselected", "TKT00001 TKT00002", listed(list, R.id.get_tickets, TABLE, all));

        // Engineer 200107 narrows the open tickets to TKT00002, and status position 5 then shows
        // TKT00003 for that engineer instead.
        select(list, R.id.It_engineer_spinner1, engineer("200107"));
        assertEquals("TKT00002", listed(list, R.id.get_tickets, TABLE, all));
        select(list, R.id.ticket_type_spinneer, 5);
        assertEquals("TKT00003", listed(list, R.id.get_tickets, TABLE, all));

        // Engineer position 0 lifts the engineer filter and status returns to position 1; with the
        // dates from 1 to 3 November 2026, only TKT00001 remains.
        select(list, R.id.It_engineer_spinner1, 0);
        select(list, R.id.ticket_type_spinneer, 1);
        pickDate(list, R.id.start_date, 2026, 10, 1);
        pickDate(list, R.id.end_date, 2026, 10, 3);
        assertEquals("01/11/2026", text(list, R.id.start_date));
        assertEquals("TKT00001", listed(list, R.id.get_tickets, TABLE, all));

        // With those filters still set, the typed ticket number lists TKT00004.
        type(list, R.id.ticket_no, "TKT00004");
        assertEquals("TKT00004", listed(list, R.id.get_tickets, TABLE, all));
    }

    @Test
    public void assignRefusesThePlaceholdersAndUpdateAnEmptyAssetId() {
        RegisteredComplaintsByAdmin list = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "I.T. Registered Complaints(A)");
        ModifyRegisteredComplaintByAdmin ticket = openTicket(list, TABLE, "TKT00001");
        // First the problem type is set while the engineer stays at position 0, then the engineer
        // is set while the problem type goes back to 0; both are refused with the same message.
        select(ticket, R.id.problem_type_spinneer, 2);
        assertEquals("ITEngineer or problem type can't empty!", refusal(ticket, R.id.modify_complaint_assign_ticket_button));
        select(ticket, R.id.It_engineer_spinner, engineer("200107"));
        select(ticket, R.id.problem_type_spinneer, 0);
        assertEquals("ITEngineer or problem type can't empty!", refusal(ticket, R.id.modify_complaint_assign_ticket_button));

        // A single space counts as an empty asset ID.
        type(ticket, R.id.modify_complaint_assetID, " ");
        assertEquals("AssetID or AssetSerialNo. can't empty!", refusal(ticket, R.id.modify_complaint_update_ticket_button));
    }

    // ---- the engineer's tickets ----

    @Test
    public void engineerUpdatesAssetDataAndSetsAStatusWithRemarksAndAFile() throws Exception {
        TicketsAssignedToEngineer list = Portal.openFromMenu(Portal.home("iteng", "Engineer#26"), "Tickets Assigned to I.T. Engineer");
        TicketStatusUpdateByITEng ticket = openTicket(list, R.id.Eng_table, "TKT00002");
        // The first argument is the assertion's message: TKT00003 is closed and is not in the
        // engineer's list.
        assertNull("closed", cell(list.findViewById(R.id.Eng_table), "TKT00003"));
        // Opening TKT00002 leaves its key, "2", in selectedPkey.
        assertEquals("2", TicketsAssignedToEngineer.selectedPkey);
        assertEquals("Printer", text(ticket, R.id.itEng_problem_type));
        assertTrue(shows(ticket, R.id.itEng_image_table, "printer_jam.jpg"));
        assertTrue(shows(ticket, R.id.itEng_chat_table, "200107-ARUN MENON"));

        type(ticket, R.id.itEng_serial_number, "SN-PR-5006");
        assertEquals("Asset details of ticket TKT00002 updated.", answer(ticket, R.id.itEng_update_Asset_Details_btn));
        // After the asset update, the history table is loaded again, which shows as its "Slno"
        // heading.
        assertTrue("history loaded again", shows(ticket, R.id.itEng_chat_table, "Slno"));
        // Status position 2 with remarks and an attached file; the answer names the new status,
        // Pending-Vendor.
        select(ticket, R.id.itEng_spinneer, 2);
        type(ticket, R.id.itEng_remarks, "Roller ordered");
        String file = attach(ticket, R.id.itEng_browse_button, "roller_quote.txt");
        assertEquals("Ticket TKT00002 is now Pending-Vendor.", answer(ticket, R.id.itEng_update_tkt_status_btn));

        // documents and history loaded again, each once
        assertTrue(shows(ticket, R.id.itEng_image_table, file));
        // Three rows after the reload; if the documents had been appended again without clearing
        // the table, the count would be higher.
        assertEquals(3, ((TableLayout) ticket.findViewById(R.id.itEng_image_table)).getChildCount());
        assertTrue(shows(ticket, R.id.itEng_chat_table, "Roller ordered"));
    }

    @Test
    public void engineerNeedsRemarksForAStatusAndAssetDataForAnUpdate() {
        TicketsAssignedToEngineer list = Portal.openFromMenu(Portal.home("iteng", "Engineer#26"), "Tickets Assigned to I.T. Engineer");
        TicketStatusUpdateByITEng ticket = openTicket(list, R.id.Eng_table, "TKT00002");
        // With no remarks typed, the status update is refused.
        assertEquals("IT remarks can't empty!", refusal(ticket, R.id.itEng_update_tkt_status_btn));
        // Emptying the asset ID makes the asset update be refused.
        type(ticket, R.id.itEng_assetID, "");
        assertEquals("AssetID or AssetSerialNo. can't empty!", refusal(ticket, R.id.itEng_update_Asset_Details_btn));
    }

    // ---- across roles ----

    @Test
    public void aTicketGoesFromUserToAdminToEngineerAndBack() {
        MainActivity user = Portal.home("gccstaff", "Staff#2026");
        ComplaintRegisterByUser form = Portal.openFromMenu(user, "I.T. Complaint Registration");
        fillForm(form, "No network on the second floor", "rajesh.nair@northwind.example");
        // The user's complaint is given TKT00005, the number the admin and the engineer open
        // below.
        assertEquals("Complaint registered. Ticket No. TKT00005", answer(form, R.id.modify_complaint_update_ticket_button));

        RegisteredComplaintsByAdmin adminList = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "I.T. Registered Complaints(A)");
        ModifyRegisteredComplaintByAdmin assign = openTicket(adminList, TABLE, "TKT00005");
        // Engineer 200107 with problem type position 3, which the engineer's ticket then shows as
        // "Network".
        select(assign, R.id.It_engineer_spinner, engineer("200107"));
        select(assign, R.id.problem_type_spinneer, 3);
        assertEquals("Ticket TKT00005 assigned to ARUN MENON.", answer(assign, R.id.modify_complaint_assign_ticket_button));

        MainActivity engineer = Portal.home("iteng", "Engineer#26");
        TicketsAssignedToEngineer engList = Portal.openFromMenu(engineer, "Tickets Assigned to I.T. Engineer");
        TicketStatusUpdateByITEng work = openTicket(engList, R.id.Eng_table, "TKT00005");
        assertEquals("Network", text(work, R.id.itEng_problem_type));
        assertTrue(shows(work, R.id.itEng_chat_table, "200107-ARUN MENON"));
        // Status position 3 is answered as Resolved.
        select(work, R.id.itEng_spinneer, 3);
        type(work, R.id.itEng_remarks, "Switch port replaced");
        assertEquals("Ticket TKT00005 is now Resolved.", answer(work, R.id.itEng_update_tkt_status_btn));

        // a resolved ticket offers the engineer no buttons
        select(engList, R.id.Eng_spinneer, 4);
        // With the engineer's status filter at position 4, the resolved ticket is listed.
        assertEquals("TKT00005", listed(engList, R.id.Eng_get_tickets, R.id.Eng_table, "TKT00005"));
        TicketStatusUpdateByITEng resolved = openTicket(engList, R.id.Eng_table, "TKT00005");
        // Both buttons are GONE, so they also take no space.
        assertEquals(View.GONE, resolved.findViewById(R.id.itEng_update_tkt_status_btn).getVisibility());
        assertEquals(View.GONE, resolved.findViewById(R.id.itEng_update_Asset_Details_btn).getVisibility());

        RegisteredComplaintsByUser mine = Portal.openFromMenu(Portal.home("gccstaff", "Staff#2026"), "I.T. Registered Complaints");
        // The user's own list at status position 4 shows the resolved ticket with the engineer's
        // remarks, and its close button is INVISIBLE.
        select(mine, R.id.ticket_type_spinneer, 4);
        assertEquals("TKT00005", listed(mine, R.id.get_tickets, TABLE, "TKT00005"));
        ModifyComplaintRegisteredByUSer seen = openTicket(mine, TABLE, "TKT00005");
        assertEquals("Resolved", text(seen, R.id.modify_complaint_status));
        assertTrue(shows(seen, R.id.modify_registered_complaint_table, "Switch port replaced"));
        assertEquals(View.INVISIBLE, seen.findViewById(R.id.modify_complaint_close_ticket_button).getVisibility());
    }

    // ---- the admin's and the engineer's tickets on a Wi-Fi-only device ----

    @Test
    public void aWifiOnlyDeviceListsTheAdminsTicketsAndUpdatesOne() {
        // Repeats the admin's ticket opening and update under Portal.wifiOnly's network setup.
        Portal.wifiOnly();
        RegisteredComplaintsByAdmin list = Portal.openFromMenu(Portal.home("admin", "Admin#2026"), "I.T. Registered Complaints(A)");
        ModifyRegisteredComplaintByAdmin ticket = openTicket(list, TABLE, "TKT00001");
        assertTrue(shows(ticket, R.id.modify_registered_complaint_table, "boot_error.jpg"));
        assertEquals("Asset details of ticket TKT00001 updated.", answer(ticket, R.id.modify_complaint_update_ticket_button));
    }

    @Test
    public void aWifiOnlyDeviceOpensTheEngineersTicketAndSetsItsStatus() {
        // Repeats the engineer's status update under Portal.wifiOnly's network setup.
        Portal.wifiOnly();
        TicketsAssignedToEngineer list = Portal.openFromMenu(Portal.home("iteng", "Engineer#26"), "Tickets Assigned to I.T. Engineer");
        TicketStatusUpdateByITEng ticket = openTicket(list, R.id.Eng_table, "TKT00002");
        assertTrue(shows(ticket, R.id.itEng_chat_table, "200107-ARUN MENON"));
        select(ticket, R.id.itEng_spinneer, 2);
        type(ticket, R.id.itEng_remarks, "Roller ordered");
        assertEquals("Ticket TKT00002 is now Pending-Vendor.", answer(ticket, R.id.itEng_update_tkt_status_btn));
    }
}
