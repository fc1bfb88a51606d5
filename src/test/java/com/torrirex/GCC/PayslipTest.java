/*
 * Robolectric tests of the four payslip screens that the ePayslip menu entry opens, the class
 * depending on the logged-in user. Each screen shows the picked month's fields, saves them as a
 * PDF in the ePayslip folder under Login.appDirectory with a progress notification, asks for
 * storage permission when it is missing, refuses offline and reports a failed save. showsAndSaves
 * drives one screen end to end. open logs in and taps the menu entry, payslipFile names the
 * expected PDF by period, pdfText extracts its text with iText, and notification reads the
 * download notification. The looping tests delete files and cancel notifications at the end of
 * each pass, so the next kind starts clean.
 */
package com.torrirex.GCC;

import static com.torrirex.GCC.Portal.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.NumberPicker;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ePayslip: the four payslip screens that the home screen opens by CompanyID and EmpFlag. */
@RunWith(RobolectricTestRunner.class)
public class PayslipTest {
    /**
     * The single permission the download needs; it is granted, denied and compared as this
     * one-element array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The text expected on both the dialog and the toast offline paths.
     */
    private static final String OFFLINE = "Check your internet connection and try again!";
    /** User, password and the Period field of each payslip screen's own code (GCCStaffPayslip is HUSStaffPayslip's). */
    private static final Object[][] KINDS = {{"gcclabour", "Labour#2026", R.id.s0}, {"husstaff", "HusStaff#26", R.id.s0},
        {"huslabour", "HusLabour#26", R.id.HLS0}};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records the download notification, read back under ID 1.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startPortal() {
        Portal.start();
    }

    @Test
    public void gccStaffSeesAndSavesTheChosenMonth() throws Exception {
        // Field IDs and values pair up by position, the first being the Period; each value must
        // also appear as a whole word in the saved PDF, whose first line is the title.
        showsAndSaves(GCCStaffPayslip.class, "gccstaff", "Staff#2026", "NORTHWIND BUILDERS LLC",
                new int[]{R.id.s0, R.id.s1, R.id.s29, R.id.s60, R.id.s47, R.id.s65, R.id.s74},
                "Oct 2026", "100101 - RAJESH NAIR", "450.00", "95.50", "14250.00", "14154.50", "0101-445566-001");
    }

    @Test
    public void gccLabourSeesAndSavesTheChosenMonth() throws Exception {
        // The labour screen shows nine fields, mixing the sm-prefixed IDs with the shared s ones.
        showsAndSaves(GCCEmployeePayslip.class, "gcclabour", "Labour#2026", "NORTHWIND BUILDERS LLC",
                new int[]{R.id.s0, R.id.s1, R.id.s4, R.id.sm1, R.id.sm2, R.id.s59, R.id.sm23, R.id.s63, R.id.s64},
                "Oct 2026", "100102 - SURESH KUMAR", "Industrial Area Camp 4", "1153.85", "72.00", "50.00", "1814.31", "200.00", "1614.31");
    }

    @Test
    public void husStaffSeesAndSavesTheChosenMonth() throws Exception {
        // This screen writes its own title as the PDF's first line, checked through the title
        // argument.
        showsAndSaves(HUSStaffPayslip.class, "husstaff", "HusStaff#26", "ACME PAYROLL CO.",
                new int[]{R.id.s0, R.id.s1, R.id.s3, R.id.s34, R.id.s60, R.id.s66, R.id.s75},
                "Oct 2026", "200103 - MARIA SANTOS", "10/01/2017", "350.00", "60.00", "29", "Doha National Bank");
    }

    @Test
    public void husLabourSeesAndSavesTheChosenMonth() throws Exception {
        // This screen's IDs use the HLS prefix, including the bare HLS view; its Period field is
        // HLS0, as in KINDS.
        showsAndSaves(HUSEmployeePayslip.class, "huslabour", "HusLabour#26", "SAMPLE COMPANY LTD.",
                new int[]{R.id.HLS0, R.id.HLS1, R.id.HLS3, R.id.HLS5, R.id.HLS11, R.id.HLS, R.id.HLS56, R.id.HLS33, R.id.HLS49},
                "Oct 2026", "200104 - JOSEPH MWANGI", "Mesaieed Camp 2", "01/08/2020", "79.20", "40.00", "15.00", "1769.20", "1754.20");
    }

