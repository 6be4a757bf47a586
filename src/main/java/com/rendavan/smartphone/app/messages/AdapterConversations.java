/*
 * Lists conversations, one row each, showing driver name and plate, the last message's content and
 * its date. Dates are formatted with a pattern from resources in the time zone kept under
 * "timezone" in the "rendavan" preferences. Rows for conversations not yet read are drawn in bold.
 * setConversations swaps the list without refreshing, while updateConversation replaces one entry
 * in place and refreshes.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Conversation;
import com.rendavan.smartphone.data.MessageDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class AdapterConversations extends BaseAdapter {

    private ArrayList<Conversation> conversations;
    private LayoutInflater mInflater;

    /**
     * Built once in the constructor, so a later change to the stored time zone only applies to a
     * new adapter.
     */
    private SimpleDateFormat sdf;
    private String user;

    AdapterConversations(Context context) {
        mInflater = LayoutInflater.from(context);
        this.conversations = new ArrayList<>();
        sdf = new SimpleDateFormat(context.getString(R.string.format_date_hour), Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(context.getSharedPreferences("rendavan", Context.MODE_PRIVATE).getString("timezone", "Europe/Lisbon")));
        // Prefix put before the preview of conversations whose direction is SENT, giving e.g.
        // "User: hello" with an English translation.
        user = Translations.getText(context, R.string.user, R.string.key_user) + ": ";
    }

    public void setConversations(ArrayList<Conversation> conversations) {
        this.conversations = conversations;
    }

    /**
     * A conversation is matched on both vehicle id and driver id; only the first match is
     * replaced, and when none matches the list is unchanged but the view is still refreshed.
     */
    public void updateConversation(Conversation conversation) {
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i).getIdVehicle() == conversation.getIdVehicle() && conversations.get(i).getIdDriver() == conversation.getIdDriver()) {
                conversations.set(i, conversation);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return conversations.size();
    }

    public Conversation getItem(int position) {
        return conversations.get(position);
    }

    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.conversations_row_message, parent, false);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.row_message_main_layout);
            holder.fieldRecipient = (TextView) convertView.findViewById(R.id.row_message_field_recipient);
            holder.fieldDate = (TextView) convertView.findViewById(R.id.row_message_field_date);
            holder.fieldMessage = (TextView) convertView.findViewById(R.id.row_message_field_message);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            final Conversation line = getItem(position);

            Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain, (position % 2 == 0) ? R.drawable.cell_even : R.drawable.cell_odd);
            // A timestamp of 0 or earlier shows "-" instead of a formatted date.
            holder.fieldDate.setText(line.getTimestamp().getTimeInMillis() > 0 ? sdf.format(line.getTimestamp().getTime()) : "-");
            // The preview is the last element of the message list; an empty list throws here, the
            // catch prints it, and the date set above stays while the other fields keep the
            // recycled row's text.
            String content = (line.getDirection() == MessageDirection.SENT ? user : "") + line.getMessages().get(line.getMessages().size() - 1).getContent();
            holder.fieldMessage.setText(content);
            String driver = line.getDriverName() + " " + line.getLicensePlate();
            holder.fieldRecipient.setText(driver);

            // Unread conversations make all three fields bold; read ones reset them to normal,
            // which also clears bold left over on a recycled row.
            boolean isReadOn = line.isReadOn();
            holder.fieldDate.setTypeface(null, isReadOn ? Typeface.NORMAL : Typeface.BOLD);
            holder.fieldMessage.setTypeface(null, isReadOn ? Typeface.NORMAL : Typeface.BOLD);
            holder.fieldRecipient.setTypeface(null, isReadOn ? Typeface.NORMAL : Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    static class ViewHolder {
        LinearLayout layoutMain;
        TextView fieldDate;
        TextView fieldRecipient;
        TextView fieldMessage;
    }
}
