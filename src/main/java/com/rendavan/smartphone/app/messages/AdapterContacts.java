/*
 * Backs a list of contacts where each row shows the driver name, vehicle, a translated target
 * label, and either a check box or a delete icon, plus a warning icon shared by all rows. The list
 * and the warning flag are changed through setters that do not call notifyDataSetChanged, so the
 * owner must refresh the list after calling them. getView reuses rows through a ViewHolder kept in
 * the view's tag and alternates row backgrounds by position.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.data.ContactType;

import java.util.ArrayList;

public class AdapterContacts extends BaseAdapter {

    /**
     * Public and replaced by reference in setContacts, so the adapter reads the caller's list
     * directly and any change to it shows at the next redraw.
     */
    public ArrayList<Contact> contacts;
    protected Context context;
    protected LayoutInflater mInflater;
    /**
     * Fixed at construction; true shows the delete icon and hides the check box, false does the
     * opposite.
     */
    private boolean showDelete;
    /**
     * One flag for the whole list: every row shows or hides the warning icon together.
     */
    private boolean showWarning;

    AdapterContacts(Context context, boolean showDelete) {
        this.context = context;
        this.showDelete = showDelete;
        mInflater = LayoutInflater.from(context);
        this.contacts = new ArrayList<>();
        showWarning = false;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }

    public int getCount() {
        return contacts.size();
    }

    public Contact getItem(int position) {
        return contacts.get(position);
    }

    public long getItemId(int position) {
        // The row id is the position itself, so ids move when rows are inserted or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Child views are looked up only when a row is inflated; recycled rows get the same holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.conversation_row_contact, parent, false);
            holder = new ViewHolder();
            holder.layoutMain = (FrameLayout) convertView.findViewById(R.id.row_contact_main_layout);
            holder.check = (CheckedTextView) convertView.findViewById(R.id.row_contact_check);
            holder.fieldName = (TextView) convertView.findViewById(R.id.row_contact_field_name);
            holder.fieldVehicle = (TextView) convertView.findViewById(R.id.row_contact_field_vehicle);
            holder.fieldTarget = (TextView) convertView.findViewById(R.id.row_contact_field_target);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.row_contact_delete);
            holder.imgWarning = (ImageView) convertView.findViewById(R.id.row_contact_warning);

            // Set only on inflation, which is enough because showDelete never changes after the
            // constructor.
            holder.check.setVisibility(showDelete ? View.GONE : View.VISIBLE);
            holder.imgDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any binding error is printed and the row is returned with whatever fields were already
        // set.
        try {
            final Contact line = getItem(position);

            // Even positions (0, 2, …) get cell_even and odd ones get cell_odd, giving striped
            // rows.
            Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain, (position % 2 == 0) ? R.drawable.cell_even : R.drawable.cell_odd);
            holder.imgWarning.setVisibility(showWarning ? View.VISIBLE : View.GONE);
            holder.fieldName.setText(line.getDriverName());
            holder.fieldVehicle.setText(line.getVehicle());
            holder.check.setChecked(line.isChecked());
            // Resource names are built from the type id, so an id of 3 looks up "target3" and
            // "key_target3"; UNKNOWN rows get an empty label instead.
            if (line.getType() != ContactType.UNKNOWN)
                holder.fieldTarget.setText(Translations.getText(context, getTargetStringId("target" + line.getType().id), getTargetStringId("key_target" + line.getType().id)));
            else
                holder.fieldTarget.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * getIdentifier returns 0 when no string resource with that name exists in the app package.
     */
    private int getTargetStringId(String target) {
        return context.getResources().getIdentifier(target, "string", context.getPackageName());
    }

    static class ViewHolder {
        FrameLayout layoutMain;
        TextView fieldName;
        TextView fieldVehicle;
        TextView fieldTarget;
        CheckedTextView check;
        ImageView imgWarning;
        ImageView imgDelete;
    }
}
