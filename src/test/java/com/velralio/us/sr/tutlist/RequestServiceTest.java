package com.velralio.us.sr.tutlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Spinner;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Request service (tab 1) and view service request history (tab 2) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest extends AppTest {

    /** Opens tab 1 at the Equipment ID page, as MainActivity's tab change does. */
    private CreateSRActivity equipmentIdPage() {
        MainActivity.tabId = "tid1";
        CreateSRActivity a = Robolectric.buildActivity(CreateSRActivity.class).setup().get();
        click(a, R.id.button1);
        waitFor(() -> a.findViewById(R.id.proceedButton) != null);
        return a;
    }

    private static void enterEquipmentId(Activity a, String eid) {
        setText(a, R.id.editText3, eid);
        click(a, R.id.proceedButton);
    }

    /** Signs in, validates the machine and returns the problem page. */
    private CreateSRActivity problemPage(String eid) {
        signIn("tech1", "secret1");
        CreateSRActivity a = equipmentIdPage();
        enterEquipmentId(a, eid);
        waitFor(() -> a.findViewById(R.id.problemDescBtn) != null);
        return a;
    }

    private static void pickProblem(Activity a, int position) {
        Spinner s = (Spinner) a.findViewById(R.id.problem_select);
        s.setSelection(position);
        waitFor(() -> s.getSelectedItemPosition() == position);
    }

    /** Opens the photo page from the problem page. */
    private static void photoPage(CreateSRActivity a) {
        click(a, R.id.attachPhotoBtn);
        waitFor(() -> a.findViewById(R.id.takePhotoBtn) != null);
    }

    /** Takes a photo on the photo page, answered by the camera. */
    private static void takePhoto(CreateSRActivity a) {
        click(a, R.id.takePhotoBtn);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, photo);
    }

    @Test
    public void submittedRequestShowsTheNewNumberAndCarriesThePhoto() {
        CreateSRActivity a = problemPage("E1001");
        assertEquals("E1001", text(a, R.id.viewText2));

        photoPage(a);
        takePhoto(a);
        click(a, R.id.attachPhotoBtn);
        assertEquals(a.getString(R.string.remove_photo), text(a, R.id.attachPhotoBtn));
        a.getSupportFragmentManager().popBackStack();
        waitFor(() -> a.findViewById(R.id.problemDescBtn) != null);

        pickProblem(a, 1);
        setText(a, R.id.editText1, "tray 2");
        click(a, R.id.problemDescBtn);
        waitFor(() -> a.findViewById(R.id.homeBtn) != null);

        Backend.ServiceRequest created = backend.serviceRequests.get(backend.serviceRequests.size() - 1);
        assertEquals(created.number, text(a, R.id.textView3b));
        assertEquals("E1001", text(a, R.id.textView4b));
        assertEquals("Paper jam:\ntray 2", text(a, R.id.textView11b));
        assertEquals("OPEN", created.status);
        assertTrue("photo bytes " + created.photoBytes, created.photoBytes > 0);
    }

    @Test
    public void aNewPhotoStaysDetachedWhenItsPageIsShownAgain() {
        CreateSRActivity a = problemPage("E1001");
        photoPage(a);
        takePhoto(a);
        click(a, R.id.attachPhotoBtn);
        takePhoto(a);
        a.getSupportFragmentManager().popBackStackImmediate();
        photoPage(a);
        assertEquals(a.getString(R.string.attach_photo), text(a, R.id.attachPhotoBtn));
    }

    @Test
    public void aFailedSubmitIsRepeatedWithTheSameSummary() {
        CreateSRActivity a = problemPage("E1001");
        pickProblem(a, 1);
        setText(a, R.id.editText1, "tray 2");
        backend.expireSessions();
        click(a, R.id.problemDescBtn);
        waitForDialog("Unexpected Error!").dismiss();
        signIn("tech1", "secret1");
        click(a, R.id.problemDescBtn);
        waitFor(() -> a.findViewById(R.id.homeBtn) != null);
        assertEquals("Paper jam:\ntray 2", text(a, R.id.textView11b));
    }

    @Test
    public void pagesLeftWhileTheirRequestRunsStayClosed() {
        CreateSRActivity a = problemPage("E1001");
        setText(a, R.id.editText1, "Fuser noise");
        click(a, R.id.problemDescBtn);
        a.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> !MainActivity.progress.isShowing());
        assertEquals("Fuser noise", backend.serviceRequests.get(backend.serviceRequests.size() - 1).summary);

        enterEquipmentId(a, "E1001");
        a.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> !MainActivity.progress.isShowing());
        assertTrue(a.findViewById(R.id.button1) != null);
    }

    @Test
    public void historyListsTheNewRequestAndShowsItsDetails() {
        CreateSRActivity a = problemPage("E1001");
        setText(a, R.id.editText1, "Fuser noise");
        click(a, R.id.problemDescBtn);
        waitFor(() -> a.findViewById(R.id.homeBtn) != null);
        String number = text(a, R.id.textView3b);

        MainActivity.tabId = "tid2";
        MainActivity.srSubmitted = false;
        ServiceHistoryActivity h = Robolectric.buildActivity(ServiceHistoryActivity.class).setup().get();
        click(h, R.id.button1);
        waitFor(() -> h.findViewById(R.id.proceedButton) != null);
        enterEquipmentId(h, "E1001");
        waitFor(() -> h.findViewById(android.R.id.list) != null);
        ListView list = (ListView) h.findViewById(android.R.id.list);
        String first = (String) list.getAdapter().getItem(0);
        assertTrue(first, first.endsWith(" : " + number + " : OPEN"));

        list.performItemClick(null, 0, 0);
        waitFor(() -> h.findViewById(R.id.textView11b) != null);
        assertEquals(number, text(h, R.id.textView3b));
        assertEquals("Fuser noise", text(h, R.id.textView11b));
    }

    @Test
    public void unknownEquipmentIdIsRefusedWithTheServersMessage() {
        signIn("tech1", "secret1");
        CreateSRActivity a = equipmentIdPage();
        enterEquipmentId(a, "E2001");
        assertEquals("Equipment ID E2001 is not registered to your account.", dialogMessage(waitForDialog("Invalid ID ...")));
        enterEquipmentId(a, "  ");
        waitForDialog("Enter an Equipment ID ...");
    }

    @Test
    public void equipmentIdWithoutAReadableReplyIsNotValidated() {
        signIn("tech1", "secret1");
        serveUnreadableReplies();
        CreateSRActivity a = equipmentIdPage();
        enterEquipmentId(a, "E1001");
        assertEquals("No valid response from server.  Please try again later.", dialogMessage(waitForDialog("Invalid ID ...")));
        assertTrue(a.findViewById(R.id.problemDescBtn) == null);
    }

    @Test
    public void aProblemOrNotesAreRequired() {
        CreateSRActivity a = problemPage("E1001");
        pickProblem(a, 6);
        click(a, R.id.problemDescBtn);
        waitForDialog("Select or Enter a problem description ...");
        assertEquals(1, backend.serviceRequests.stream().filter(r -> r.equipmentId.equals("E1001")).count());
    }

    @Test
    public void expiredSessionTimesOutAtTheEquipmentIdPage() {
        signIn("tech1", "secret1");
        backend.expireSessions();
        CreateSRActivity a = equipmentIdPage();
        enterEquipmentId(a, "E1001");
        waitForDialog("Session Timeout ...");
    }
}
