/*
 * A dialog fragment showing a checkable list of AlarmType entries in which entry 0 acts as "All".
 * It reads the list and a request code from its arguments, keeps a copy of each checked flag, and
 * flips flags in that list as rows are tapped, keeping "All" in step with the other rows. OK
 * builds a comma-separated label and passes it, with the request code, to the hosting activity
 * through ItemsListener. Cancel, Back or a tap outside restore the saved flags.
 */
package com.rendavan.smartphone.app.alarms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.data.AlarmType;

import java.util.ArrayList;

public class DialogMultiSelection extends DialogFragment implements View.OnClickListener {

    /**
     * The hosting activity must implement this, because OK casts getActivity() to it.
     */
    public interface ItemsListener {
        void onSetItems(int requestCode, String values);
    }

    // the fragment initialization parameters
    public static final String ARG_ITEMS = "items";
    public static final String ARG_REQUEST_CODE = "requestCode";

    protected AdapterAlarmTypes adapter;
    protected ArrayList<AlarmType> items;
    protected int requestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_AlertDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // If there are no arguments, items stays null while the loop below iterates it, so
            // callers must supply ARG_ITEMS.
            items =  getArguments().getParcelableArrayList(ARG_ITEMS);
            requestCode = getArguments().getInt(ARG_REQUEST_CODE);
        }


        adapter = new AdapterAlarmTypes(getActivity());
        // Entry j holds item j's flag as the dialog opened; both cancel paths copy it back index
        // by index.
        backup = new ArrayList<>();
        for (AlarmType type : items) {
            backup.add(type.isChecked());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_multiple_choise, null);
        ListView list = (ListView) dialogView.findViewById(R.id.dialog_multiple_choise_list);
        adapter.items = items;
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a normal row toggles it, then "All" ends up checked only if rows 1 to
                // n-1 are all checked. For example, with rows All, A, B and only A checked,
                // checking B also checks All. Tapping "All" copies its new flag to every other
                // row.
                items.get(position).setChecked(!items.get(position).isChecked());
                if (position != 0) {
                    items.get(0).setChecked(true);

                    for (int j = 1; j < items.size(); j++) {
                        if (!items.get(j).isChecked()) {
                            items.get(0).setChecked(false);
                            break;
                        }
                    }
                } else {
                    for (int j = 1; j < items.size(); j++) {
                        items.get(j).setChecked(items.get(0).isChecked());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // With more than four entries the list height is fixed at 70% of MainActivity.height.
        if (items.size() > 4)
            list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(MainActivity.height * 0.7)));


        builder.setView(dialogView)
                    .setPositiveButton(Translations.getText(getActivity(),R.string.ok, R.string.key_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            StringBuilder data;
                            // With "All" checked the label is just its value. Otherwise it joins
                            // the checked values from row 1 onward with ", ", for example "A, C",
                            // and is "" if none is checked. substring(2) drops the leading
                            // separator.
                            if (items.get(0).isChecked()) {
                                data =  new StringBuilder(items.get(0).getValue());
                            } else {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int j = 1; j < items.size(); j++) {
                                    if (items.get(j).isChecked())
                                        stringBuilder.append(", ").append(items.get(j).getValue());
                                }
                                data = new StringBuilder(stringBuilder.length() > 0 ? stringBuilder.substring(2) : "");
                            }
                            ((ItemsListener) getActivity()).onSetItems(requestCode, data.toString());
                            dialog.dismiss();
                        }
                    })
                .setNegativeButton(Translations.getText(getActivity(), R.string.cancel, R.string.key_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Puts every flag back to its saved value, undoing all taps made since
                            // the dialog opened.
                            for (int j = 0; j < items.size(); j++) {
                                items.get(j).setChecked(backup.get(j));
                            }
                            dialog.dismiss();
                        }
                    });
        return builder.create();
    }

    /**
     * Checked flags saved in onCreateDialog, matched to items by index.
     */
    protected ArrayList<Boolean> backup;

    /**
     * Back and a tap outside drop the changes as Cancel does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        for (int j = 0; j < items.size(); j++) {
            items.get(j).setChecked(backup.get(j));
        }
    }

    @Override
    public void onClick(final View view) {

    }
}
