/*
 * Lets the user tick vehicle-type filters and returns the list. The list arrives as Item
 * parcelables in the EXTRA_INTENT bundle. Row 0 acts as a select-all switch and is kept in step
 * with the other rows on every tap. Apply returns the whole list, ticked and unticked, with
 * RESULT_OK.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Item;

import java.util.ArrayList;

public class Filters extends MainActivity {

    public static final String ARG_FILTROS = "vehicles_filters";

    private AdapterItems adapterItems;
    /**
     * The adapter shows this same list and the click handler changes it in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<Item> filtros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicles_filters);

        setToolBar();
        displayHomeAsUpEnabled();

        Intent intent = getIntent();

        if(intent!=null){
            Bundle data = intent.getBundleExtra(Intent.EXTRA_INTENT);

            if(data != null){
                filtros = data.getParcelableArrayList(ARG_FILTROS);
            }
        }

        ListView list = (ListView) findViewById(R.id.filters_lista);
        adapterItems = new AdapterItems(this);
        adapterItems.setItems(filtros);
        list.setAdapter(adapterItems);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                filtros.get(i).setChecked(!filtros.get(i).isChecked());

                // Tapping any other row checks row 0 only if every row from 1 on is checked. For
                // example, with rows [all, A, B] where A is checked and B is not, tapping B checks
                // B and then row 0.
                if(i != 0){
                    boolean all = true;
                    for(int j = 1; j < filtros.size(); j++){
                        if(!filtros.get(j).isChecked()){
                            all = false;
                            break;
                        }
                    }
                    filtros.get(0).setChecked(all);
                }else{
                    // Tapping row 0 copies its new state to every other row, checking or clearing
                    // them all.
                    for(int j = 1;  j < filtros.size(); j++){
                        filtros.get(j).setChecked(filtros.get(0).isChecked());
                    }
                }

                adapterItems.notifyDataSetChanged();
            }
        });

        updateLabels();

    }
    public void updateLabels() {

        setTextViewLabel(R.id.filters_label_type_vehicle, R.string.key_type_vehicle);

        setButtonLabel(R.id.filters_btn_apply, R.string.key_apply_filters);

    }

    public void onClickApplyFilters(View v) {
        Intent intent = new Intent();

        // The result is put directly under ARG_FILTROS as a list extra, not inside an EXTRA_INTENT
        // bundle as on input.
        intent.putParcelableArrayListExtra(ARG_FILTROS, filtros);

        setResult(RESULT_OK, intent);
        finish();
    }
}
