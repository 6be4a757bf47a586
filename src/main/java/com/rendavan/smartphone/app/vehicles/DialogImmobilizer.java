/*
 * Asks for a password in a dialog and hands the typed text back to the activity that shows it. The
 * dialog inflates a layout with one password field. The positive button passes that text through
 * ImmobilizerListener. The negative button only closes the dialog. Both buttons hide the soft
 * keyboard before dismissing.
 */
package com.rendavan.smartphone.app.vehicles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;

/**
 * Classe que representa a dialog de pedido de password em classes da UI.
 */
public class DialogImmobilizer extends DialogFragment {

    /**
     * Set when the dialog is built, and read by both button handlers for its text and its window
     * token.
     */
    private EditText fieldPassword;

    /**
     * The activity that shows this dialog must implement this interface, because the positive
     * button casts getActivity() to it.
     */
    public interface ImmobilizerListener {
        void onSetPassword(String password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_immobilizer, null);
        fieldPassword = (EditText)v.findViewById(R.id.dialog_immobilizer_field_password);
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(Translations.getText(getActivity(), R.string.ok, R.string.key_ok), new DialogInterface.OnClickListener() {
                    // Passes the raw field text, which may be empty, to the host before hiding the
                    // keyboard and dismissing. A host that does not implement ImmobilizerListener
                    // makes the cast throw ClassCastException.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((ImmobilizerListener)getActivity()).onSetPassword(fieldPassword.getText().toString());

                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getSystemService may return null, so the keyboard is hidden only when a
                        // manager is returned.
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(fieldPassword.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                }).
                setNegativeButton(Translations.getText(getActivity(), R.string.cancel, R.string.key_cancel), new DialogInterface.OnClickListener() {
            // Cancel closes the dialog without calling the listener, so the host gets no callback.
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(fieldPassword.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        }).setTitle(Translations.getText(getActivity(), R.string.password, R.string.key_password));
        return builder.create();
    }


}
