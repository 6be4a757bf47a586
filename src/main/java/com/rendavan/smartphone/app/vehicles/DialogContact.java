/*
 * Builds a titled alert dialog, as a framework DialogFragment, that offers two fixed choices: call
 * the driver or send conversations.
 */
package com.rendavan.smartphone.app.vehicles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogContact extends DialogFragment {



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The position of each entry here is the which index passed to the item click listener.
        CharSequence[] array = {"Call driver", "Send conversations"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Contact driver")
                .setItems(array, new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int which) {
                    }
                });



        return builder.create();
    }
}
