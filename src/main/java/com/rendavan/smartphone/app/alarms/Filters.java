/*
 * The filter screen for the alarm list: a date range inherited from Dates, plus alarm types and
 * processed states chosen through DialogMultiSelection. It takes the type and state lists from the
 * launch bundle. When "All" is unchecked, each button shows the checked values joined by commas.
 * Each button opens the dialog with its own request code. Apply returns the range and both lists
 * with RESULT_OK, but only when from and to are at most seven days apart.
 */
package com.rendavan.smartphone.app.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.Dates;
import com.rendavan.smartphone.data.AlarmType;

import java.util.ArrayList;

public class Filters extends Dates implements DialogMultiSelection.ItemsListener {

    public static final String ARG_TYPES = "types";
    public static final String ARG_STATES = "states";

    private Button btnAlarmTypes, btnCurrentState;
    private ArrayList<AlarmType> types;
    private ArrayList<AlarmType> states;

    /**
     * Request codes echoed back by the dialog, so onSetItems knows which button to relabel.
     */
    private static final int STATES = 7894;
    private static final int TYPES = 7895;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarms_filters);
        btnFrom = (Button) findViewById(R.id.alarms_filters_field_from);
        btnTo = (Button) findViewById(R.id.alarms_filters_field_to);
        btnAlarmTypes = (Button) findViewById(R.id.alarms_filters_spinner_alarms_types);
        btnCurrentState = (Button) findViewById(R.id.alarms_filters_spinner_current_state);

        myOnCreate();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                // Both lists are required, because the checks below read index 0 of each.
                types = bundle.getParcelableArrayList("types");
                states = bundle.getParcelableArrayList("states");
            }
        }

        // With "All" checked the button keeps its layout text. Otherwise it shows the checked
        // values joined by ", ", for example "A, B", with the leading ", " cut off. This loop
        // includes index 0, whose flag is false in this branch.
        if (!types.get(0).isChecked()) {
            StringBuilder alarmTypes = new StringBuilder();
            for (final AlarmType alarmType : types) {
                if (alarmType.isChecked())
                    alarmTypes.append(", ").append(alarmType.getValue());
            }
            btnAlarmTypes.setText(alarmTypes.length() > 0 ? alarmTypes.substring(2) : "");
        }
        // Builds the same summary for the state list.
        if (!states.get(0).isChecked()) {
            StringBuilder currentState = new StringBuilder();
            for (final AlarmType alarmType : states) {
                if (alarmType.isChecked())
                    currentState.append(", ").append(alarmType.getValue());
            }
            btnCurrentState.setText(currentState.length() > 0 ? currentState.substring(2) : "");
        }
        updateLabels();
    }


    @Override
    protected void updateLabels() {
        setTextViewLabel(R.id.alarms_filters_label_search, R.string.key_date_range);
        setTextViewLabel(R.id.alarms_filters_label_alarm_types, R.string.key_alarm_types);
        setTextViewLabel(R.id.alarms_filters_label_current_state, R.string.key_current_state);
        setTextViewLabel(R.id.alarms_filters_label_to, R.string.key_to);
        setButtonLabel(R.id.alarms_filters_btn_apply, R.string.key_apply);
    }

    public void onClickAlarmTypes(View v) {
        showDialogMultiSelection(types, TYPES);
    }

    public void onClickCurrentState(View v) {
        showDialogMultiSelection(states, STATES);
    }

    /**
     * Both dialogs share the tag "dialogMultiSelection"; only the request code tells them apart.
     */
    private void showDialogMultiSelection(ArrayList<AlarmType> items, int requestCode) {
        DialogFragment dialog = new DialogMultiSelection();
        // Supply the items and the request code as arguments.
        Bundle args = new Bundle();
        args.putParcelableArrayList(DialogMultiSelection.ARG_ITEMS, items);
        args.putInt(DialogMultiSelection.ARG_REQUEST_CODE, requestCode);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "dialogMultiSelection");
    }

    @Override
    public void onSetItems(final int requestCode, final String values) {
        if (requestCode == TYPES) {
            btnAlarmTypes.setText(values);

        } else if (requestCode == STATES) {
            btnCurrentState.setText(values);
        }
    }

    @Override
    public void onClickApplyFilters(View v){
        // 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days. The absolute difference makes
        // the order of from and to irrelevant. For example, an 8-day span fails and shows the
        // alert.
        if (Math.abs(from - to) <= 604800000) {
            Intent intent = new Intent();
            intent.putExtra("from", from);
            intent.putExtra("to", to);
            intent.putParcelableArrayListExtra("types", types);
            intent.putParcelableArrayListExtra("states", states);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The screen stays open with the range unchanged, so the user can adjust it and apply
            // again.
            alertDialog.setMessage(getText(R.string.maximum_seven_days, R.string.key_maximum_seven_days));
            alertDialog.show();
        }
    }

}
