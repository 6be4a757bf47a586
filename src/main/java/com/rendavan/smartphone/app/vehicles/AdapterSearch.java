/*
 * Backs an autocomplete search over vehicles. Typed text is matched case-insensitively against
 * license plates and driver names, limited to vehicle classes whose ids were checked in
 * setFiltros. The full set is cloned into itemsAll at construction. The custom Filter searches
 * that copy on every query, then clears and refills the adapter's displayed list with the matches.
 * A chosen suggestion is turned into its license plate for the text field.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Item;
import com.rendavan.smartphone.data.Vehicle;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterSearch extends ArrayAdapter<Vehicle> {
    private LayoutInflater mInflater;
    private ArrayList<Vehicle> items;
    private ArrayList<Vehicle> itemsAll;
    private ArrayList<Vehicle> suggestions;
    private ArrayList<Integer> filtros;
    private Locale locale;

    AdapterSearch(Context c, ArrayList<Vehicle> items) {
        super(c, R.layout.row_search, items);

        this.mInflater = LayoutInflater.from(c);
        // Lowercasing uses the locale named by the R.string.locale resource, so matching does not
        // follow the device's default locale.
        this.locale = new Locale(c.getString(R.string.locale));
        this.items = items;
        // This shallow snapshot is taken before any filtering. clear and add in publishResults
        // change the list passed to super, so without this copy a later query would only search
        // the previous matches.
        this.itemsAll = (ArrayList<Vehicle>) items.clone();
        this.suggestions = new ArrayList<>();
        this.filtros = new ArrayList<>();
    }

    /**
     * Keeps only the ids of checked items. A null list or one with nothing checked leaves the set
     * empty, and then no vehicle matches any query.
     */
    public void setFiltros(final ArrayList<Item> filtros) {
        this.filtros = new ArrayList<>();
        if (filtros != null) {
            for (final Item filtro : filtros) {
                if (filtro.isChecked()) {
                    this.filtros.add(filtro.getId());
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_search, parent, false);

            holder = new ViewHolder();
            holder.fieldDriver = ((TextView) convertView.findViewById(R.id.row_search_field_driver));
            holder.fieldLicensePlate = ((TextView) convertView.findViewById(R.id.row_search_field_license_plate));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final Vehicle item = this.getItem(position);

            holder.fieldDriver.setText(item.getDriverName());
            holder.fieldLicensePlate.setText(item.getLicensePlate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Vehicle) resultValue).getLicensePlate();
        }

        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            // A null query gives empty results with count 0, which publishResults skips.
            if (sequence != null) {
                suggestions = new ArrayList<>();
                for (final Vehicle vehicle : itemsAll) {
                    // For example, with filtros holding class 3 and the query "ab", a class-3
                    // vehicle with plate "12-AB-34" matches. The same plate on a class-5 vehicle
                    // does not.
                    if (filtros.contains(vehicle.getIdVehicleClass()) &&
                            (vehicle.getLicensePlate().toLowerCase(locale).contains(sequence.toString().toLowerCase(locale)) ||
                                    vehicle.getDriverName().toLowerCase(locale).contains(sequence.toString().toLowerCase(locale)))) {
                        suggestions.add(vehicle);
                    }
                }
                final FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence sequence, FilterResults filterResults) {
            try {
                final ArrayList<Vehicle> vehicles = (ArrayList<Vehicle>) filterResults.values;
                // Only a non-empty result replaces the rows. With no matches the adapter keeps the
                // rows it last showed.
                if (filterResults.count > 0) {
                    clear();
                    for (final Vehicle vehicle : vehicles) {
                        add(vehicle);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    static class ViewHolder {
        TextView fieldDriver;
        TextView fieldLicensePlate;
    }
}
