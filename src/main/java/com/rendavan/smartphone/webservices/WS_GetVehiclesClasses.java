/*
 * Builds the list of vehicle classes. It adds a synthetic "all vehicles" entry with id -1, then
 * one entry per result whose name is resolved through Translations from resource ids derived from
 * the class's translationKey. The full list is then sorted by name with a Collator for the app
 * locale. parseJson rebuilds the list on every response.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.data.VehicleClass;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetVehiclesClasses extends Webservice {

    private ArrayList<VehicleClass> vehicleClasses;

    protected WS_GetVehiclesClasses(Context context) {
        super(context);

        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_all_vehicles_classes);
        this.method = GETARRAY;

        vehicleClasses = new ArrayList<>();
    }

    protected ArrayList<VehicleClass> getVehicleClasses() {
        return vehicleClasses;
    }

    @Override
    protected void parseJson(JSONObject obj) {

        // Reset first, so a null or failed response leaves an empty list without even the "all
        // vehicles" entry.
        vehicleClasses = new ArrayList<>();

        if (obj != null) {

            try {
                JSONArray j = obj.getJSONArray("results");
                if (j != null) {
                    // All vehicles
                    VehicleClass vc = new VehicleClass();
                    // Id -1 marks the catch-all entry. It is sorted together with the real
                    // classes, so it is not necessarily first.
                    vc.setId(-1);
                    vc.setName(Translations.getText(context, R.string.type_vehicles, R.string.key_type_vehicles));
                    vehicleClasses.add(vc);
                    for (int i = 0; i < j.length(); i++) {
                        try {
                            // A result that fails to convert is logged and left out.
                            VehicleClass v = fetchVehicleClass(j.getJSONObject(i));
                            vehicleClasses.add(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A Collator orders names by the language's rules, for example placing
                    // accented letters next to their base letters, instead of by raw character
                    // codes as String.compareTo would.
                    final Collator collator = Collator.getInstance(new Locale(context.getString(R.string.locale)));
                    Collections.sort(vehicleClasses, new Comparator<VehicleClass>() {
                        @Override
                        public int compare(VehicleClass a, VehicleClass b) {
                            return collator.compare(a.getName(), b.getName());
                        }
                    });
                }

            } catch (Exception e) {
                // Error
                success = false;
            }
        } else {
            // Error
            success = false;
        }
    }

    private VehicleClass fetchVehicleClass(JSONObject obj) {
        VehicleClass vc = new VehicleClass();

        vc.setId(getJInt(obj, "id"));
        vc.setName(getClassName(getJString(obj, "translationKey")));

        return vc;
    }

    private String getClassName(String key) {
        // The key is lowercased with Locale.ROOT and used to find two string resources, the key
        // itself and "key_" plus the key, so "TRUCK" becomes truck and key_truck. getIdentifier
        // yields 0 for a missing resource.
        return Translations.getText(context, context.getResources().getIdentifier(key.toLowerCase(Locale.ROOT), "string", context.getPackageName()), context.getResources().getIdentifier("key_" + key.toLowerCase(Locale.ROOT), "string", context.getPackageName()));
    }
}
