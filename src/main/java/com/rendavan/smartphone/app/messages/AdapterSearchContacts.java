/*
 * Suggestion adapter that filters contacts whose driver name or vehicle contains the typed text,
 * ignoring case. Filtering runs on a worker thread against a copy of the contacts given at
 * construction, and publishResults on the main thread replaces the adapter's shown items with the
 * matches. Each row shows name and vehicle, and a chosen suggestion is turned into text as name, a
 * space and vehicle.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Contact;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterSearchContacts extends ArrayAdapter<Contact> {

    /**
     * A shallow copy is needed because clear() and add() in publishResults change the list passed
     * to the super constructor; without the copy, filtering would search only the last matches.
     */
    private ArrayList<Contact> itemsAll;
    private ArrayList<Contact> suggestions;

    private LayoutInflater mInflater;
    private Locale locale;

    AdapterSearchContacts(Context context, ArrayList<Contact> items) {
        super(context, R.layout.row_search, items);
        mInflater = LayoutInflater.from(context);
        // Lowercasing uses the locale named in the app's resources, so case folding follows the
        // app language rather than the device default.
        this.locale = new Locale(context.getString(R.string.locale));
        this.itemsAll = (ArrayList<Contact>) items.clone();
        this.suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_search_contact, parent, false);
            holder = new ViewHolder();
            holder.fieldName = (TextView) convertView.findViewById(R.id.row_search_contact_field_name);
            holder.fieldVehicle = (TextView) convertView.findViewById(R.id.row_search_contact_field_vehicle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            Contact contact = getItem(position);
            if (contact != null) {
                holder.fieldName.setText(contact.getDriverName());
                holder.fieldVehicle.setText(contact.getVehicle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Contact getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            Contact line = (Contact) resultValue;
            return line.getDriverName() + " " + line.getVehicle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with count 0, which publishResults ignores,
            // so the shown list is left unchanged.
            if (constraint != null) {
                suggestions = new ArrayList<>();
                for (Contact contact : itemsAll) {
                    // Plain substring match after lowercasing both sides: "ab" matches a driver
                    // "Abel" or a vehicle "12-AB".
                    if (contact.getDriverName().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale))
                            || contact.getVehicle().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale)))
                        suggestions.add(contact);
                }
                FilterResults filterResults = new FilterResults();
                // Each call fills and returns a new suggestions list, so the one that the main
                // thread may still be publishing is left as it is.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                ArrayList<Contact> filteredList = (ArrayList<Contact>) results.values;
                // Only non-empty results replace the shown items; a search with zero matches
                // leaves the previous rows in place.
                if (results.count > 0) {
                    // clear and add each change the backing list; the single notify afterwards
                    // redraws the whole list.
                    clear();
                    for (Contact c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static class ViewHolder {
        TextView fieldName;
        TextView fieldVehicle;
    }
}
