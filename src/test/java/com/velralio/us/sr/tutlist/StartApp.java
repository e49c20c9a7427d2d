package com.velralio.us.sr.tutlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): Robolectric, the app's host here, launches the manifest's
 * launcher activity with MainActivity.serverUrl pointed at the backend stand-in, and prints the
 * texts of the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class,
        RealTabShadows.NoSdkSandboxActivities.class, RealTabShadows.RealTabActivity.class,
        RealTabShadows.RealActivityGroup.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        MainActivity.serverUrl = backend.url();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen " + screen.getClass().getSimpleName() + " (backend stand-in at " + backend.url() + "):");
        print(screen.getWindow().getDecorView());
        backend.stop();
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String hint = t.getHint() == null ? "" : " (" + t.getHint() + ")";
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + t.getText() + hint);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
