/*
 * Lets the user mark one alarm occurrence as processed and add an optional note. The alarm comes
 * in as a parcelable under "Alarm", inside the bundle stored in the launching intent's
 * EXTRA_INTENT extra. onClickSend passes the note text and the alarm id to the web-service object
 * and runs it. On success the screen shows a toast, returns RESULT_OK to its caller and closes. On
 * error it shows an alert and stays open. Any request still tied to the activity is cancelled in
 * onDestroy.
 */
package com.rendavan.smartphone.app.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Alarm;
import com.rendavan.smartphone.webservices.WS_ProcessOcurrences;

import java.util.HashMap;

public class AlarmSendNote extends MainActivity {

    /**
     * Created once in onCreate and reused for every send, so pressing send again after an error
     * runs the same object again.
     */
    private WS_ProcessOcurrences ws_processOcurrences;
    private EditText fieldNote;
    private Alarm alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_send_note);
        setToolBar();
        displayHomeAsUpEnabled();

        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null){
                // Stays null if the intent carries no bundle; onClickSend reads this alarm's id,
                // so the screen needs this extra.
                alarm = bundle.getParcelable("Alarm");
            }
        }

        fieldNote = (EditText) findViewById(R.id.send_note_field_message);

        ws_processOcurrences = new WS_ProcessOcurrences(this){
            @Override
            public void onSuccess() {
                Toast.makeText(AlarmSendNote.this, getText(R.string.notes_ok, R.string.key_notes_ok), Toast.LENGTH_SHORT).show();
                // Signals success to the caller without returning any data.
                setResult(RESULT_OK, null);
                finish();
            }

            @Override
            public void onError(final int error_type, final HashMap message) {
                // Only a fixed translated message is shown: error_type and message are not read,
                // and the activity stays open.
                showAlertDialog(getText(R.string.notes_error, R.string.key_notes_error));
            }
        };

        updateLabels();
    }

    /**
     * Sets the send button text, the header and the note hint from translation keys after the base
     * class has set its own labels.
     */
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.send_note_btn_send, R.string.key_process);
        setTextViewLabel(R.id.field_header, R.string.key_mark_as_processed);
        setTextViewHint(R.id.send_note_field_message, R.string.key_optional_note);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ws_processOcurrences != null)
            ws_processOcurrences.cancelRequest(this);
    }

    public void onClickSend(View v) {
        // Hides the soft keyboard, using the note field's window token, before the request starts.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(fieldNote.getWindowToken(), 0);
        // The note and the occurrence id must be set before execute(). A blank field is sent as an
        // empty string.
        ws_processOcurrences.setNotes(fieldNote.getText().toString());
        ws_processOcurrences.setOccurrence(alarm.getId());
        ws_processOcurrences.execute();
    }
}
