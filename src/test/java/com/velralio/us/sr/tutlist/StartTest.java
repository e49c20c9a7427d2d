package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class,
        RealTabShadows.NoSdkSandboxActivities.class, RealTabShadows.RealTabActivity.class,
        RealTabShadows.RealActivityGroup.class})
public class StartTest extends AppTest {

    @Test
    public void showsThreeTabsAndOpensSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertTrue(main.getCurrentActivity() instanceof CreateSRActivity);

        Intent login = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        shadowOf((Activity) main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rememberedCredentialsPrefillTheNextSignIn() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = startNext(first.get(), LoginActivity.class);
        setText(login, R.id.userName, "tech1");
        setText(login, R.id.userPass, "secret1");
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);
        click(login, R.id.signInBtn);
        waitFor(login::isFinishing);
        first.pause().stop();

        MainActivity.mName = null;
        MainActivity.mPass = null;
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity again = startNext(second.get(), LoginActivity.class);
        assertEquals("tech1", text(again, R.id.userName));
        assertEquals("secret1", text(again, R.id.userPass));
        assertTrue(((CheckBox) again.findViewById(R.id.rememberMe)).isChecked());
    }
}
