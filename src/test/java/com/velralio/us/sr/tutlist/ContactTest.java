/*
 * Checks the contact screens end to end against the test backend. It covers the phone tree home
 * and department list loading their departments, and a department row turning into a call intent.
 * It also checks that a recycled list row resets its call button and texts, that the contact page
 * hides its button, and that the sales form sends its fields under the signed in account. Failure
 * paths use unreadable replies or an expired session, then expect the matching dialog and no
 * recorded request.
 */
package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Phone tree, contact page and sales contact against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTest {

    @Test
    public void serviceCallButtonDialsTheNumberThePausesAndTheOption() {
        PhoneTreeHome home = Robolectric.buildActivity(PhoneTreeHome.class).setup().get();
        // m_orders is read by reflection. Three entries mean the departments have arrived;
        // aPhoneTreeThatCannotLoad shows that the buttons start nothing before that.
        waitFor(() -> ReflectionHelpers.<List<?>>getField(home, "m_orders").size() == 3);
        click(home, R.id.serviceButton);
        PhoneTreeActivity2 service = startNext(home, PhoneTreeActivity2.class);
        assertEquals("Service", text(service, R.id.header2));
        ListView rows = service.getListView();
        // Rows are laid out only after the adapter is filled, so the child count is polled.
        waitFor(() -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        assertEquals("Request service by phone", text(first, R.id.toptext));

        first.findViewById(R.id.dialer1).performClick();
        // ACTION_CALL places a call without opening the dialer first; Robolectric only records the
        // intent.
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected data is the row's number followed by pause commas and a final digit, so the
        // call itself moves through the phone menu.
        assertEquals("tel:800-555-0199,,,3", call.getData().toString());
        // The second row keeps a visible call button, so hiding the button is decided per row.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.dialer1).getVisibility());
    }

    @Test
    public void aReusedContactRowShowsOnlyItsOwnCallButtonNameAndLink() {
        // The first row has an empty phone number and URL and the second has both, so a row view
        // reused between them must switch its button and texts every time.
        Intent detail = new Intent().putExtra("department", "Service").putExtra("detail",
                "[{\"question\":\"Visit us online\",\"phoneNumber\":\"\",\"Url\":\"\"},"
                + "{\"question\":\"Technical hotline\",\"phoneNumber\":\"800-555-0142\",\"Url\":\"https://help.example/service\"}]");
        PhoneTreeActivity2 service = Robolectric.buildActivity(PhoneTreeActivity2.class, detail).setup().get();
        ListView rows = service.getListView();
        // Passing null as convertView makes the adapter inflate a new row.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("800-555-0142", text(row, R.id.bottomtext));
        // The row built for index 1 is passed back as convertView for index 0, as ListView
        // recycling does; stale number or link text would fail the next checks.
        row = rows.getAdapter().getView(0, row, rows);
        assertEquals(View.GONE, row.findViewById(R.id.dialer1).getVisibility());
        assertEquals("", text(row, R.id.bottomtext));
        assertEquals("", text(row, R.id.bottomtext2));
        // Back to index 1: the button hidden for row 0 must appear again.
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.dialer1).getVisibility());
    }

    @Test
    public void aPhoneTreeThatCannotLoadSaysSoAndItsButtonsWait() {
        // Set before the activity is built, so its very first load fails.
        serveUnreadableReplies();
        PhoneTreeHome home = Robolectric.buildActivity(PhoneTreeHome.class).setup().get();
        assertEquals("Problem connecting to the server.", dialogMessage(waitForDialog("Communications error ...")));
        ShadowDialog.getLatestDialog().dismiss();
        // Both buttons are clicked after the failed load, and neither may start an activity,
        // because the departments they would open never arrived.
        click(home, R.id.customerButton);
        click(home, R.id.serviceButton);
        assertNull(shadowOf(home).getNextStartedActivity());

        // The department list screen loads on its own and must report the same failure.
        Robolectric.buildActivity(PhoneTreeActivity1.class).setup();
        assertEquals("Problem connecting to the server.", dialogMessage(waitForDialog("Communications error ...")));
    }

    @Test
    public void phoneTreeListShowsTheDepartmentsAndAnEmptyOneOpensTheContactPage() {
        PhoneTreeActivity tree = Robolectric.buildActivity(PhoneTreeActivity.class).setup().get();
        click(tree, R.id.button1);
        PhoneTreeActivity1 list = startNext(tree, PhoneTreeActivity1.class);
        ListView rows = list.getListView();
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Customer Support", text(rows.getChildAt(0), R.id.toptext));
        assertEquals("Sales", text(rows.getChildAt(2), R.id.toptext));

        // Position and id are both 2, the third department. The method name treats it as having no
        // entries, so the general contact page opens instead of a department page.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        ContactRicohActivity2 page = startNext(list, ContactRicohActivity2.class);
        assertEquals(View.GONE, page.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void contactPageShowsTheFragmentsLayout() {
        ContactRicohActivity a = Robolectric.buildActivity(ContactRicohActivity.class).setup().get();
        // The button is looked up inside the fragment container, so this passes only if the
        // fragment's view was attached there.
        View button = a.findViewById(R.id.fragment_container).findViewById(R.id.button1);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void salesContactIsRecordedForTheSignedInAccount() {
        // The sales request needs a token, and the backend ties the request to the account that
        // signed in.
        signIn("tech1", "secret1");
        ContactSales sales = Robolectric.buildActivity(ContactSales.class).setup().get();
        setText(sales, R.id.editText0, "Ann Lee");
        setText(sales, R.id.editText1, "555-0101");
        setText(sales, R.id.editText2, "ann.lee@acme.example");
        setText(sales, R.id.editText3, "Need a quote");
        click(sales, R.id.button1);
        waitForDialog("Submitted ...");
        assertEquals(1, backend.salesRequests.size());
        assertEquals("tech1", backend.salesRequests.get(0).account);
        // Only four fields are typed. The whole name goes into firstName and the other keys arrive
        // as empty strings, so every key is sent even when it is blank.
        assertEquals(Map.of("firstName", "Ann Lee", "lastName", "", "phoneNumber", "555-0101",
                "email", "ann.lee@acme.example", "subject", "", "comments", "Need a quote"),
                backend.salesRequests.get(0).fields);
    }

    @Test
    public void salesContactAfterTheSessionExpiredOrWithoutAReadableReplyFails() {
        signIn("tech1", "secret1");
        // Invalidates the token MainActivity already holds, so the app's next call is refused as a
        // timed out session.
        backend.expireSessions();
        ContactSales sales = Robolectric.buildActivity(ContactSales.class).setup().get();
        click(sales, R.id.button1);
        assertEquals("Your session has expired. Please sign in again.", dialogMessage(waitForDialog("Session Timeout ...")));
        // A refused request leaves nothing recorded on the backend.
        assertEquals(0, backend.salesRequests.size());

        ShadowDialog.getLatestDialog().dismiss();
        // Signing in again gives a fresh token, so the second failure comes from the unreadable
        // reply and not from the session.
        signIn("tech1", "secret1");
        serveUnreadableReplies();
        ContactSales again = Robolectric.buildActivity(ContactSales.class).setup().get();
        click(again, R.id.button1);
        assertEquals("No valid response from server.  Please try again later.", dialogMessage(waitForDialog("Submit Failed!")));
    }
}
