/*
 * Shows and edits one conversation received from the inbox. Three requests work on it: deleting
 * the selected message, finding the contact to reply to, and reloading all messages after the
 * message-sent broadcast. Deletion and reload both end in onConversationChanged. That method
 * refreshes the list, copies the last message's time and direction into the conversation, sets the
 * conversation as the activity's result, and closes the screen once no message is left.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.data.ContactType;
import com.rendavan.smartphone.data.Conversation;
import com.rendavan.smartphone.data.Message;
import com.rendavan.smartphone.webservices.WS_DeleteMessage;
import com.rendavan.smartphone.webservices.WS_GetAllMessages;
import com.rendavan.smartphone.webservices.WS_GetContacts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The messages of one conversation, oldest first. Tapping a message's circle selects it for
 * deletion; Reply writes to the conversation's vehicle. Every change goes back to the inbox as the
 * result.
 */
public class ConversationMessages extends MainActivity {

    private Conversation conversation;
    private AdapterMessages adapter;
    private Contact contact;
    /**
     * The message whose deletion is pending, kept so the delete callback removes exactly that one.
     */
    private Message deleting;
    private View btnDelete;

    private WS_DeleteMessage ws_deleteMessage;
    private WS_GetContacts ws_getContacts;
    private WS_GetAllMessages ws_getAllMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_messages);
        setToolBar();
        displayHomeAsUpEnabled();

        // Required: without this extra, the next line throws.
        conversation = getIntent().getParcelableExtra(Conversations.ARG_CONVERSATION);
        ((TextView) findViewById(R.id.field_header)).setText(conversation.getDriverName() + " " + conversation.getLicensePlate());
        btnDelete = findViewById(R.id.conversation_btn_delete);

        adapter = new AdapterMessages(this, sharedPreferences) {
            @Override
            public void onClickItem(Message message) {
                // The delete button shows only while some message is selected, meaning an index of
                // 0 or more.
                btnDelete.setVisibility(getSelected() >= 0 ? View.VISIBLE : View.GONE);
            }
        };
        adapter.setMessages(conversation.getMessages());
        ((ListView) findViewById(R.id.conversation_messages_list)).setAdapter(adapter);

        ws_deleteMessage = new WS_DeleteMessage(this) {
            @Override
            public void onSuccess() {
                conversation.getMessages().remove(deleting);
                if (adapter.getSelected() >= 0)
                    adapter.setSelected(adapter.getSelected());
                btnDelete.setVisibility(View.GONE);
                onConversationChanged();
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
                showAlertDialog(code, errors);
            }
        };

        // The reply goes to the vehicle's app, else its navigator, else its phone (the vehicle
        // details screen's order), else any other terminal; with none, there is no Reply.
        ws_getContacts = new WS_GetContacts(this) {
            @Override
            public void onSuccess() {
                // A contact replaces the kept one only when its type has a higher index in this
                // array, and ties keep the first one found. Example: for this vehicle, NAVIGATOR
                // (1) is kept, PHONE is skipped (0 < 1), then WORKFORCE wins (2 > 1). A type
                // missing from the array has index -1, so it is kept only until a listed type
                // turns up.
                ContactType[] order = {ContactType.PHONE, ContactType.NAVIGATOR, ContactType.WORKFORCE};
                for (Contact c : getContacts())
                    if (c.getVehicleId() == conversation.getIdVehicle() && (contact == null
                            || indexOf(order, c.getType()) > indexOf(order, contact.getType())))
                        contact = c;
                findViewById(R.id.conversation_btn_reply).setVisibility(contact != null ? View.VISIBLE : View.GONE);
            }

            // A failed lookup shows no dialog and leaves contact null.
            @Override
            public void onError(int code, HashMap<String, String> errors) {
            }
        };
        // Of the three requests, only this one is set not to show loading.
        ws_getContacts.setShowLoading(false);
        ws_getContacts.execute();

        // After a reply, the conversation is read again from the messages.
        ws_getAllMessages = new WS_GetAllMessages(this) {
            @Override
            public void onSuccess() {
                // Matches on both vehicle and driver ids. If nothing matches, the screen keeps its
                // old messages and result.
                for (Conversation c : getConversations())
                    if (c.getIdVehicle() == conversation.getIdVehicle() && c.getIdDriver() == conversation.getIdDriver()) {
                        conversation = c;
                        adapter.setMessages(c.getMessages());
                        btnDelete.setVisibility(View.GONE);
                        onConversationChanged();
                    }
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
                showAlertDialog(code, errors);
            }
        };
        // Subscribes to the message-sent broadcast handled in doSomethingOnSendBrodcast.
        registerReceiver(RECEIVER_MESSAGE_SENT);

        updateLabels();
    }

    private static int indexOf(ContactType[] order, ContactType type) {
        for (int i = 0; i < order.length; i++)
            if (order[i] == type)
                return i;
        return -1;
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.conversation_btn_delete, R.string.key_delete_message);
        setTextViewLabel(R.id.conversation_btn_reply, R.string.key_reply);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three requests are created in onCreate, so each one is cancelled here.
        ws_deleteMessage.cancelRequest(this);
        ws_getContacts.cancelRequest(this);
        ws_getAllMessages.cancelRequest(this);
    }

    @Override
    protected void doSomethingOnSendBrodcast(String action, Intent intent) {
        if (action.equals(RECEIVER_MESSAGE_SENT))
            Conversations.load(ws_getAllMessages);
        else
            super.doSomethingOnSendBrodcast(action, intent);
    }

    /** The list, the conversation's last message and the result follow the messages left. */
    private void onConversationChanged() {
        adapter.notifyDataSetChanged();
        ArrayList<Message> messages = conversation.getMessages();
        if (messages.size() > 0) {
            // The last element is taken as the newest because the list is kept oldest first.
            conversation.setTimestamp(messages.get(messages.size() - 1).getTimestamp());
            conversation.setDirection(messages.get(messages.size() - 1).getDirection());
        }
        // Set on every change, so the inbox gets the latest state whenever this screen closes.
        setResult(RESULT_OK, new Intent().putExtra(Conversations.ARG_CONVERSATION, conversation));
        // When the last message is deleted, the screen closes. The inbox then receives an empty
        // conversation and reloads.
        if (messages.size() == 0)
            finish();
    }

    public void onClickDelete(View view) {
        deleting = adapter.getSelectedMessage();
        // With no selection, nothing is sent.
        if (deleting != null) {
            ws_deleteMessage.setMessage(deleting);
            ws_deleteMessage.execute();
        }
    }

    public void onClickReply(View view) {
        // The chosen contact is marked checked and becomes the only recipient passed under
        // SendMessage.ARG_CONTACTS.
        contact.setChecked(true);
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        // The send screen is started by an action name built from the package string and the
        // screen string, not by class.
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_conversation_send_message));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(SendMessage.ARG_CONTACTS, contacts);
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivity(intent);
    }
}
