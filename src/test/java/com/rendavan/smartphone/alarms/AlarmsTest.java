/*
 * Tests the alarm screens end to end against the stub server, whose data is reset before each
 * test. Each test logs in, goes from Splash to Home to Alarms, and then checks the list, search,
 * filters, details and note screens. Robolectric cannot route the results of finished screens back
 * to the screen that started them. The tests therefore peek each request code when a screen is
 * started and later call onActivityResult on the caller by reflection. Rows are compared as
 * "description | vehicle - driver | state" strings built from the constants.
 */
package com.rendavan.smartphone.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.alarms.AlarmDetails;
import com.rendavan.smartphone.app.alarms.AlarmSendNote;
import com.rendavan.smartphone.app.alarms.Alarms;
import com.rendavan.smartphone.app.alarms.Filters;
import com.rendavan.smartphone.app.home.Home;
import com.rendavan.smartphone.app.login.Splash;
import com.rendavan.smartphone.data.Alarm;
import com.rendavan.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmsTest extends AppTest {

    /**
     * The server's four alarms for today; SPEEDING leaves its state off, and each use appends "Not
     * processed".
     */
    private static final String SPEEDING = "Speeding: 104 km/h in a 90 km/h zone | AA-12-BC - João Silva | ";
    private static final String GEOFENCE = "Geofence exit: Left zone Porto Warehouse | 45-XY-67 - Marta Costa | Not processed";
    private static final String PANIC = "Panic button | 1234-BCD - Carlos García | Not processed";
    private static final String IDLE = "Excessive idle: Engine idle for 12 min | BR-34-ZZ - Rui Almeida | Processed";

    @Before
    public void resetData() {
        // Processing an alarm changes the server's data, so a reset keeps one test's changes out
        // of the next.
        StubServer.reset();
    }

    /** Home's Alarms button, after the launcher's auto-login with a stored token. */
    private Alarms openAlarms() throws Exception {
        // A token stored first lets the launcher skip the login screen and go on to Home.
        logIn();
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        // Splash starts the next screen only after it has done its own work, so the test waits
        // instead of reading at once.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity home = next(splash);
        home.findViewById(R.id.btn_alarms).performClick();
        Alarms alarms = (Alarms) next(home);
        // The adapter is set only when the first fetch has answered, so rows can be read after
        // this.
        waitFor(() -> list(alarms).getAdapter() != null);
        return alarms;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.alarms_list);
    }

    /** The list's rows, as "description | vehicle - driver | state" (the time left out). */
    private static List<String> rows(Activity a) {
        ListView list = list(a);
        List<String> out = new ArrayList<>();
        // Returns no rows while the list or its refresh layout is hidden, as it is when the
        // no-results view shows.
        if (list.getVisibility() != View.VISIBLE || a.findViewById(R.id.alarms_swipe_refresh_layout).getVisibility() != View.VISIBLE)
            return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view fresh with no view to recycle, so the texts come from the
            // adapter's current data.
            List<String> t = texts(list.getAdapter().getView(i, null, list));
            // Text 1 is skipped because it holds the time.
            out.add(t.get(0) + " | " + t.get(2) + " | " + t.get(3));
        }
        return out;
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        Activity next = next(from);
        assertEquals(cls, next.getClass());
        return cls.cast(next);
    }

    /** The menu's filter item opens Filters; returns the request code that it was started with. */
    private static int openFilters(Alarms alarms) {
        shadowOf(alarms).clickMenuItem(R.id.action_filter);
        // Peeks without taking the intent, so open() can still start that screen.
        return shadowOf(alarms).peekNextStartedActivityForResult().requestCode;
    }

    /** Taps items of the multiple choice dialog that the button opens, then OK. */
    private static void choose(Activity filters, int button, int... positions) {
        filters.findViewById(button).performClick();
        settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.dialog_multiple_choise_list);
        // Passes the position as the row id as well.
        for (int p : positions) list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog close and the button's label update before the next check.
        settle(100);
    }

    private static void pickDate(Activity filters, int button, int daysAgo) {
        filters.findViewById(button).performClick();
        settle(100);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // For example, daysAgo 8 sets the picker to eight days before today.
        day.add(Calendar.DATE, -daysAgo);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /**
     * Hands the finished screen's result to the one that started it with the given request code.
     * (ShadowActivity.receiveResult cannot find requests whose intent Robolectric resolved.)
     */
    private static void returnResult(Activity from, int requestCode, Activity to) throws Exception {
        // Only a screen that has called finish has set the result code and intent that are handed
        // back.
        assertTrue(to.isFinishing());
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(from, requestCode, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    @Test
    public void theListShowsTodaysAlarmsNewestFirstWithTheirState() throws Exception {
        Alarms alarms = openAlarms();
        // Newest first, with all four in today's range.
        assertEquals(Arrays.asList(GEOFENCE, PANIC, IDLE, SPEEDING + "Not processed"), rows(alarms));
    }

    @Test
    public void searchNarrowsByDriverOrPlateAndClosingItShowsAllAgain() throws Exception {
        Alarms alarms = openAlarms();
        shadowOf(alarms).clickMenuItem(R.id.action_search);
        AutoCompleteTextView box = alarms.findViewById(R.id.toolbar_searchbox);
        assertEquals(View.VISIBLE, box.getVisibility());

        box.setText("marta");
        // The search runs on the keyboard's search action; the lowercase query still matches, so
        // matching ignores case.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList(GEOFENCE), rows(alarms));
        box.setText("bc");
        waitFor(() -> box.getAdapter().getCount() == 2);   // suggestions: the two plates with "bc"
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList(PANIC, SPEEDING + "Not processed"), rows(alarms));

        box.setText("nobody");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no match the no-results view shows and the list is hidden, so rows() returns
        // nothing.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.alarms_no_results).getVisibility());
        assertEquals(0, rows(alarms).size());

        // The toolbar's home button closes the search box and brings back all four rows.
        shadowOf(alarms).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(4, rows(alarms).size());
    }

    @Test
    public void typeAndStateFiltersNarrowTheListAndTheirButtonsSayWhatIsChosen() throws Exception {
        Alarms alarms = openAlarms();
        int request = openFilters(alarms);
        Filters filters = open(alarms, Filters.class);

        // Types, sorted by text: All, Excessive idle, Geofence exit, Panic button, Speeding.
        // Unticking "All" unticks every type; ticking all four again would tick "All".
        choose(filters, R.id.alarms_filters_spinner_alarms_types, 0, 1, 4);
        assertEquals("Excessive idle, Speeding", ((TextView) filters.findViewById(R.id.alarms_filters_spinner_alarms_types)).getText().toString());
        // States: All, Not processed, Processed.
        choose(filters, R.id.alarms_filters_spinner_current_state, 2);
        assertEquals("Not processed", ((TextView) filters.findViewById(R.id.alarms_filters_spinner_current_state)).getText().toString());

        filters.findViewById(R.id.alarms_filters_btn_apply).performClick();
        returnResult(alarms, request, filters);
        // Only the speeding alarm is both of a chosen type and not yet processed.
        assertEquals(Arrays.asList(SPEEDING + "Not processed"), rows(alarms));
    }

    @Test
    public void typesUntickedThenLeftWithBackAreNotApplied() throws Exception {
        Alarms alarms = openAlarms();
        int request = openFilters(alarms);
        Filters filters = open(alarms, Filters.class);
        filters.findViewById(R.id.alarms_filters_spinner_alarms_types).performClick();
        settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.dialog_multiple_choise_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Back discards the untick of All, so apply still sends every type and all four rows stay.
        dialog.onBackPressed();
        settle(100);

        filters.findViewById(R.id.alarms_filters_btn_apply).performClick();
        returnResult(alarms, request, filters);
        assertEquals(Arrays.asList(GEOFENCE, PANIC, IDLE, SPEEDING + "Not processed"), rows(alarms));
    }

    @Test
    public void aRangeOverSevenDaysIsRefusedAndAWiderRangeIsFetched() throws Exception {
        Alarms alarms = openAlarms();
        int request = openFilters(alarms);
        Filters filters = open(alarms, Filters.class);

        pickDate(filters, R.id.alarms_filters_field_from, 8);
        // A start eight days back spans more than seven days, so apply shows the alert and Filters
        // stays open.
        filters.findViewById(R.id.alarms_filters_btn_apply).performClick();
        assertFalse(filters.isFinishing());
        assertEquals(filters.getString(R.string.maximum_seven_days), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pickDate(filters, R.id.alarms_filters_field_from, 1);
        filters.findViewById(R.id.alarms_filters_btn_apply).performClick();
        returnResult(alarms, request, filters);
        // A range that starts yesterday needs a new fetch, which adds yesterday's alarm as a
        // fifth, oldest row.
        waitFor(() -> rows(alarms).size() == 5);
        assertEquals("Speeding: 92 km/h in a 80 km/h zone | 5678-FGH - Lucía Fernández | Processed", rows(alarms).get(4));
    }

    /** The server no longer knows the session when a new range is asked for: the error shows and the spinner stops. */
    @Test
    public void aRangeWhoseRequestFailsStopsTheSpinner() throws Exception {
        Alarms alarms = openAlarms();
        int request = openFilters(alarms);
        Filters filters = open(alarms, Filters.class);
        pickDate(filters, R.id.alarms_filters_field_from, 1);
        filters.findViewById(R.id.alarms_filters_btn_apply).performClick();
        // Swapped after apply but before the result arrives, so the new range's request carries a
        // token the server no longer knows.
        context().getSharedPreferences("rendavan", 0).edit().putString("token", "ended-session").commit();
        returnResult(alarms, request, filters);
        waitFor(() -> alarms.alertDialog.isShowing());
        assertFalse(((SwipeRefreshLayout) alarms.findViewById(R.id.alarms_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void detailsShowTheAlarmAndItsDetailsAndOfferProcessingOnlyWhenUnprocessed() throws Exception {
        Alarms alarms = openAlarms();
        ListView list = list(alarms);
        // Row 3 is the unprocessed speeding alarm.
        list.performItemClick(null, 3, 3);
        AlarmDetails details = open(alarms, AlarmDetails.class);
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.alarm_details_list_details)).getChildCount() > 0);
        List<String> shown = texts(details.findViewById(R.id.main_layout));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Speeding: 104 km/h in a 90 km/h zone", "AA-12-BC", "João Silva",
                "Max speed", "104 km/h", "Speed limit", "90 km/h", "Started", "Mark as processed")));
        assertFalse(shown.contains("Description"));   // the [M_Description] detail is left out
        assertFalse(shown.contains("-"));             // every field came filled (end time, address)

        // Row 2 is the idle alarm, which is already processed, so its notes and user show and the
        // process button does not.
        list.performItemClick(null, 2, 2);
        AlarmDetails processed = open(alarms, AlarmDetails.class);
        waitFor(() -> ((ViewGroup) processed.findViewById(R.id.alarm_details_list_details)).getChildCount() > 0);
        shown = texts(processed.findViewById(R.id.main_layout));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Idle time", "00:12", "manager", "Driver on a delivery, engine left running")));
        assertFalse(shown.contains("Mark as processed"));
    }

    @Test
    public void processingWithANoteShowsProcessedInTheListAndHomesBadgeDrops() throws Exception {
        Alarms alarms = openAlarms();
        list(alarms).performItemClick(null, 0, 0);
        // The request code is peeked before open() takes the intent.
        int toDetails = shadowOf(alarms).peekNextStartedActivityForResult().requestCode;
        AlarmDetails details = open(alarms, AlarmDetails.class);
        waitFor(() -> details.findViewById(R.id.alarm_details_btn_process).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.alarm_details_btn_process).performClick();
        int toNote = shadowOf(details).peekNextStartedActivityForResult().requestCode;
        AlarmSendNote note = open(details, AlarmSendNote.class);

        ((TextView) note.findViewById(R.id.send_note_field_message)).setText("Called the driver");
        note.findViewById(R.id.send_note_btn_send).performClick();
        // The note screen finishes only after the server has accepted the note.
        waitFor(note::isFinishing);
        assertEquals(note.getString(R.string.notes_ok), ShadowToast.getTextOfLatestToast());
        returnResult(details, toNote, note);
        // Results go back in reverse order, from note to details and then from details to the
        // list, so the list learns of the processing.
        returnResult(alarms, toDetails, details);
        waitFor(() -> rows(alarms).get(0).endsWith("| Processed"));
        assertEquals(GEOFENCE.replace("Not processed", "Processed"), rows(alarms).get(0));

        Home home = start(Home.class, new Intent());
        TextView badge = home.findViewById(R.id.home_alerts_notification);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Three alarms were unprocessed today; one was just processed, so a fresh Home counts 2.
        assertEquals("2", badge.getText().toString());

        list(alarms).performItemClick(null, 0, 0);
        // Reopening the alarm fetches its details again, now with the saved note and the
        // processing user.
        AlarmDetails again = open(alarms, AlarmDetails.class);
        TextView notes = again.findViewById(R.id.alarm_details_field_notes);
        waitFor(() -> notes.getText().toString().equals("Called the driver"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.alarm_details_layout_processed).getVisibility());
        assertEquals("manager", ((TextView) again.findViewById(R.id.alarm_details_field_user)).getText().toString());
    }

    @Test
    public void aFailedProcessingShowsTheErrorAndTheNoteScreenStays() throws Exception {
        logIn();
        // An Alarm carrying only id 1, for which the test expects the server to refuse processing.
        Alarm unknown = new Alarm();
        unknown.setId(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("Alarm", unknown);
        // The screen reads the alarm from a Bundle stored under EXTRA_INTENT with the key "Alarm".
        AlarmSendNote note = start(AlarmSendNote.class, new Intent().putExtra(Intent.EXTRA_INTENT, bundle));
        note.findViewById(R.id.send_note_btn_send).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals(note.getString(R.string.notes_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(note.isFinishing());
    }
}
