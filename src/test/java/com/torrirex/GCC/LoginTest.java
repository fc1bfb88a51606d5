/*
 * Robolectric tests of the launcher Login screen: its start-up version check, the save-credentials
 * prompt and the preferences it writes, field checks, offline and Wi-Fi-only devices, the store
 * redirect for an outdated version, sign-up and forgotten password. openLogin waits on the main
 * looper until the login button has a click listener, which Portal.home also takes as the version
 * check having answered. Credentials are checked against the seed data that Portal.start reloads
 * before each test, so a sign-up or password reset done in one test starts over in the next.
 */
package com.torrirex.GCC;

import static com.torrirex.GCC.Portal.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with its version gate, sign up, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Sign-up and password reset change the portal's user data, so the seed reload before each
     * test keeps tests independent.
     */
    @Before
    public void startPortal() {
        Portal.start();
    }

    /**
     * Clicking before the listener is set would do nothing, so the helper polls the main looper
     * until the button is wired.
     */
    private static Login openLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(Portal.until(() -> shadowOf((View) login.findViewById(R.id.login_button)).getOnClickListener() != null));
        return login;
    }

    /**
     * The same PREFS file that Login writes and Portal.loggedIn seeds.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    @Test
    public void logInSavesCredentialsOnRequestAndOpensTheLoadingScreen() {
        Login login = openLogin();
        // Portal.type sets the EditText's text directly, as typing would.
        type(login, R.id.username_text, "gccstaff");
        type(login, R.id.password_text, "Staff#2026");
        login.findViewById(R.id.login_button).performClick();

        // The prompt appears only after the server answers, so the dialog text is polled rather
        // than read at once.
        assertTrue(Portal.until(() -> "Save username and password?".equals(Portal.message())));
        // Cancel and its label are visible: this is the two-button form of the message dialog.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.custom_cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.custom_cancel_text_view).getVisibility());
        // OK writes the employee name in capitals, the portal ID, the employee ID and the password
        // to PREFS, then opens the loading screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok_btn).performClick();
        assertEquals("RAJESH NAIR", prefs().getString("emp_name", ""));
        assertEquals("1001", prefs().getString("portalIDString", ""));
        assertEquals("100101", prefs().getString("empID", ""));
        assertEquals("Staff#2026", prefs().getString("password", ""));
        assertEquals(Dummy_SideMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // the saved credentials fill the form next time, and no prompt comes again
        Login again = openLogin();
        // The saved username refills the form; the click that follows logs in with no typing, so
        // the saved password is filled as well.
        assertEquals("gccstaff", ((EditText) again.findViewById(R.id.username_text)).getText().toString());
        again.findViewById(R.id.login_button).performClick();
        // No save prompt appears this time; the loading screen starts once the server answers, so
        // the started intent is polled.
        assertTrue(Portal.until(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertEquals(Dummy_SideMenu.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        Login login = openLogin();
        // The empty checks run before any request: an empty username sets an error on its field at
        // once, then an empty password on its own field.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Please enter the username", ((EditText) login.findViewById(R.id.username_text)).getError().toString());

        type(login, R.id.username_text, "gccstaff");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Please enter the password", ((EditText) login.findViewById(R.id.password_text)).getError().toString());

        type(login, R.id.password_text, "not-the-password");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password reaches the server, so the message is polled; no screen starts and the
        // dialog has only OK.
        assertTrue(Portal.until(() -> "Wrong username/password!".equals(Portal.message())));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // Cancel and its label are GONE: the one-button form used for errors.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.custom_cancel_btn).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.custom_cancel_text_view).getVisibility());
    }

    @Test
    public void offlineTheVersionCheckSaysSoOnce() {
        // Disconnected before Login is built, so the version check at start-up finds no network.
        Portal.mobile(NetworkInfo.State.DISCONNECTED);

        Robolectric.buildActivity(Login.class).setup();
        assertEquals("Check your internet connection and try again!", ShadowToast.getTextOfLatestToast());
        // Exactly one toast is shown for the offline version check.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aWifiOnlyDeviceLogsInAndLoadsTheHomeScreen() {
        // wifiOnly removes the mobile entry and adds a connected Wi-Fi one; the whole login and
        // loading path still reaches the home screen.
        Portal.wifiOnly();
        assertEquals("Rajesh Nair", Portal.text(Portal.home("gccstaff", "Staff#2026"), R.id.username_txt));
    }

    @Test
    public void anOutdatedVersionHidesTheFormAndOpensTheStore() {
        Context app = RuntimeEnvironment.getApplication();
        // Lowers the installed versionName in the shadow package manager so the version check
        // judges the app outdated.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The store intent is started after the version answer arrives, so it is polled.
        assertTrue(Portal.until(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torrirex.GCC", store.getDataString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_scroll_view).getVisibility());
        // Along with opening the store, Login hides its form and finishes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aNewUserSignsUpAndWaitsForApproval() {
        Login login = openLogin();
        login.findViewById(R.id.sign_up_button).performClick();
        // Portal.next builds SignUp from the intent that Login started.
        SignUp signUp = Portal.next(login);
        type(signUp, R.id.sign_up_employee_no, "100110");
        type(signUp, R.id.sign_up_login_id, "omar");
        type(signUp, R.id.sign_up_email_id, "omar.farouk@northwind.example");
        type(signUp, R.id.sign_up_password, "Omar#2026x");
        // The confirmation differs from the password by one character; the mismatch is reported
        // locally, with no wait.
        type(signUp, R.id.sign_up_confirm_password, "Omar#2026");
        signUp.findViewById(R.id.sign_up_submit_button).performClick();
        assertEquals("Confirm password not matched with password!", Portal.message());

        type(signUp, R.id.sign_up_confirm_password, "Omar#2026x");
        signUp.findViewById(R.id.sign_up_submit_button).performClick();
        assertTrue(Portal.until(() -> "Registered! You can log in once your account is approved.".equals(Portal.message())));
        // After success the screen goes back to Login on a delay; idling the looper for three
        // seconds lets that delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Login.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // not approved yet: the new user can't log in
        Login back = openLogin();
        // The account now exists but is not approved, so its correct password is refused like a
        // wrong one.
        type(back, R.id.username_text, "omar");
        type(back, R.id.password_text, "Omar#2026x");
        back.findViewById(R.id.login_button).performClick();
        assertTrue(Portal.until(() -> "Wrong username/password!".equals(Portal.message())));
    }

    @Test
    public void forgottenPasswordNeedsTheLoginIdAndItsEmail() {
        Login login = openLogin();
        login.findViewById(R.id.forgot_password_btn).performClick();
        ForgotPassword forgot = Portal.next(login);
        // ForgotPassword reuses the sign-up layout with the new-user fields hidden, leaving login
        // ID and e-mail.
        assertEquals(View.GONE, forgot.findViewById(R.id.sign_up_new_user_fields).getVisibility());

        type(forgot, R.id.sign_up_login_id, "gccstaff");
        type(forgot, R.id.sign_up_email_id, "someone.else@northwind.example");
        forgot.findViewById(R.id.sign_up_submit_button).performClick();
        // A login ID paired with another e-mail is refused by the server.
        assertTrue(Portal.until(() -> "Login ID and e-mail ID don't match!".equals(Portal.message())));

        type(forgot, R.id.sign_up_email_id, "rajesh.nair@northwind.example");
        forgot.findViewById(R.id.sign_up_submit_button).performClick();
        // With the matching e-mail the password is reset, which is why the old password fails
        // below.
        assertTrue(Portal.until(() -> "A new password has been sent to your e-mail ID.".equals(Portal.message())));

        // the old password no longer logs in
        Login back = openLogin();
        type(back, R.id.username_text, "gccstaff");
        type(back, R.id.password_text, "Staff#2026");
        back.findViewById(R.id.login_button).performClick();
        assertTrue(Portal.until(() -> "Wrong username/password!".equals(Portal.message())));
    }
}
