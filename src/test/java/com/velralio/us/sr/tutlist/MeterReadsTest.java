/*
 * Walks the meter read flow. SubmitMeterActivity asks for a scan, and the scanned machine decides
 * whether the one meter or the two meter screen opens. The backend keeps the last read for each
 * machine. Tests cover recording a read and seeing it shown next time, and sending both meters
 * together. They also cover empty, oversized and lower than last values held behind dialogs, a
 * reply the app cannot read, and an unregistered machine ID.
 */
package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Submit meter reads: SubmitMeterActivity, ScanBarCodeActivity, MeterActivity1/2, the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeterReadsTest extends AppTest {

    /** Scans the machine from SubmitMeterActivity and returns the meter screen it opens. */
    private <T extends Activity> T meterScreen(String eid, Class<T> type) {
        SubmitMeterActivity submit = Robolectric.buildActivity(SubmitMeterActivity.class).setup().get();
        // scan answers the request SubmitMeterActivity made on creation. startNext then waits for
        // the meter screen, and times out if the type given does not match the screen the machine
        // leads to.
        scan(submit, eid);
        return startNext(submit, type);
    }

    @Test
    public void oneMeterReadIsRecordedAndBecomesTheLastRead() {
        signIn("tech1", "secret1");
        MeterActivity1 m = meterScreen("E1001", MeterActivity1.class);
        // The last recorded read is shown before entry; on the second visit the newly sent value
        // is expected there.
        assertEquals("120000", text(m, R.id.textView5b));
        setText(m, R.id.editText4a, "121500");
        click(m, R.id.button1);
        AlertDialog thanks = waitForDialog("Thank you!");
        assertEquals("Meter reads recorded for Equipment ID E1001: B/W Total 121500.", dialogMessage(thanks));

        // A second full pass from SubmitMeterActivity proves the read was stored on the backend,
        // not only shown on screen.
        MeterActivity1 again = meterScreen("E1001", MeterActivity1.class);
        assertEquals("121500", text(again, R.id.textView5b));
    }

    @Test
    public void twoMeterReadsAreBothSent() {
        signIn("tech1", "secret1");
        MeterActivity2 m = meterScreen("E1002", MeterActivity2.class);
        // This machine's screen opens the notice dialog by itself.
        assertEquals("Reads are due by the 25th.", dialogMessage(waitForDialog("Notice!")));
        setText(m, R.id.editText4a, "46000");
        setText(m, R.id.editText14a, "15500");
        click(m, R.id.button1);
        assertEquals("Meter reads recorded for Equipment ID E1002: B/W Total 46000, Color Total 15500.",
                dialogMessage(waitForDialog("Thank You!")));
    }

    @Test
    public void emptyOrSuspectReadsAreHeldBack() {
        signIn("tech1", "secret1");
        MeterActivity1 m = meterScreen("E1001", MeterActivity1.class);
        click(m, R.id.button1);
        waitForDialog("Meter Values are Required ...").dismiss();
        // An eleven digit value is refused with the same dialog as an empty one.
        setText(m, R.id.editText4a, "99999999999");
        click(m, R.id.button1);
        waitForDialog("Meter Values are Required ...");

        setText(m, R.id.editText4a, "119000");
        click(m, R.id.button1);
        // 119000 is below the last read of 120000, so the app asks first, and the backend must
        // still hold 120000 while the question is open.
        AlertDialog suspect = waitForDialog("Suspect Meter Value");
        assertEquals(120000, backend.lastMeterRead("E1001"));
        // A yes accepts the lower value; the next click sends it without asking again and the
        // backend then holds 119000.
        suspect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !suspect.isShowing());
        click(m, R.id.button1);
        waitForDialog("Thank you!");
        assertEquals(119000, backend.lastMeterRead("E1001"));
    }

    @Test
    public void secondMeterBelowItsLastReadIsSuspectAndItsMaximumCheckedOnlyWhenAsked() {
        signIn("tech2", "secret2");
        MeterActivity2 m = meterScreen("E2001", MeterActivity2.class);
        setText(m, R.id.editText4a, "9000");
        setText(m, R.id.editText14a, "1000");
        click(m, R.id.button1);
        // One of the two values is below its last read, so the app asks before sending.
        AlertDialog suspect = waitForDialog("Suspect Meter Value");
        // Answering no leaves the screen open for a corrected value.
        suspect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !suspect.isShowing());

        // With the raised second value, the same click sends both reads with no further dialog
        // before the thank you.
        setText(m, R.id.editText14a, "99000");
        click(m, R.id.button1);
        assertEquals("Meter reads recorded for Equipment ID E2001: B/W Total 9000, Color Total 99000.",
                dialogMessage(waitForDialog("Thank You!")));
    }

    @Test
    public void aReadWithoutAReadableReplyFails() {
        signIn("tech1", "secret1");
        SubmitMeterActivity submit = Robolectric.buildActivity(SubmitMeterActivity.class).setup().get();
        scan(submit, "E1001");
        // Switched after the scan has been accepted, so only the later calls get an unreadable
        // reply.
        serveUnreadableReplies();
        MeterActivity1 m = startNext(submit, MeterActivity1.class);
        setText(m, R.id.editText4a, "121500");
        click(m, R.id.button1);
        assertEquals("Problem connecting to the server.", dialogMessage(waitForDialog("Submit Failed!")));
        // The failed submission leaves the stored read unchanged.
        assertEquals(120000, backend.lastMeterRead("E1001"));
    }

    @Test
    public void unknownEquipmentIdIsRefused() {
        signIn("tech1", "secret1");
        SubmitMeterActivity submit = Robolectric.buildActivity(SubmitMeterActivity.class).setup().get();
        // The result is never fed back to SubmitMeterActivity, because the scan screen itself
        // reports the unknown ID.
        submitScan(shadowOf(submit).getNextStartedActivityForResult().intent, "E7777");
        assertEquals("Equipment ID E7777 is not registered to your account.", dialogMessage(waitForDialog("Invalid ID ...")));
    }
}