    @Test
    public void withNoMonthMovedTheLatestMonthIsShownAndSaved() throws Exception {
        // The picker is left on its first entry, the latest month, so both the Period view and the
        // file name carry that period.
        for (Object[] kind : KINDS) {
            Activity screen = open((String) kind[0], (String) kind[1]);
            screen.findViewById(R.id.getPayslipButton).performClick();
            // kind[2] is that screen's Period view.
            assertTrue(Portal.until(() -> "Nov 2026".equals(text(screen, (Integer) kind[2]))));

            // Storage is granted first; otherwise the click would request permission instead of
            // downloading.
            shadowOf(app).grantPermissions(STORAGE);
            screen.findViewById(R.id.downloadPayslipButton).performClick();
            File pdf = payslipFile("Nov 2026");
            assertTrue(kind[0] + " saves no file", Portal.until(pdf::exists));
            assertTrue(pdfText(pdf).contains("Nov 2026"));
            // Removing the file leaves the folder empty for the next kind.
            assertTrue(pdf.delete());
        }
    }

    @Test
    public void theMissingStoragePermissionIsAskedForAndTheDownloadRunsOnceGranted() throws Exception {
        for (Object[] kind : KINDS) {
            // Denied first, so the download click asks for permission rather than saving.
            shadowOf(app).denyPermissions(STORAGE);
            Activity screen = open((String) kind[0], (String) kind[1]);
            screen.findViewById(R.id.downloadPayslipButton).performClick();
            // The request is recorded, and it also appears as a started ACTION_REQUEST_PERMISSIONS
            // intent, which is popped here so it cannot be mistaken for a later one.
            assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            int request = shadowOf(screen).getLastRequestedPermission().requestCode;
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
            // The denied result is delivered by hand; nothing is saved and no notification is
            // posted.
            screen.onRequestPermissionsResult(request, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idle();
            File pdf = payslipFile("Nov 2026");
            assertFalse(pdf.exists());
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

            shadowOf(app).grantPermissions(STORAGE);
            // The granted result, sent with the same request code, starts the download with no
            // further click.
            screen.onRequestPermissionsResult(request, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(kind[0] + " saves no file", Portal.until(pdf::exists));
            assertTrue(pdf.delete());
            // Cancelling here lets the next kind's check for no notifications start from none.
            notifications.cancelAll();
        }
    }

    @Test
    public void offlineNeitherButtonReachesThePortalAndBothSaySo() {
        for (Object[] kind : KINDS) {
            Activity screen = open((String) kind[0], (String) kind[1]);
            // Disconnected only after opening, so login and the menu still work and only the two
            // buttons run offline.
            Portal.mobile(NetworkInfo.State.DISCONNECTED);
            screen.findViewById(R.id.getPayslipButton).performClick();
            assertEquals(OFFLINE, Portal.message());
            // Dismissing the offline dialog means any later message comes from the download click.
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok_btn).performClick();

            // The toast history is reset so only a toast from this download counts; the offline
            // report may come as a dialog or a toast, and either is accepted.
            ShadowToast.reset();
            shadowOf(app).grantPermissions(STORAGE);
            screen.findViewById(R.id.downloadPayslipButton).performClick();
            assertTrue(kind[0].toString(), OFFLINE.equals(Portal.message()) || OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(screen, (Integer) kind[2]));
            // getParentFile is the ePayslip folder; list would be null if it were missing, so it
            // must exist and hold no files.
            assertEquals(0, payslipFile("Nov 2026").getParentFile().list().length);
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
            Portal.mobile(NetworkInfo.State.CONNECTED);
        }
    }

    /**
     * One kind's job as its user runs it: the picker offers the user's pay months, Oct 2026 is picked, "get payslip"
     * shows that month's fields, and "download payslip" saves Oct 2026.pdf holding the same values, with the
     * download notification whose tap opens the PDF. The first field is the Period.
     */
    private void showsAndSaves(Class<?> kind, String user, String password, String title, int[] fields, String... values)
            throws Exception {
        Activity screen = open(user, password);
        assertEquals(kind, screen.getClass());
        // np is the month picker; its displayed values are the user's two pay months, latest
        // first.
        NumberPicker picker = (NumberPicker) screen.findViewById(R.id.np);
        assertArrayEquals(new String[]{"Nov 2026", "Oct 2026"}, picker.getDisplayedValues());
        picker.setValue(1); // the user's scroll moves the picker, which tells its listener
        // NumberPicker.setValue does not notify the listener, so onValueChange is called by hand
        // from index 0 to 1, as a scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);

        screen.findViewById(R.id.getPayslipButton).performClick();
        // A filled Period field shows the answer has arrived; the other fields are then compared
        // pairwise.
        assertTrue(Portal.until(() -> !text(screen, fields[0]).isEmpty()));
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(screen, fields[i]));
        }

