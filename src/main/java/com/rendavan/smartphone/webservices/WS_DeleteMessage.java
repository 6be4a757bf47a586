/*
 * Deletes one message. Its URL is built only in execute, from the message's id and direction, so
 * setMessage must be called before execute.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Message;
import com.rendavan.smartphone.data.MessageDirection;

public abstract class WS_DeleteMessage extends Webservice {

    private Message message;

    protected WS_DeleteMessage(Context c) {
        super(c);
        this.method = DELETE;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public void execute() {

        // Any direction other than RECEIVED, null included, goes to the sent-message path.
        if(message.getDirection() == MessageDirection.RECEIVED) {
            url = context.getString(R.string.ws_path) + String.format(context.getString(R.string.ws_delete_received_message), message.getId());
        } else {
            url = context.getString(R.string.ws_path) + String.format(context.getString(R.string.ws_delete_sent_message), message.getId());
        }

        super.execute();
    }

}
