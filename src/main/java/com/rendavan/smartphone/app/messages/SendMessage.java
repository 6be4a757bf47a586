/*
 * Lets the user write one message and send it to a list of contacts passed in through the
 * launching intent. The same contact list feeds the list view, the add-contacts picker and the
 * web-service call. Tapping a row removes that contact, and emptying the list closes the screen.
 * The menu action opens a picker whose returned list replaces the current one. Sending hands the
 * text and contacts to the web-service object: success broadcasts a notice, shows a toast and
 * finishes, while failure shows an alert and keeps the screen open.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.webservices.WS_SendMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMessage extends MainActivity {

    /**
     * This key is used to read the incoming bundle, to pass the list to the picker and to read the
     * picker's result, so all three must agree on it.
     */
    public static final String ARG_CONTACTS = "contacts";
    /**
     * This request code lets onActivityResult recognise results from the add-contacts launch.
     */
    private static final int ADD_CONTACTS = 1423;

    private EditText fieldMessage;
    private WS_SendMessage ws_sendMessage;
    private ArrayList<Contact> contacts;
    private AdapterContacts adapterContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set main layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_send_message);
        setToolBar();
        displayHomeAsUpEnabled();

        // Load extras
        Intent intent = getIntent();
        if (intent != null) {
            // The contacts arrive inside a Bundle stored under EXTRA_INTENT rather than as a
            // direct extra, which matches how the picker is launched below.
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null)
                contacts = bundle.getParcelableArrayList(ARG_CONTACTS);
        }

        // List
        ListView listView = (ListView) findViewById(R.id.send_message_list);
        adapterContacts = new AdapterContacts(this, true);
        adapterContacts.setContacts(contacts);
        listView.setAdapter(adapterContacts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is used as the index into this activity's list, so the adapter
                // must show that same list in the same order.
                contacts.remove(i);
                adapterContacts.notifyDataSetChanged();
                // With no recipients left there is nothing to send, so the screen closes itself.
                if (contacts.size() == 0)
                    finish();
            }
        });

        // Get field
        fieldMessage = (EditText) findViewById(R.id.send_message_field_message);

        // Webservice -> send message
        ws_sendMessage = new WS_SendMessage(this) {
            @Override
            public void onSuccess() {
                checkMessagesErrors();
            }

            @Override
            public void onError(int errCodeWS, HashMap errorFields) {
                onErrorSendingMessage();
            }
        };

        updateLabels();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.field_header, R.string.key_send_to_contacts);
        setTextViewLabel(R.id.send_message_btn_send, R.string.key_send);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ws_sendMessage != null)
            ws_sendMessage.cancelRequest(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_user:
                // get selection window
                intent = new Intent(getString(R.string.app_package) +
                        getString(R.string.ecra_conversation_select_more_contacts));

                Bundle bundle = new Bundle();
                // The current list is passed along so the picker can start from the recipients
                // already chosen.
                bundle.putParcelableArrayList(ARG_CONTACTS, contacts);

                intent.putExtra(Intent.EXTRA_INTENT, bundle);
                startActivityForResult(intent, ADD_CONTACTS);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_CONTACTS && resultCode == RESULT_OK) {
            // The picker's result replaces the whole list rather than being merged into it. The
            // adapter gets the new list so that row positions keep matching the list the click
            // handler and the send read.
            contacts = data.getParcelableArrayListExtra(ARG_CONTACTS);
            adapterContacts.setContacts(contacts);
            adapterContacts.notifyDataSetChanged();
        }
    }

    public void onClickSend(View view) {
        // check edittext content
        if (fieldMessage.getText().toString().length() > 0) {
            // keyboard close
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(fieldMessage.getWindowToken(), 0);

            // call webservice
            ws_sendMessage.setShowLoading(true);
            ws_sendMessage.setMessage(fieldMessage.getText().toString());
            ws_sendMessage.setContacts(contacts);
            ws_sendMessage.execute();
        }
    }

    private void checkMessagesErrors() {
        // The broadcast fires before finish so listeners for this action can refresh after a
        // successful send.
        sendBroadcast(new Intent().setAction("com.rendavan.smartphone.RECEIVER_MESSAGE_SENT"));
        Toast.makeText(this, getText(R.string.messages_sent, R.string.key_messages_sent),
                Toast.LENGTH_SHORT).show();
        finish();
    }

    private void onErrorSendingMessage() {
        // The screen stays open on failure, so the user can retry with the same text.
        showAlertDialog(getText(R.string.error_sending_messages, R.string.key_error_sending_messages));
    }
}
