/*
 * Abstract expandable-list adapter that shows vehicle classes as groups and each class's vehicles
 * as children. It keeps its own copy of the class list, and every count, group and child lookup
 * reads from that copy by position. Group rows are inflated here with a view holder. Subclasses
 * draw the child rows, using the shared inflater, the time formatter set to the stored time zone,
 * and getIcon.
 */
package com.rendavan.smartphone.common.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public abstract class MainAdapterVehicles extends BaseExpandableListAdapter {

    protected Context context;
    protected LayoutInflater mInflater;
    protected SharedPreferences sharedPreferences;
    private ArrayList<VehicleClass> vehicleClasses;
    protected SimpleDateFormat sdf;

    protected MainAdapterVehicles(Context context) {
        this.context = context;
        this.vehicleClasses = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        // Hour formatter for subclasses; its pattern comes from R.string.format_hour and its zone
        // from the stored "timezone" preference, with "Europe/Lisbon" as the default.
        sdf = new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());
        sharedPreferences = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));
    }

    public void setVehicleClasses(ArrayList<VehicleClass> vehicleClasses) {
        // Copies into a fresh list so later changes to the caller's list do not affect the
        // adapter. No change notification is sent here.
        this.vehicleClasses = new ArrayList<>();
        this.vehicleClasses.addAll(vehicleClasses);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return vehicleClasses.get(groupPosition).getVehicles().size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Vehicle getChild(int groupPosition, int childPosition) {
        return vehicleClasses.get(groupPosition).getVehicles().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0, which goes with hasStableIds returning false.
        return 0;
    }

    @Override
    public int getGroupCount() {
        return vehicleClasses.size();
    }

    @Override
    public VehicleClass getGroup(int groupPosition) {
        return vehicleClasses.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroup holder = null;
        try {
            // A new row is inflated and tagged with its holder only when there is no recycled
            // view; recycled rows reuse the stored holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vehicles_row_group, parent, false);
                holder = new ViewHolderGroup();
                holder.name =  convertView.findViewById(R.id.row_vehicle_group_field_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderGroup) convertView.getTag();
            }
            // Out-of-range positions leave the row's old text in place, and any exception is
            // logged while the row is still returned.
            if (groupPosition < getGroupCount() && holder != null) {
                holder.name.setText(getGroup(groupPosition).getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolderGroup {
        TextView name;
    }

    // Metodo com devolve o id do icon por tipo de veiculo
    protected int getIcon(int tipoVeiculo) {
        // Maps a type number to a drawable name: 5 becomes "ic_vehicle_type_5", and -1 becomes
        // "ic_vehicle_type__1" because '-' is not allowed in resource names.
        String vehicleType = "ic_vehicle_type_" + tipoVeiculo;
        vehicleType = vehicleType.replace("-", "_");
        int icon_id = context.getResources().getIdentifier(vehicleType, "drawable", context.getPackageName());
        // getIdentifier returns 0 when there is no drawable with that name, so the generic vehicle
        // icon is used instead.
        if (icon_id == 0)
            icon_id = R.drawable.ic_vehicle_type;

        return icon_id;
    }
}
