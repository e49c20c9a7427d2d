/*
 * Gives each test a freshly started backend and resets MainActivity's static session fields, which
 * would otherwise carry over between tests run in one JVM. Subclasses drive real activities
 * through Robolectric. The app does its network work on its own threads and posts the outcome
 * back, so every check goes through waitFor, which idles the main looper between polls. signIn,
 * scan and startNext chain screens by reading the intents each activity recorded, because
 * Robolectric records started activities instead of launching them.
 */
package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, MainActivity.serverUrl pointed
 * at it, and helpers that wait for the app's worker threads and read what the screen shows.
 */
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A new backend is started for each test and stopped in stopBackend, so orders, requests
        // and reads recorded by one test never reach the next.
        backend = Backend.start(0);
        MainActivity.serverUrl = backend.url();
        // These fields are static, so they are reset here; otherwise a token, scanned ID, photo or
        // contact left by an earlier test would change what the next one does.
        MainActivity.authToken = null;
        MainActivity.lastEid = "0000";
        MainActivity.srSubmitted = false;
        MainActivity.photoAttached = false;
        MainActivity.bitmap = null;
        MainActivity.tabId = "";
        MainActivity.srContactRec.clear();
        MainActivity.srContact = "";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Points the app at a path the stand-in does not serve: the JDK's server answers every page
     * there with an HTML 404 page, a reply that is not JSON, as a failing server's error page is.
     */
    protected void serveUnreadableReplies() {
        MainActivity.serverUrl = backend.url() + "/down";
    }

    /** Runs the main looper until the condition holds: the app posts its results from threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Fifteen second deadline. The condition is checked before the deadline, so a condition
        // that already holds returns even when the deadline has passed.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task posted to the main thread so far, which is where results and dialogs
            // from worker threads arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // Gives the worker threads time to progress before the next poll.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for an alert dialog with the given title and returns it. */
    protected static AlertDialog waitForDialog(String title) {
        try {
            // On timeout the error is rethrown with the title of whatever dialog is showing, which
            // helps explain why the expected one never appeared.
            waitFor(() -> title.equals(dialogTitle(ShadowDialog.getLatestDialog())));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog " + title + "; latest: " + dialogTitle(ShadowDialog.getLatestDialog()));
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogTitle(Dialog d) {
        // ProgressDialog extends AlertDialog, so it must be excluded by name. A dismissed dialog
        // also counts as none, so waiting for a title that was already closed keeps polling.
        if (!(d instanceof AlertDialog) || d instanceof ProgressDialog || !d.isShowing()) return null;
        CharSequence title = shadowOf((AlertDialog) d).getTitle();
        return title == null ? null : title.toString();
    }

    protected static String dialogMessage(AlertDialog d) {
        // String.valueOf turns a missing message into the text null instead of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Signs in through LoginActivity as the given seeded user and returns the token. */
    protected String signIn(String user, String password) {
        // setup runs create, start and resume, so the sign in screen is ready for input.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        setText(login, R.id.userName, user);
        setText(login, R.id.userPass, password);
        click(login, R.id.signInBtn);
        // Stops on either outcome: the screen finishing, or any alert dialog. The token returned
        // is whatever MainActivity now holds, which is still null from startBackend unless sign in
        // set it.
        waitFor(() -> login.isFinishing() || dialogTitle(ShadowDialog.getLatestDialog()) != null);
        return MainActivity.authToken;
    }

    /** Opens the scan screen the activity started for a result and submits the machine's ID on it. */
    protected static ScanBarCodeActivity submitScan(Intent request, String eid) {
        // The scan screen is built with the caller's own request intent, so it sees the same
        // extras as a real start for a result.
        ScanBarCodeActivity scan = Robolectric.buildActivity(ScanBarCodeActivity.class, request).setup().get();
        setText(scan, R.id.editText3, eid);
        click(scan, R.id.proceedButton);
        return scan;
    }

    /** Answers a started-for-result scan screen with the given machine, as the user would. */
    protected static void scan(Activity from, String eid) {
        // Takes the oldest request for a result, so the activity must already have asked for the
        // scan screen.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        ScanBarCodeActivity scan = submitScan(request, eid);
        waitFor(scan::isFinishing);
        // Delivers the scan screen's result code and intent to the caller's onActivityResult,
        // which Robolectric does not do on its own.
        shadowOf(from).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    /**
     * Waits until the activity asks for an activity of the given type and starts it with that
     * intent. Other starts on the way (such as the scan screens answered with receiveResult) are
     * passed over.
     */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // A one element array lets the lambda hand the matched intent out.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Drains the recorded starts in order. Intents without a component, or for another
            // class, are consumed and dropped, so a later startNext cannot find them.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                    return true;
                }
            return false;
        });
        // The target is built with the matched intent, so its extras arrive as the app sent them.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
