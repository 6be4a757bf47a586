/*
 * Shows a date picker in a DialogFragment and hands the chosen date back to the hosting activity.
 * The arguments carry a request code, the initial date in milliseconds, and optional minimum and
 * maximum bounds. onCreateDialog reads them, builds the DatePickerDialog and sets its own Set and
 * Cancel buttons. Set builds a midnight calendar from the picker's fields and calls onSetDate on
 * the activity, which must implement DateListener. The request code is passed back so one activity
 * can tell several pickers apart.
 */
package com.rendavan.smartphone.components.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DialogDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerDialog datePickerDialog;
    /**
     * -1 marks fields not yet filled; onCreateDialog and onDateSet overwrite them.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    private int requestCode;

    public static final String ARG_REQUEST_CODE  = "requestCode";
    public static final String ARG_DATE  = "date";
    public static final String ARG_MIN  = "min";
    public static final String ARG_MAX  = "max";

    /**
     * Implemented by the host activity; receives the caller's request code and the picked date as
     * epoch milliseconds at local midnight.
     */
    public interface DateListener {
        void onSetDate(int requestCodeCaller, long date);
    }

    public DialogDatePicker() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop the app's picker theme applies; older versions keep the current theme with
        // only the title removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NO_TITLE, R.style.AppTheme_PickerDialogTheme);
        } else {
            setStyle(STYLE_NO_TITLE, getTheme());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments()!=null) {
            requestCode = getArguments().getInt(ARG_REQUEST_CODE);
        }

        Calendar calendar = new GregorianCalendar();
        // Arguments are required from here on; an absent ARG_DATE reads as 0, the epoch.
        calendar.setTimeInMillis(getArguments().getLong(ARG_DATE));
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

        Calendar minDate = null;
        // Each bound is applied only when its key is present; without them the picker is
        // unbounded.
        if (getArguments().containsKey(ARG_MIN)) {
            minDate = new GregorianCalendar();
            minDate.setTimeInMillis(getArguments().getLong(ARG_MIN));
        }

        Calendar maxDate = null;
        if (getArguments().containsKey(ARG_MAX)) {
            maxDate = new GregorianCalendar();
            maxDate.setTimeInMillis(getArguments().getLong(ARG_MAX));
        }


        datePickerDialog = new DatePickerDialog(getActivity(), getTheme(), this, year, month, day);
        if (minDate!=null) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate!=null) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        datePickerDialog.setTitle("");
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, Translations.getText(getActivity(), R.string.set, R.string.key_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Values come straight from the picker, and the three-field constructor
                        // sets the time to 00:00:00 in the default zone; the cast throws
                        // ClassCastException if the activity does not implement DateListener.
                        Calendar calendar = new GregorianCalendar(datePickerDialog.getDatePicker().getYear(),
                                datePickerDialog.getDatePicker().getMonth(),
                                datePickerDialog.getDatePicker().getDayOfMonth());
                        ((DateListener) getActivity()).onSetDate(requestCode, calendar.getTimeInMillis());
                        dialogInterface.dismiss();
                    }
                });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Translations.getText(getActivity(),
                R.string.cancel, R.string.key_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return datePickerDialog;
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        this.month = month;
        this.year = year;
        this.day = day;
    }

}
