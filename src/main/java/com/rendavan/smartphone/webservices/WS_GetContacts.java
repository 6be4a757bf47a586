/*
 * Fetches the contacts list with the GETARRAY method. Each entry whose type maps to a ContactType
 * becomes a Contact, with its driver, identifier and vehicle fields copied over, and getContacts
 * returns the list.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.data.ContactType;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetContacts extends Webservice {

    private ArrayList<Contact> contacts;

    protected WS_GetContacts(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_interact_contacts);
        this.method = GETARRAY;
        this.contacts = new ArrayList<>();
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    @Override
    protected void parseJson(JSONObject json) {

        // The list is reset before the null check, so a null reply leaves it empty instead of
        // holding an older result.
        contacts = new ArrayList<>();

        if (json != null) {
            try {

                JSONArray results = json.getJSONArray("results");

                if(results != null) {

                    for (int i = 0; i < results.length(); i++) {
                        try {

                            // A failure for one entry is ignored without logging, and the loop
                            // goes on.
                            fetchContact(results.getJSONObject(i));

                        } catch (Exception e) {

                        }
                    }
                }

            } catch (Exception e) {
                this.success = false;
            }
        } else {
            this.success = false;
        }
    }

    private void fetchContact(JSONObject contact) {

        // When Gson yields null for the type text, the entry is dropped without adding a contact.
        ContactType type = new Gson().fromJson(getJString(contact, "type"), ContactType.class);

        if (type != null) {

            Contact c = new Contact();
            c.setDriverName(getJString(contact, "driverName"));
            c.setIdentifier(getJString(contact, "identifier"));
            c.setType(type);
            c.setVehicle(getJString(contact,"licensePlate"));
            c.setVehicleId(getJInt(contact,"vehicleId"));
            c.setDriverId(getJInt(contact,"driverId"));

            contacts.add(c);
        }

    }

}
