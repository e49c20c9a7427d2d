/*
 * Drives the supply order flow screen by screen. Scanning a machine opens its supply items, and
 * typed quantities go through review, shipping and billing to a submit screen for account or card;
 * the backend then records the placed order. The private helpers chain these steps so each test
 * starts at the screen it examines. Other tests read the history tab and the order history list
 * and detail, including a credit and totals shown with a decimal comma. They also check the rules
 * that hold an order back: too high a quantity, no items, and a missing card, PO or CCV.
 */
package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Backend;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Order supplies (tab 1) and supply order history (tab 2) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderSuppliesTest extends AppTest {

    /** Opens the supply items of the machine and types a quantity into each given row. */
    private OrderActivity1 items(String eid, String... quantities) {
        SupplyOrderActivity supply = Robolectric.buildActivity(SupplyOrderActivity.class).setup().get();
        scan(supply, eid);
        OrderActivity1 items = startNext(supply, OrderActivity1.class);
        ListView list = items.getListView();
        // Waits until there are at least as many rows as quantities given; rows past those are
        // left untouched.
        waitFor(() -> list.getChildCount() >= quantities.length);
        for (int i = 0; i < quantities.length; i++) {
            EditText qty = (EditText) list.getChildAt(i).findViewById(R.id.editText1);
            // The field gets focus before its text, as it would when tapped.
            qty.requestFocus();
            qty.setText(quantities[i]);
        }
        return items;
    }

    /** From the quantities through checkout and GND review to the shipping screen. */
    private OrderActivity3 shipping(OrderActivity1 items) {
        click(items, R.id.button2);
        OrderActivity2 review = startNext(items, OrderActivity2.class);
        click(review, R.id.button2);
        return startNext(review, OrderActivity3.class);
    }

    /** From the shipping screen on to the billing screen. */
    private OrderActivity4 billing(OrderActivity1 items) {
        OrderActivity3 ship = shipping(items);
        click(ship, R.id.button1);
        return startNext(ship, OrderActivity4.class);
    }

    private static void confirm() {
        // Both submit screens ask this before moving on, and the positive button lets the order go
        // ahead.
        AlertDialog sure = waitForDialog("Submit Order");
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Bills the order to the account with the given PO, confirms it and returns the confirmation. */
    private static OrderActivity6 submitToAccount(OrderActivity4 pay, String po) {
        click(pay, R.id.button1);
        OrderActivity5 submit = startNext(pay, OrderActivity5.class);
        setText(submit, R.id.editText3, po);
        click(submit, R.id.button1);
        confirm();
        return startNext(submit, OrderActivity6.class);
    }

    @Test
    public void accountOrderWithPoIsPlacedAndConfirmed() {
        signIn("tech1", "secret1");
        OrderActivity4 pay = billing(items("E1001", "2", "1"));
        // 102.50 for the items plus 9.95 and 8.20 gives the 120.65 grand total checked below.
        assertEquals("102.50", text(pay, R.id.topText1b));
        assertEquals("9.95", text(pay, R.id.topText2b));
        assertEquals("8.20", text(pay, R.id.topText3b));
        assertEquals("120.65", text(pay, R.id.topText4b));

        OrderActivity6 done = submitToAccount(pay, "PO-123");

        // The newest order is last in the backend's list, and its number must match the one on the
        // confirmation screen.
        Backend.Order placed = backend.orders.get(backend.orders.size() - 1);
        assertEquals(placed.number, text(done, R.id.topText2b));
        assertEquals("PO-123", placed.po);
        // The account order is stored with A, while cardOrderNeedsACcv expects C for a card order.
        assertEquals("A", placed.billing);
        assertEquals(2, placed.lines.size());
        // The stored amount is the items total, 102.50, not the 120.65 grand total.
        assertEquals(102.50, placed.amount, 0.001);
    }

    @Test
    public void cardOrderNeedsACcv() {
        signIn("tech1", "secret1");
        OrderActivity4 pay = billing(items("E1001", "1"));
        ((RadioButton) pay.findViewById(R.id.radio1)).setChecked(true);
        click(pay, R.id.button1);
        OrderActivity5c submit = startNext(pay, OrderActivity5c.class);
        // The card on file is shown masked except for its last four digits.
        assertEquals("************1111", text(submit, R.id.topText3b));
        click(submit, R.id.button1);
        // Submitting with no CCV stops at this dialog, so the same screen is used again once a CCV
        // is entered.
        waitForDialog("A CCV number is required ...");

        setText(submit, R.id.editText1, "123");
        click(submit, R.id.button1);
        confirm();
        OrderActivity6 done = startNext(submit, OrderActivity6.class);
        Backend.Order placed = backend.orders.get(backend.orders.size() - 1);
        assertEquals(placed.number, text(done, R.id.topText2b));
        assertEquals("C", placed.billing);
    }

    @Test
    public void withoutACardAccountBillingStaysAndAMandatoryPoIsAsked() {
        signIn("tech2", "secret2");
        OrderActivity4 pay = billing(items("E2001", "1"));
        ((RadioButton) pay.findViewById(R.id.radio1)).setChecked(true);
        waitForDialog("No Credit Card on File!");
        assertTrue(((RadioButton) pay.findViewById(R.id.radio0)).isChecked());

        click(pay, R.id.button1);
        OrderActivity5 submit = startNext(pay, OrderActivity5.class);
        // For this account the label marks the PO as mandatory, and an empty PO is refused.
        assertEquals("A Purchase Order number is Required!", text(submit, R.id.textView10a));
        click(submit, R.id.button1);
        waitForDialog("A PO number is required ...");
    }

    @Test
    public void quantityOverTheAllowedOneAsksToHoldTheOrder() {
        signIn("tech1", "secret1");
        // 3 is above this item's allowed quantity, so checkout warns instead of going on.
        OrderActivity1 items = items("E1001", "3");
        click(items, R.id.button2);
        waitForDialog("An Item quantity exceeds the maximum allowed.");
        // Every start recorded so far is drained, and none of them may be the review screen.
        for (Intent next; (next = shadowOf(items).getNextStartedActivity()) != null; )
            assertTrue(next.toString(), !next.getComponent().getClassName().equals(OrderActivity2.class.getName()));
    }

    @Test
    public void noItemsLeaveNothingToOrder() {
        // The screen is built with an empty message array in MainActivity.jsonStr5 and no scan, so
        // it opens with nothing to order.
        MainActivity.jsonStr5 = "{\"message\":[]}";
        OrderActivity1 items = Robolectric.buildActivity(OrderActivity1.class).setup().get();
        click(items, R.id.button2);
        // Checkout with no items starts nothing.
        assertNull(shadowOf(items).getNextStartedActivity());
    }

    @Test
    public void reviewOfTheOtherMethodIsNotReused() {
        signIn("tech1", "secret1");
        OrderActivity3 ship = shipping(items("E1001", "1"));
        // The first shipping choice reaches billing, so a review for that method has already been
        // fetched.
        click(ship, R.id.button1);
        startNext(ship, OrderActivity4.class);
        // From here the other method's request gets an unreadable reply; reusing the earlier
        // review would skip the expected error.
        serveUnreadableReplies();
        ((RadioButton) ship.findViewById(R.id.radio1)).setChecked(true);
        click(ship, R.id.button1);
        waitForDialog("An error has occured.").dismiss();
        // With the path restored and radio0 chosen again, billing must open, so the failure left
        // nothing behind.
        MainActivity.serverUrl = backend.url();
        ((RadioButton) ship.findViewById(R.id.radio0)).setChecked(true);
        click(ship, R.id.button1);
        startNext(ship, OrderActivity4.class);
    }

    @Test
    public void shipToContactIsEditedByALongPress() {
        signIn("tech1", "secret1");
        OrderActivity3 ship = shipping(items("E1001", "1"));
        // The ship to contact is prefilled as a name line, an Email: line and a Tel: line.
        assertEquals("Ann Lee\nEmail:ann.lee@acme.example\nTel:555-0101", text(ship, R.id.editText2));

        // A long press, not a tap, opens the contact editor for a result.
        ship.findViewById(R.id.editText2).performLongClick();
        Intent request = shadowOf(ship).getNextStartedActivityForResult().intent;
        OrderActivity3a contact = Robolectric.buildActivity(OrderActivity3a.class, request).setup().get();
        setText(contact, R.id.editText1, "Bo Chen");
        setText(contact, R.id.editText2, "bo@acme.example");
        setText(contact, R.id.editText3, "555-0199");
        click(contact, R.id.button1);
        // No result intent is passed, yet the shipping screen must show the new contact, so the
        // new contact does not come from result extras.
        shadowOf(ship).receiveResult(request, shadowOf(contact).getResultCode(), null);
        assertEquals("Bo Chen\nEmail:bo@acme.example\nTel:555-0199", text(ship, R.id.editText2));
    }

    @Test
    public void placedOrderIsInTheMachinesHistoryWithItsLines() {
        signIn("tech1", "secret1");
        // An empty PO is accepted for this account and the order is still placed.
        submitToAccount(billing(items("E1001", "2", "1")), "");
        String number = backend.orders.get(backend.orders.size() - 1).number;

        // tabId is set before the history activity is built; startBackend resets it to empty for
        // other tests.
        MainActivity.tabId = "tid2";
        ServiceHistoryActivity h = Robolectric.buildActivity(ServiceHistoryActivity.class).setup().get();
        click(h, R.id.button3);
        // The first button3 click must replace the page. The wait holds only once the scan button
        // is gone and button2 reads All Orders; the second click uses the new page's button3 to
        // ask for a scan.
        waitFor(() -> h.findViewById(R.id.button2) != null && h.findViewById(R.id.proceedButton) == null
                && text(h, R.id.button2).equals("All Orders"));
        click(h, R.id.button3);
        scan(h, "E1001");
        OrderHistActivity1 list = startNext(h, OrderHistActivity1.class);
        waitFor(() -> list.getListView().getChildCount() == 2);
        View first = list.getListView().getChildAt(0);
        // The order just placed comes first in the machine's list.
        assertEquals(number, text(first, R.id.toptext));
        assertEquals("102.50", text(first, R.id.toptext4));

        list.getListView().performItemClick(first, 0, 0);
        OrderHistActivity2 detail = startNext(list, OrderHistActivity2.class);
        assertEquals("Items Total: 102.50", text(detail, R.id.ordTotal));
        // Two lines, one for each item given a quantity.
        assertEquals(2, detail.getListAdapter().getCount());
    }

    @Test
    public void amountsAreReadBackInADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // Under this locale decimals are written with a comma; the old default is restored in
        // finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn("tech1", "secret1");
            OrderActivity1 items = items("E1001", "2", "1");
            click(items, R.id.button2);
            // The review shows the same 102.50 total, written with a decimal comma.
            assertEquals("102,50", text(startNext(items, OrderActivity2.class), R.id.ordTotal));

            // Built directly, without a scan, and it still lists two orders.
            OrderHistActivity1 list = Robolectric.buildActivity(OrderHistActivity1.class).setup().get();
            waitFor(() -> list.getListView().getChildCount() == 2);
            list.getListView().performItemClick(list.getListView().getChildAt(1), 1, 1);
            OrderHistActivity2 detail = startNext(list, OrderHistActivity2.class);
            // The second order totals 90.00 with one line, shown here with the locale's decimal
            // comma.
            assertEquals("Items Total: 90,00", text(detail, R.id.ordTotal));
            assertEquals(1, detail.getListAdapter().getCount());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aCreditIsListedWithTheOtherOrders() {
        signIn("tech1", "secret1");
        OrderHistActivity1 list = Robolectric.buildActivity(OrderHistActivity1.class).setup().get();
        waitFor(() -> list.getListView().getChildCount() == 2);
        // A credit carries a negative amount and is still listed, here as the first row.
        assertEquals("-52.00", text(list.getListView().getChildAt(0), R.id.toptext4));
    }
}
