/*
 * Starts the app as a launcher would and prints its first screen. After Portal.start, it asks the
 * package manager for the launch intent and builds that activity through create, start and resume.
 * It waits until the login button has its listener, then walks the view tree and prints what a
 * user would see.
 */
package com.torrirex.GCC;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the portal stand-in, then the manifest's launcher activity as its host starts it; prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Portal.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry rather than being named here, so the
        // printed screen follows whatever the manifest launches.
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The login button gets its click listener only once the screen is ready, which the
        // printed heading calls the version check being answered.
        assertTrue(Portal.until(() -> shadowOf((View) first.findViewById(R.id.login_button)).getOnClickListener() != null));
        System.out.println("== " + first.getClass().getSimpleName() + " (version check answered)");
        print(first.getWindow().getDecorView());
    }

    /**
     * A view that is not VISIBLE is skipped along with all its children. An EditText prints as
     * "[hint: text]", other TextViews print only when they have text, and groups print nothing
     * themselves but are descended into.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
