/*
 * Downloads all messages and groups them into conversations, one per vehicle and driver pair.
 * parseJson reads each result through fetchMessage and appends it to the matching conversation or
 * to a new one. It then sorts every conversation's messages oldest first, copies the newest
 * message's timestamp and direction onto the conversation, and orders the conversations newest
 * first. Everything except the URL and parsing comes from WS_GetVehiclesServices.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Conversation;
import com.rendavan.smartphone.data.Message;
import com.rendavan.smartphone.data.MessageDirection;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetAllMessages extends WS_GetVehiclesServices {

    private ArrayList<Conversation> conversations;

    protected WS_GetAllMessages(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_all_messages);
        this.conversations = new ArrayList<>();
    }

    public ArrayList<Conversation> getConversations() {
        return conversations;
    }

    @Override
    protected void parseJson(JSONObject json) {

        if (json != null) {
            try {

                JSONArray results = json.getJSONArray("results");
                // Replaced only after results has been read, so a reply without it keeps the
                // previous conversations.
                conversations = new ArrayList<>();

                if(results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        try {

                            Message message = fetchMessage(results.getJSONObject(i));

                            // pos starts at size as a not-found marker; the search is linear in
                            // the number of conversations built so far.
                            int pos = conversations.size();
                            for(int j = 0; j < conversations.size(); j++) {
                                if(conversations.get(j).getIdVehicle() == message.getIdVehicle() && conversations.get(j).getIdDriver() == message.getIdDriver()) {
                                    pos = j;
                                    break;
                                }
                            }

                            // Appending when pos equals size puts the new conversation exactly at
                            // pos, so the get below works in both cases.
                            if(pos == conversations.size()) {
                                conversations.add(new Conversation(message.getIdDriver(), message.getIdVehicle(), message.getDriverName(), message.getLicensePlate()));
                            }

                            conversations.get(pos).addMessage(message);

                        } catch (Exception e) {
                            // A message that fails to parse is logged and skipped.
                            e.printStackTrace();
                        }
                    }

                    for(Conversation conversation : conversations) {

                        Collections.sort(conversation.getMessages(), new Comparator<Message>() {
                            @Override
                            public int compare(Message left, Message right) {
                                return left.getTimestamp().compareTo(right.getTimestamp());
                            }
                        });

                        // After the ascending sort, the last message is the newest. A conversation
                        // is only created just before a message is added to it.
                        conversation.setTimestamp(conversation.getMessages().get(conversation.getMessages().size() - 1).getTimestamp());
                        conversation.setDirection(conversation.getMessages().get(conversation.getMessages().size() - 1).getDirection());
                    }

                    Collections.sort(conversations, new Comparator<Conversation>() {
                        @Override
                        public int compare(Conversation left, Conversation right) {
                            // Arguments are swapped so that the conversation with the latest
                            // timestamp comes first.
                            return right.getTimestamp().compareTo(left.getTimestamp());
                        }
                    });
                }

            } catch (Exception e) {
                this.success = false;
            }
        } else {
            this.success = false;
        }
    }

    private Message fetchMessage(JSONObject json) {

        Message m = new Message();
        m.setId(getJInt(json, "id"));
        m.setContent(getJString(json, "message"));
        m.setTimestamp(getJCalendar(json, "timestamp"));
        m.setStatus(getJString(json, "status"));
        // The direction text is mapped to MessageDirection through Gson.
        m.setDirection(new Gson().fromJson(getJString(json, "direction"), MessageDirection.class));
        m.setDriverName(getJString(json, "driverName"));
        m.setIdDriver(getJInt(json, "driverId"));
        m.setIdVehicle(getJInt(json, "vehicleId"));
        m.setLicensePlate(getJString(json, "licensePlate"));
        m.setUsername(getJString(json, "username"));

        return m;
    }

}
