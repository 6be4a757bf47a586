/*
 * Lists the conversations loaded by WS_GetAllMessages and opens the chosen one in
 * ConversationMessages, waiting for a result. One request object serves the first load, every
 * message-sent broadcast, and any conversation that comes back empty; load sets its start time
 * each time it runs. A returned conversation that still has messages is updated in the adapter
 * without asking the server.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Conversation;
import com.rendavan.smartphone.webservices.WS_GetAllMessages;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The inbox: one row per conversation of the last days' messages, newest first. It reloads when a
 * message is sent, and takes back the conversation that its messages screen changed.
 */
public class Conversations extends MainActivity {

    /**
     * Extra key for a conversation, used both when opening ConversationMessages and in the result
     * it returns.
     */
    static final String ARG_CONVERSATION = "conversation";
    /**
     * Request code for ConversationMessages, matched in onActivityResult.
     */
    private static final int CONVERSATION = 3107;
    /** Days of messages loaded, today included. */
    private static final int DAYS = 7;

    private AdapterConversations adapter;
    private WS_GetAllMessages ws_getAllMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversations);
        setToolBar();
        displayHomeAsUpEnabled();

        ListView list = (ListView) findViewById(R.id.conversations_list);
        adapter = new AdapterConversations(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(Conversations.this, ConversationMessages.class);
                // The conversation travels as a parcel, so ConversationMessages works on its own
                // instance and hands that instance back as the result.
                intent.putExtra(ARG_CONVERSATION, adapter.getItem(position));
                startActivityForResult(intent, CONVERSATION);
            }
        });

        ws_getAllMessages = new WS_GetAllMessages(this) {
            @Override
            public void onSuccess() {
                adapter.setConversations(getConversations());
                adapter.notifyDataSetChanged();
                // The empty-results label shows only when no conversation came back.
                findViewById(R.id.conversations_label_no_results).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
                showAlertDialog(code, errors);
            }
        };

        registerReceiver(RECEIVER_MESSAGE_SENT);
        load(ws_getAllMessages);
        updateLabels();
    }

    /** Asks for the messages from the start of the first of the last DAYS days, with no end. */
    static void load(WS_GetAllMessages ws) {
        // With DAYS = 7, the start is the current time minus 6 days, which is 518,400,000 ms.
        ws.setDateFrom(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(DAYS - 1));
        ws.execute();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.field_header, R.string.key_conversations);
        setTextViewLabel(R.id.conversations_label_no_results, R.string.key_no_results);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ws_getAllMessages != null)
            ws_getAllMessages.cancelRequest(this);
    }

    @Override
    protected void doSomethingOnSendBrodcast(String action, Intent intent) {
        if (action.equals(RECEIVER_MESSAGE_SENT))
            load(ws_getAllMessages);
        else
            super.doSomethingOnSendBrodcast(action, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. Here, only a RESULT_OK with data for this
        // request code is handled.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONVERSATION && resultCode == RESULT_OK && data != null) {
            // A conversation left with no messages drops out, so the list is asked for again.
            Conversation conversation = data.getParcelableExtra(ARG_CONVERSATION);
            if (conversation != null && conversation.getMessages().size() > 0)
                adapter.updateConversation(conversation);
            else
                load(ws_getAllMessages);
        }
    }
}
