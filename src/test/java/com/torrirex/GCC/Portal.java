package com.torrirex.GCC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helpers: the portal stand-in (stubs/), the main looper on which Volley answers, and the screens' hand-overs. */
final class Portal {
    private Portal() {
    }

    /**
     * Starts the stand-in, or reloads its seed data when it runs already, and drops the app's request queue: a test
     * that ended before an answer was delivered would leave Volley holding back the same request in the next test.
     */
    static void start() {
        portal.PortalStub.start();
        try {
            Field instance = VolleySingleton.class.getDeclaredField("instance");
            Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
            instance.setAccessible(true);
            queue.setAccessible(true);
            if (instance.get(null) != null) {
                ((RequestQueue) queue.get(instance.get(null))).stop();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; Volley answers arrive there from its own threads. */
    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Puts the mobile network, the one that the device has, in the given state (DISCONNECTED: offline). */
    static void mobile(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    /** Runs held background tasks one by one, the main looper idled after each, at most ten: an endless chain ends too. */
    static void runHeld(java.util.List<Runnable> tasks) {
        for (int i = 0; i < tasks.size() && i < 10; i++) {
            tasks.get(i).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A device with no mobile radio, on Wi-Fi: the system has no mobile network info at all. */
    static void wifiOnly() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The preferences that Login writes for a user who has logged in. */
    static void loggedIn(String userName, String portalId, String empId, String companyId, String empFlag) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("user_name", userName).putString("portalIDString", portalId).putString("empID", empId)
                .putString("CompanyID", companyId).putString("empFlagString", empFlag).putString("emp_name", userName)
                .commit();
    }

    /** Starts the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text that a screen's view shows. */
    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Types into a screen's field. */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The message of the MessageDialog shown last, or null. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = (TextView) dialog.findViewById(R.id.custom_dialog_text_view);
        return text == null ? null : text.getText().toString();
    }

    /** Logs in on the launcher screen as a user does, declines to save the password, and returns the home screen. */
    static MainActivity home(String userName, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        if (!until(() -> shadowOf((View) login.findViewById(R.id.login_button)).getOnClickListener() != null)) {
            throw new AssertionError("the version check was not answered");
        }
        ((EditText) login.findViewById(R.id.username_text)).setText(userName);
        ((EditText) login.findViewById(R.id.password_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        if (!until(() -> shadowOf(login).peekNextStartedActivity() != null || "Save username and password?".equals(message()))) {
            throw new AssertionError("the login was not answered");
        }
        if (shadowOf(login).peekNextStartedActivity() == null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_cancel_btn).performClick();
        }
        Activity loading = next(login);
        if (!until(() -> shadowOf(loading).peekNextStartedActivity() != null)) {
            throw new AssertionError("the lookup lists did not load");
        }
        return next(loading);
    }

    /** Taps an entry of the home screen's drawer menu and returns the screen that it opens. */
    static <T extends Activity> T openFromMenu(MainActivity home, String entry) {
        ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.navList);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if (entry.equals(adapter.getChild(group, child))) {
                    menu.expandGroup(group);
                    long packed = ExpandableListView.getPackedPositionForChild(group, child);
                    menu.performItemClick(null, menu.getFlatListPosition(packed), packed);
                    return next(home);
                }
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }
}
