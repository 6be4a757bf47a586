/*
 * Tests the feedback and support forms reached through Home's contact dialog. Each test checks the
 * stub server's stored lists for the user name followed by the message, along with the form's
 * toasts and alerts. The server is not reset here, so System.nanoTime makes each message distinct
 * from entries stored by earlier tests.
 */
package com.rendavan.smartphone.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.contact.RequestSupport;
import com.rendavan.smartphone.app.contact.SendFeedback;
import com.rendavan.smartphone.app.home.Home;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class ContactTest extends AppTest {

    /** Home's contact button, then the chosen item of its dialog (0 feedback, 1 support). */
    private static Activity contactFromHome(int item) throws Exception {
        logIn();
        Home home = start(Home.class, new Intent());
        home.findViewById(R.id.home_label_contact_rendavan).performClick();
        // Picks an item from the dialog's list; the form it opens is taken with next().
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return next(home);
    }

    private static void type(Activity form, String message) {
        ((TextView) form.findViewById(R.id.field_message)).setText(message);
    }

    private static String charactersLeft(Activity form) {
        return ((TextView) form.findViewById(R.id.field_characters_left)).getText().toString();
    }

    @Test
    public void feedbackIsReceivedByTheServer() throws Exception {
        SendFeedback form = (SendFeedback) contactFromHome(0);
        String message = "The map is great " + System.nanoTime();
        type(form, message);
        // The counter shows 300 minus the typed length. For example, a 30-character message shows
        // "270".
        assertEquals(String.valueOf(300 - message.length()), charactersLeft(form));
        form.findViewById(R.id.btn_send).performClick();
        waitFor(form::isFinishing);
        assertTrue(StubServer.feedback().contains("manager: " + message));
        assertEquals(Translations.getText(form, R.string.send_feedback_success, R.string.key_send_feedback_success), ShadowToast.getTextOfLatestToast());
    }

    /** Sent offline, the feedback waits for the connection; it is sent once however often the network changes then. */
    @Test
    public void feedbackSentOfflineIsSentOnceWhenTheConnectionComesBack() throws Exception {
        SendFeedback form = (SendFeedback) contactFromHome(0);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved and then cleared so the app sees no connection; it is
        // restored afterwards.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        String message = "Sent when back online " + System.nanoTime();
        type(form, message);
        form.findViewById(R.id.btn_send).performClick();
        // With no connection the form shows its connection dialog instead of sending.
        assertTrue(form.connectionDialog.isShowing());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Three connectivity broadcasts stand in for a network that changes repeatedly, and the
        // frequency check proves only one of them sent the feedback.
        for (int i = 0; i < 3; i++) {
            context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle(50);
        }
        waitFor(form::isFinishing);
        // The extra wait gives any second send time to reach the server before the count is taken.
        settle(500);
        assertEquals(1, Collections.frequency(StubServer.feedback(), "manager: " + message));
    }

    @Test
    public void anEmptyFeedbackIsRefusedWithTheErrorAlertAndTheFormStays() throws Exception {
        SendFeedback form = (SendFeedback) contactFromHome(0);
        // The count taken before the click shows that nothing reached the server afterwards.
        int received = StubServer.feedback().size();
        form.findViewById(R.id.btn_send).performClick();
        // Waits until the latest alert is the form's own alertDialog and not some other dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() == form.alertDialog && form.alertDialog.isShowing());
        assertEquals(Translations.getText(form, R.string.smartphone_error, R.string.key_smartphone_error), shadowOf(form.alertDialog).getMessage().toString());
        assertFalse(form.isFinishing());
        assertEquals(received, StubServer.feedback().size());
    }

    @Test
    public void aSupportRequestIsReceivedByTheServer() throws Exception {
        RequestSupport form = (RequestSupport) contactFromHome(1);
        String message = "Vehicle 3 shows no position " + System.nanoTime();
        type(form, message);
        form.findViewById(R.id.btn_send).performClick();
        waitFor(form::isFinishing);
        // Support requests are kept in their own list, apart from feedback.
        assertTrue(StubServer.supportRequests().contains("manager: " + message));
        assertEquals(Translations.getText(form, R.string.request_support_success, R.string.key_request_support_success), ShadowToast.getTextOfLatestToast());
    }
}
