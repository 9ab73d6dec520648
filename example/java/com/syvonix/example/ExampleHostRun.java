/*
 * Runs the example host end to end and prints what it shows. The backend port has to reach
 * ExampleApplication.onCreate through the example.backendPort system property, so startBackend
 * must set it before the application is created for the test. The test then builds the launcher,
 * drives its fields directly, drains the main looper and walks the window's view tree.
 */
package com.syvonix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/**
 * Runs the example host under Robolectric (not part of the normal test run; see the README): starts
 * the backend stand-in with the demo applet, the example Application (which initialises the SDK) and
 * the launcher, types the demo id, taps start, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleHostRun {

    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The applet id "demo" maps to the example/applets/demo directory; both File paths are
        // relative to the working directory.
        backend = new BackendStub(0, "/api/v1/mop/", Collections.singletonMap("demo", new File("example/applets/demo")),
                new File("stubs/framework")).start();
        System.setProperty("example.backendPort", backend.getApiUrl().substring(backend.getApiUrl().lastIndexOf(':') + 1));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are printed.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        print("launcher", launcher.getWindow().getDecorView());
        // appletId and start are package-private fields of LauncherActivity, reachable because
        // this class is in the same package.
        launcher.appletId.setText("demo");
        launcher.start.performClick();
        // Runs anything the click posted to the main looper, so the second dump and the toast
        // reflect its effects.
        shadowOf(Looper.getMainLooper()).idle();
        print("after start", launcher.getWindow().getDecorView());
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(String title, View root) {
        System.out.println("[screen: " + title + "]");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden text is left
        // out.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, e.g. the empty id field prints "(hint)
            // Applet id".
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(hint) " + text.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