        shadowOf(app).grantPermissions(STORAGE);
        screen.findViewById(R.id.downloadPayslipButton).performClick();
        // Right after the click the notification reads in progress; it is then updated in place
        // until its text says complete.
        assertEquals("ePayslip", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Download in progress", notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Portal.until(() -> "Download complete".equals(notification().extras.getString(Notification.EXTRA_TEXT))));
        File pdf = payslipFile("Oct 2026");
        String text = pdfText(pdf);
        // The extractor separates lines with newlines, so the title followed by a newline marks
        // the first line.
        assertTrue(text, text.startsWith(title + "\n"));
        for (String value : values) {
            // The lookarounds require whitespace or an edge on both sides, so a value counts only
            // as a whole token: "50.00" would not be found inside "1150.00".
            assertTrue(value, Pattern.compile("(?<!\\S)" + Pattern.quote(value) + "(?!\\S)").matcher(text).find());
        }

        // Sending the content intent records the started viewer on the application's shadow.
        notification().contentIntent.send();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Uri.fromFile gives a file URI for the saved PDF, which the viewer intent must carry.
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    /**
     * Logs in and taps ePayslip; which payslip class opens depends on the user.
     */
    private static Activity open(String user, String password) {
        return Portal.openFromMenu(Portal.home(user, password), "ePayslip");
    }

    /**
     * One file per period, named after the text of the Period field.
     */
    private static File payslipFile(String period) {
        return new File(Login.appDirectory, "ePayslip/" + period + ".pdf");
    }

    /**
     * PdfReader pages are numbered from 1; each page's text is followed by a newline, and closing
     * the reader releases the file.
     */
    private static String pdfText(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /**
     * The download notification is posted under ID 1.
     */
    private Notification notification() {
        return shadowOf(notifications).getNotification(1);
    }

    /** A device with no mobile radio, on Wi-Fi: each kind's get and download buttons run as they do on any device. */
    @Test
    public void aWifiOnlyDeviceShowsAndSavesEachKindsPayslip() throws Exception {
        // Reruns the latest-month test with only Wi-Fi network info present.
        Portal.wifiOnly();
        withNoMonthMovedTheLatestMonthIsShownAndSaved();
    }

    /** The user has deleted the app's ePayslip folder: the download can't save the file, ends and says so. */
    @Test
    public void withThePayslipFolderDeletedTheDownloadEndsAndSaysSo() {
        String failed = "Payslip Download failed. Try again after some time!";
        for (Object[] kind : KINDS) {
            Activity screen = open((String) kind[0], (String) kind[1]);
            // The folder is deleted after the screen has opened; delete returning true shows it
            // existed and was emptied by earlier passes.
            assertTrue(payslipFile("Nov 2026").getParentFile().delete());
            ShadowToast.reset();
            shadowOf(app).grantPermissions(STORAGE);
            screen.findViewById(R.id.downloadPayslipButton).performClick();
            // The failure may be reported by dialog or by toast; either is accepted.
            assertTrue(kind[0].toString(), Portal.until(() -> failed.equals(Portal.message()) || failed.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("Download failed", notification().extras.getString(Notification.EXTRA_TEXT));
            // No progress dialog may still be showing once the download has failed.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
            notifications.cancelAll();
        }
    }
}
