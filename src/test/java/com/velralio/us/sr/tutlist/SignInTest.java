package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    @Test
    public void goodCredentialsKeepTheSessionAndReturnOk() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.userName, "tech1");
        setText(login, R.id.userPass, "secret1");
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);
        click(login, R.id.signInBtn);
        waitFor(login::isFinishing);

        assertNotNull(MainActivity.authToken);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("tech1", MainActivity.mName);
        assertTrue(MainActivity.mRememberMe);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsThePassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.userName, "tech1");
        setText(login, R.id.userPass, "nope");
        click(login, R.id.signInBtn);

        AlertDialog d = waitForDialog("Login Failed ...");
        assertEquals("Sign-in failed for user tech1: wrong user name or password.", dialogMessage(d));
        assertEquals("", text(login, R.id.userPass));
        assertEquals(null, MainActivity.authToken);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aReplyThatIsNotJsonFailsWithAMessage() {
        serveUnreadableReplies();
        assertEquals(null, signIn("tech1", "secret1"));
        assertEquals("No session returned by the server.", dialogMessage(waitForDialog("Login Failed ...")));
    }
}
