/*
 * Lets the user pick message recipients. It starts from the list passed under
 * SendMessage.ARG_CONTACTS, loads all contacts with WS_GetContacts, and checks those that match a
 * current recipient. A row tap toggles a contact, while choosing a search suggestion only checks
 * it and scrolls to it. The checked flag lives on the Contact objects, which the search list
 * shares, and onClickOk collects the checked ones from the list adapter.
 */
package com.rendavan.smartphone.app.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.webservices.WS_GetContacts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contact picker: every contact, the current recipients checked. A tap or a search suggestion
 * checks a contact; OK returns the checked ones under SendMessage.ARG_CONTACTS. With none checked,
 * every row shows a warning and nothing is returned.
 */
public class SelectContacts extends MainActivity {

    private ArrayList<Contact> current;
    private AdapterContacts adapter;
    private ListView list;
    private AutoCompleteTextView searchBox;
    private WS_GetContacts ws_getContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contacts);
        setToolBar();
        displayHomeAsUpEnabled();

        Bundle bundle = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
        // A missing bundle or list gives an empty current list, so no contact starts out checked.
        current = bundle != null ? bundle.<Contact>getParcelableArrayList(SendMessage.ARG_CONTACTS) : null;
        if (current == null)
            current = new ArrayList<>();

        list = (ListView) findViewById(R.id.select_contacts_list);
        adapter = new AdapterContacts(this, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = adapter.getItem(position);
                // A tap flips the check and hides any warning left by an empty OK.
                contact.setChecked(!contact.isChecked());
                adapter.setShowWarning(false);
                adapter.notifyDataSetChanged();
            }
        });

        searchBox = (AutoCompleteTextView) findViewById(R.id.select_contacts_search);

        ws_getContacts = new WS_GetContacts(this) {
            @Override
            public void onSuccess() {
                ArrayList<Contact> contacts = getContacts();
                for (Contact contact : contacts)
                    contact.setChecked(isCurrent(contact));
                adapter.setContacts(contacts);
                adapter.notifyDataSetChanged();
                // The search adapter gets its own list, because its filtering empties and refills it.
                final AdapterSearchContacts adapterSearch = new AdapterSearchContacts(SelectContacts.this, new ArrayList<>(contacts));
                searchBox.setAdapter(adapterSearch);
                searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Contact contact = adapterSearch.getItem(position);
                        // A suggestion only ever checks, never unchecks, and the search box is
                        // then cleared.
                        contact.setChecked(true);
                        adapter.setShowWarning(false);
                        adapter.notifyDataSetChanged();
                        searchBox.setText("");
                        // indexOf compares with equals against the list adapter's contacts, so the
                        // list can scroll to the Contact object just picked.
                        list.setSelection(adapter.contacts.indexOf(contact));
                    }
                });
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
                showAlertDialog(code, errors);
            }
        };
        ws_getContacts.execute();

        updateLabels();
    }

    /** A contact is a current recipient when vehicle, type and identifier are the same. */
    private boolean isCurrent(Contact contact) {
        for (Contact c : current)
            if (c.getVehicleId() == contact.getVehicleId() && c.getType() == contact.getType() && c.getIdentifier().equals(contact.getIdentifier()))
                return true;
        return false;
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.field_header, R.string.key_select_contacts);
        setTextViewHint(R.id.select_contacts_search, R.string.key_search);
        setTextViewLabel(R.id.select_contacts_btn_ok, R.string.key_ok);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ws_getContacts != null)
            ws_getContacts.cancelRequest(this);
    }

    public void onClickOk(View view) {
        ArrayList<Contact> checked = new ArrayList<>();
        for (Contact contact : adapter.contacts)
            if (contact.isChecked())
                checked.add(contact);
        // An empty choice never closes the screen; it turns on the warning on every row, and the
        // user stays.
        if (checked.isEmpty()) {
            adapter.setShowWarning(true);
            adapter.notifyDataSetChanged();
            return;
        }
        // Only checked contacts are returned, in the list's order.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(SendMessage.ARG_CONTACTS, checked));
        finish();
    }
}
