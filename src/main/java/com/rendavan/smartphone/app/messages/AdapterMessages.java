/*
 * Abstract adapter for the messages of one conversation, with a single selection tapped through
 * each row's initials circle. Rows are tinted by direction, name the driver and plate for received
 * messages or the user for others, and fade a check mark in or out on the circle. Tapping a circle
 * first toggles the selection through setSelected and then hands the message to the subclass's
 * onClickItem. The selection is an index into the current list, -1 when none, and setMessages
 * resets it.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Message;
import com.rendavan.smartphone.data.MessageDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AdapterMessages extends BaseAdapter {

    private ArrayList<Message> messages;
    private LayoutInflater mInflater;
    /**
     * Kept to read colours when binding rows.
     */
    private Context context;

    private SimpleDateFormat sdf;

    private int selected;

    AdapterMessages(Context context, SharedPreferences prefs) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.messages = new ArrayList<>();
        sdf = new SimpleDateFormat(context.getString(R.string.format_date_hour), Locale.getDefault());
        // The time zone comes from the preferences passed in, falling back to a default when the
        // key is missing.
        sdf.setTimeZone(TimeZone.getTimeZone(prefs.getString("timezone", "Europe/Lisbon")));
        selected = -1;
    }

    /**
     * Selecting the index already selected clears it: with 2 selected, setSelected(2) gives -1 and
     * setSelected(5) gives 5. The refresh redraws rows so the check marks fade accordingly.
     */
    public void setSelected(int index) {
        selected = (selected == index) ? -1 : index;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Returns null when nothing is selected.
     */
    public Message getSelectedMessage() {
        return selected >= 0 ? getItem(selected) : null;
    }

    /**
     * Replacing the list clears the selection, whose index was one of the old list.
     */
    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
        selected = -1;
    }

    public int getCount() {
        return messages.size();
    }

    public Message getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.conversation_details_row_message, parent, false);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.row_message_main_layout);
            holder.layoutCircle = (FrameLayout) convertView.findViewById(R.id.circle);
            holder.fieldCircleText = (TextView) convertView.findViewById(R.id.circle_text);
            holder.imgCircleSelected = (ImageView) convertView.findViewById(R.id.circle_selected);

            holder.fieldRecipient = (TextView) convertView.findViewById(R.id.row_message_field_recipient);
            holder.fieldDate = (TextView) convertView.findViewById(R.id.row_message_field_date);
            holder.fieldMessage = (TextView) convertView.findViewById(R.id.row_message_field_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final Message line = getItem(position);

            // SENT messages get the blue_dark_20 background, every other direction gets white.
            holder.layoutMain.setBackgroundColor(context.getResources().getColor(line.getDirection() == MessageDirection.SENT ? R.color.blue_dark_20 : R.color.white));
            holder.fieldDate.setText(line.getTimestamp().getTimeInMillis() > 0 ? sdf.format(line.getTimestamp().getTime()) : "-");
            holder.fieldMessage.setText(line.getContent());
            // RECEIVED shows driver name and plate; any other direction shows the username.
            holder.fieldRecipient.setText(line.getDirection() == MessageDirection.RECEIVED ? line.getDriverName() + " " + line.getLicensePlate() : line.getUsername());

            boolean isReadOn = line.isReadOn();
            holder.fieldDate.setTypeface(null, isReadOn ? Typeface.NORMAL : Typeface.BOLD);
            holder.fieldMessage.setTypeface(null, isReadOn ? Typeface.NORMAL : Typeface.BOLD);
            holder.fieldRecipient.setTypeface(null, isReadOn ? Typeface.NORMAL : Typeface.BOLD);

            // Initials are taken from the recipient text just set, so they follow the same
            // direction rule.
            holder.fieldCircleText.setText(getFirstLetters(holder.fieldRecipient.getText().toString()));
            // Animated rather than set, so selecting or clearing fades the mark; every rebind
            // drives unselected rows to alpha 0.
            holder.imgCircleSelected.animate().alpha(position == selected ? 1 : 0);

            // A new listener is set on each bind so it captures this row's position, not that of
            // the row the recycled view last showed. Because setSelected runs first, onClickItem
            // still receives the tapped message even when the tap has just cleared the selection.
            holder.layoutCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelected(position);
                    onClickItem(AdapterMessages.this.getItem(position));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Dots and commas are dropped, then the first character of each space-separated word is kept:
     * "J. Smith, 12-AB" becomes "J Smith 12-AB" and then "JS1". Empty pieces from repeated spaces
     * are skipped.
     */
    private String getFirstLetters(String string) {
        StringBuilder sb = new StringBuilder();
        String[] split = string.replaceAll("[.,]", "").split(" ");
        for (String aSplit : split) {
            if (aSplit.length() > 0)
                sb.append(aSplit.charAt(0));
        }
        return sb.toString();
    }

    public abstract void onClickItem(Message message);

    static class ViewHolder {
        LinearLayout layoutMain;
        FrameLayout layoutCircle;
        TextView fieldCircleText;
        ImageView imgCircleSelected;
        TextView fieldDate;
        TextView fieldRecipient;
        TextView fieldMessage;
    }
}
