/*
 * Supplies autocomplete suggestions of vehicles whose plate or driver name contains the typed
 * text, ignoring case. performFiltering searches the full snapshot taken at construction.
 * publishResults replaces the adapter's visible list with the matches. Picking a suggestion puts
 * its plate in the text box through convertResultToString, and each row shows the driver and the
 * plate.
 */
package com.rendavan.smartphone.app.alarms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Vehicle;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Autocomplete adapter for the vehicles of the shown alarms, matched by plate or driver name.
 */
public class AdapterSearchAlarmes extends ArrayAdapter<Vehicle> {
    private LayoutInflater mInflater;
    private ArrayList<Vehicle> itemsAll;
    private Locale locale;

    AdapterSearchAlarmes(Context c, ArrayList<Vehicle> items) {
        super(c, R.layout.row_search, items);
        this.mInflater = LayoutInflater.from(c);
        // The locale used for lower-casing comes from a string resource, so matching follows the
        // app's language rather than the device's.
        this.locale = new Locale(c.getString(R.string.locale));
        // Filtering searches this snapshot, because publishResults refills the backing list.
        this.itemsAll = new ArrayList<>(items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.row_search, parent, false);
        final Vehicle item = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_search_field_driver)).setText(item.getDriverName());
        ((TextView) convertView.findViewById(R.id.row_search_field_license_plate)).setText(item.getLicensePlate());
        return convertView;
    }

    /**
     * performFiltering only reads itemsAll, while publishResults alone changes the list the
     * adapter shows.
     */
    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Vehicle) resultValue).getLicensePlate();
        }

        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            final FilterResults filterResults = new FilterResults();
            // A null query leaves the results with count 0, so publishResults clears the list and
            // shows no suggestions.
            if (sequence != null) {
                final String query = sequence.toString().toLowerCase(locale);
                final ArrayList<Vehicle> found = new ArrayList<>();
                for (final Vehicle vehicle : itemsAll) {
                    // Example: query "ab" matches plate "12-AB-34", because both are lower-cased
                    // before the contains test.
                    if (vehicle.getLicensePlate().toLowerCase(locale).contains(query) ||
                            vehicle.getDriverName().toLowerCase(locale).contains(query))
                        found.add(vehicle);
                }
                filterResults.values = found;
                filterResults.count = found.size();
            }
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence sequence, FilterResults filterResults) {
            // Clearing before adding leaves only the latest matches. clear and addAll act on the
            // list given to the constructor, never on the itemsAll snapshot.
            clear();
            if (filterResults.count > 0)
                addAll((ArrayList<Vehicle>) filterResults.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
