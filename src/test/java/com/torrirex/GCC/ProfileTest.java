/*
 * Tests the signed-in user's profile screen and the change-password screen by driving the real
 * activities under Robolectric. Portal.start runs before each test. Each test signs in with
 * Portal.home and opens a screen from the side menu. It then types and clicks, waits with
 * Portal.until for the background loads, and asserts on views, on Portal.message or on data read
 * straight from the portal. Some tests take the portal down with PortalStub.down, change the
 * mobile network state, switch to Wi-Fi only, or hold the photo loads and run them by hand.
 */
package com.torrirex.GCC;

import static com.torrirex.GCC.Portal.text;
import static com.torrirex.GCC.Portal.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The user's own profile (view, update, photo); change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void startPortal() {
        Portal.start();
    }

    /** The width of the round photo the screen shows, or 0 while none. */
    private static int photoWidth(Activity screen) {
        // Only a circular RoundedBitmapDrawable counts as a shown photo, so a placeholder or a
        // square image gives 0 and callers can wait for a width above 0. For example, the photo
        // the profile loads at first gives 96, and a picked 120 x 60 image gives 120.
        Drawable photo = ((ImageButton) screen.findViewById(R.id.user_profile_image)).getDrawable();
        return photo instanceof RoundedBitmapDrawable && ((RoundedBitmapDrawable) photo).isCircular()
                ? ((RoundedBitmapDrawable) photo).getBitmap().getWidth() : 0;
    }

    private static String photoUrl() {
        // Asks the portal's EmployeeDet service for employee 100101 directly, without the app, to
        // see which photo the server has stored.
        try (InputStream in = new URL("https://portal.example:7866/IOSPortalServices.svc/EmployeeDet?ID=100101").openStream()) {
            // Returns the answer's "empimg" field. Tests check only how it ends: "/100101.jpg"
            // after an upload, "/default.jpg" while none was saved.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("empimg");
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so callers, including the lambdas given to
            // Portal.until, need not handle checked exceptions and the test still fails.
            throw new AssertionError(e);
        }
    }

    private static UserProfile openProfile(MainActivity home) {
        // Opens the profile from the home screen's side menu by its title.
        UserProfile profile = Portal.openFromMenu(home, "User Profile");
        // Waits for both the employee number and a round photo, so the details and the photo load
        // have both finished before the caller asserts or types.
        assertTrue(Portal.until(() -> "100101".equals(text(profile, R.id.user_profile_employee_no)) && photoWidth(profile) > 0));
        return profile;
    }

    @Test
    public void profileShowsTheUsersDetailsAndUpdateSavesWhatTheServerThenHolds() {
        // Checks the details shown for employee 100101, then the 96-wide round photo the server
        // gives at first.
        UserProfile profile = openProfile(Portal.home("gccstaff", "Staff#2026"));
        assertEquals("RAJESH NAIR", text(profile, R.id.user_profile_employee_name));
        assertEquals("Project Engineer", text(profile, R.id.user_profile_designation));
        assertEquals("12/03/1985", text(profile, R.id.user_profile_dob));
        assertEquals("01/06/2015", text(profile, R.id.user_profile_doj));
        assertEquals("rajesh.nair@northwind.example", text(profile, R.id.user_profile_email_id));
        assertEquals("44001101", text(profile, R.id.user_profile_contact_no));
        assertEquals("55001101", text(profile, R.id.user_profile_mobile_no));
        assertEquals(96, photoWidth(profile));

        // The e-mail is typed with spaces at both ends so the reload below can show that the
        // stored value is trimmed.
        type(profile, R.id.user_profile_email_id, " r.nair@northwind.example ");
        type(profile, R.id.user_profile_contact_no, "44009999");
        type(profile, R.id.user_profile_mobile_no, "55009999");
        // The success message comes back from the portal after the click, hence the wait rather
        // than a plain assertEquals.
        profile.findViewById(R.id.user_profile_update_button).performClick();
        assertTrue(Portal.until(() -> "Profile updated successfully!".equals(Portal.message())));
        // the screen reloads what the server now holds (it trims the e-mail)
        assertTrue(Portal.until(() -> "r.nair@northwind.example".equals(text(profile, R.id.user_profile_email_id))));

        // A fresh sign-in and a newly opened profile read the numbers back from the server, which
        // shows they were stored and not just left in the old screen's fields.
        UserProfile again = openProfile(Portal.home("gccstaff", "Staff#2026"));
        assertEquals("44009999", text(again, R.id.user_profile_contact_no));
        assertEquals("55009999", text(again, R.id.user_profile_mobile_no));
    }

    @Test
    public void updateRefusesABadEmailAndOverlongNumbersAndCancelReloads() {
        UserProfile profile = openProfile(Portal.home("gccstaff", "Staff#2026"));
        // The mobile number is changed first. Since all three updates below are refused, Cancel
        // must bring back the stored 55001101.
        type(profile, R.id.user_profile_mobile_no, "55001234");
        type(profile, R.id.user_profile_email_id, "rajesh.nair@");
        profile.findViewById(R.id.user_profile_update_button).performClick();
        // Asserted without waiting: the refusal for an e-mail with nothing after the "@" is shown
        // during the click itself.
        assertEquals("Email ID is not valid!", Portal.message());

        type(profile, R.id.user_profile_email_id, "rajesh.nair@northwind.example");
        // A 16-digit contact number is refused, with the message asserted below.
        type(profile, R.id.user_profile_contact_no, "4400110144001101");
        profile.findViewById(R.id.user_profile_update_button).performClick();
        assertEquals("Contact number can't empty!", Portal.message());

        type(profile, R.id.user_profile_contact_no, "44001101");
        // Likewise for a 16-digit mobile number, after the contact number is put back to a valid 8
        // digits.
        type(profile, R.id.user_profile_mobile_no, "5500110155001101");
        profile.findViewById(R.id.user_profile_update_button).performClick();
        assertEquals("Mobile number can't empty!", Portal.message());

        // Cancel reloads the profile, so the field returns to the stored number rather than the
        // 16-digit text typed last.
        profile.findViewById(R.id.user_profile_cancel_button).performClick();
        assertTrue(Portal.until(() -> "55001101".equals(text(profile, R.id.user_profile_mobile_no))));
    }

    @Test
    public void tappingThePhotoPicksAnImageShowsItRoundAndStoresIt() throws Exception {
        MainActivity home = Portal.home("gccstaff", "Staff#2026");
        UserProfile profile = openProfile(home);
        ImageButton photo = (ImageButton) profile.findViewById(R.id.user_profile_image);
        // The first tap comes before the storage permission is granted: the screen must ask for
        // READ_EXTERNAL_STORAGE and must not open the image picker yet.
        photo.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // The activity started by this tap, if any, is not an ACTION_PICK. pickImage below grants
        // the permission and taps again to get the picker.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

        // After the pick, the 120 x 60 image is shown as a round photo 120 wide. The wait is not
        // asserted itself; the assertEquals below reports the width actually seen.
        pickImage(profile);
        Portal.until(() -> photoWidth(profile) == 120);
        assertEquals(120, photoWidth(profile));

        // EmployeeDet now gives the new photo: a reopened profile shows it
        assertTrue(Portal.until(() -> photoUrl().endsWith("/100101.jpg")));
        // Reopening the profile loads the photo from the server again, so a width of 120 there
        // means the upload was stored and not only painted.
        assertEquals(120, photoWidth(openProfile(home)));
    }

    private static ChangePassword openChangePassword() {
        // Signs in as the staff user with the starting password and opens Change Password from the
        // side menu.
        return Portal.openFromMenu(Portal.home("gccstaff", "Staff#2026"), "Change Password");
    }

    /**
     * Fills the current, new and confirm fields in that order and taps Update, so the screen's
     * checks run on exactly these three values.
     */
    private static void change(ChangePassword screen, String current, String newPassword, String confirm) {
        type(screen, R.id.change_password_current_password, current);
        type(screen, R.id.change_password_new_password, newPassword);
        type(screen, R.id.change_password_conform_password, confirm);
        screen.findViewById(R.id.change_password_update_button).performClick();
    }

    @Test
    public void aGoodChangeReturnsToLoginWhereOnlyTheNewPasswordLogsIn() {
        ChangePassword screen = openChangePassword();
        change(screen, "Staff#2026", "Fresh#2026", "Fresh#2026");
        // The portal's answer arrives after the click; once it shows, the current-password field
        // has already been cleared.
        assertTrue(Portal.until(() -> "Password changed successfully!".equals(Portal.message())));
        assertEquals("", text(screen, R.id.change_password_current_password));
        // Right after the message no activity has started yet, so the move to the login screen
        // comes after a delay. The wait below then sees it, and the screen finishes itself.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertTrue(Portal.until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertTrue(screen.isFinishing());

        // Portal.next gives the activity this screen started, the login screen.
        Login login = Portal.next(screen);
        // The login button gets its click listener only once the login screen has finished
        // starting up, so the test waits for that before typing.
        assertTrue(Portal.until(() -> shadowOf((View) login.findViewById(R.id.login_button)).getOnClickListener() != null));
        type(login, R.id.username_text, "gccstaff");
        type(login, R.id.password_text, "Staff#2026");
        login.findViewById(R.id.login_button).performClick();
        // The portal now refuses the old password.
        assertTrue(Portal.until(() -> "Wrong username/password!".equals(Portal.message())));
        // The new password signs in and reaches the home screen with the user's name.
        assertEquals("Rajesh Nair", text(Portal.home("gccstaff", "Fresh#2026"), R.id.username_txt));
    }

    @Test
    public void eachCheckShowsItsMessageAndAWrongCurrentPasswordIsRefused() {
        ChangePassword screen = openChangePassword();
        // Each call below breaks one rule and is refused during the click, so each message is
        // asserted without waiting and before the next call overwrites it.
        change(screen, "", "Fresh#2026", "Fresh#2026");
        assertEquals("current password can't empty!", Portal.message());
        change(screen, "Staff#2026", "Short#7", "Short#7");
        // "Short#7" has 7 characters, one below the minimum of 8.
        assertEquals("new password at least have 8 characters and maximum 50 characters!", Portal.message());
        // Five blocks of "Long#2026-" make 50 characters, and the final "1" makes 51, one above
        // the maximum.
        String tooLong = "Long#2026-Long#2026-Long#2026-Long#2026-Long#2026-1";
        change(screen, "Staff#2026", tooLong, tooLong);
        assertEquals("new password at least have 8 characters and maximum 50 characters!", Portal.message());
        // A new password equal to the login id is refused even though its 8 characters pass the
        // length check.
        change(screen, "Staff#2026", "gccstaff", "gccstaff");
        assertEquals("username and new password can't be same!", Portal.message());
        // The confirmation differs from the new password only in its last digit.
        change(screen, "Staff#2026", "Fresh#2026", "Fresh#2027");
        assertEquals("Confirm password not matched with new password!", Portal.message());

        // This passes all local checks, so the portal is asked; its refusal arrives later, hence
        // the wait.
        change(screen, "Stale#2026", "Fresh#2026", "Fresh#2026");
        assertTrue(Portal.until(() -> "Current password is wrong!".equals(Portal.message())));
        // A refusal from the portal keeps the typed current password, whereas a success clears the
        // field.
        assertEquals("Stale#2026", text(screen, R.id.change_password_current_password));
    }

    @Test
    public void whenThePhotoAndThenTheDefaultPhotoFailTheDefaultIsTriedOnce() {
        MainActivity home = Portal.home("gccstaff", "Staff#2026");
        // the photo loads are held here and run below by Portal.runHeld
        List<Runnable> photoLoads = new ArrayList<>();
        // From here on, every AsyncTask is added to photoLoads instead of running, so the photo
        // loads stay queued until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(photoLoads::add);
        UserProfile profile = Portal.openFromMenu(home, "User Profile");
        // One held task means one photo load was queued, while the text details were already shown
        // without it.
        assertTrue(Portal.until(() -> photoLoads.size() == 1));
        assertEquals("100101", text(profile, R.id.user_profile_employee_no));

        // With the portal down, the held load fails and queues a load of the default photo, which
        // fails too.
        portal.PortalStub.down = true;
        Portal.runHeld(photoLoads);
        // Two tasks in all: the failed default load queued no third one, and the screen still
        // shows the details.
        assertEquals(2, photoLoads.size());
        assertEquals("RAJESH NAIR", text(profile, R.id.user_profile_employee_name));
    }

    /** Picks a 120 x 60 image with the photo button, as a user does who has granted the storage permission. */
    private static void pickImage(UserProfile profile) throws Exception {
        // With the permission granted, the photo tap starts the ACTION_PICK activity instead of
        // asking for the permission.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.user_profile_image).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 120 x 60 JPEG is written so that the screen decodes an actual image from the
        // returned Uri; deleteOnExit removes it when the JVM ends.
        File image = File.createTempFile("picked", ".jpg");
        image.deleteOnExit();
        Bitmap picked = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(image)) {
            picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the picker's answer as RESULT_OK with the file's Uri as its data.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void aPickedPhotoThatIsNotSavedIsNotShown() throws Exception {
        UserProfile profile = openProfile(Portal.home("gccstaff", "Staff#2026"));
        // With mobile data disconnected, the pick is refused at once with the connection message,
        // and the photo stays the 96-wide one from the server.
        Portal.mobile(NetworkInfo.State.DISCONNECTED);
        pickImage(profile);
        assertEquals("Check your internet connection and try again!", Portal.message());
        assertEquals(96, photoWidth(profile));

        Portal.mobile(NetworkInfo.State.CONNECTED);
        // Connected again but with the portal down, the upload fails. The test waits only for some
        // toast, then checks that the picked image was not shown.
        portal.PortalStub.down = true;
        pickImage(profile);
        assertTrue(Portal.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(96, photoWidth(profile));
        // The portal is brought back up so photoUrl can reach it, and it must still hold the
        // default photo.
        portal.PortalStub.down = false;
        assertTrue(photoUrl().endsWith("/default.jpg"));
    }

    @Test
    public void aWifiOnlyDeviceShowsAndUpdatesTheProfileAndChangesItsPhoto() throws Exception {
        // Portal.wifiOnly changes the device's network setup before sign-in; showing the profile,
        // picking a photo and updating must all still work.
        Portal.wifiOnly();
        UserProfile profile = openProfile(Portal.home("gccstaff", "Staff#2026"));
        // the photo first: the profile that an update loads again would otherwise paint its photo over a later pick
        pickImage(profile);
        assertTrue(Portal.until(() -> photoWidth(profile) == 120));
        // The profile update reloads the profile, and the mobile number then shows the typed
        // value.
        type(profile, R.id.user_profile_mobile_no, "55009999");
        profile.findViewById(R.id.user_profile_update_button).performClick();
        assertTrue(Portal.until(() -> "Profile updated successfully!".equals(Portal.message())));
        assertTrue(Portal.until(() -> "55009999".equals(text(profile, R.id.user_profile_mobile_no))));
    }

    @Test
    public void aWifiOnlyDeviceChangesThePassword() {
        // The password change must also succeed and lead on to the login screen under the
        // Wi-Fi-only setup.
        Portal.wifiOnly();
        ChangePassword screen = openChangePassword();
        change(screen, "Staff#2026", "Fresh#2026", "Fresh#2026");
        assertTrue(Portal.until(() -> "Password changed successfully!".equals(Portal.message())));
        assertTrue(Portal.until(() -> shadowOf(screen).peekNextStartedActivity() != null));
    }
}
