package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.components.dialogs.DialogDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Classe que representa o filtro de datas da aplicação
 */
public class Dates extends MainActivity implements DialogDatePicker.DateListener{

    /**
     * Keys for the two timestamps, used both in the incoming EXTRA_INTENT bundle and in the result
     * bundle.
     */
    public static final String ARG_FROM = "from";
    public static final String ARG_TO = "to";

    /**
     * Atributos de interface gráficos
     */
    protected Button btnFrom;
    protected Button btnTo;

    /**
     * Outros atributos
     */
    protected long from;
    protected long to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_dates);

            btnFrom = (Button) findViewById(R.id.dates_field_from);
            btnTo = (Button) findViewById(R.id.dates_field_to);

            // Must run after both buttons are looked up, because it calls onSetDate, which
            // compares against their ids.
            myOnCreate();
            updateLabels();

    }
    protected void updateLabels() {
        setTextViewLabel(R.id.dates_label_search, R.string.key_enter_period);
        setTextViewLabel(R.id.dates_label_to, R.string.key_to);
        setButtonLabel(R.id.dates_btn_apply, R.string.key_apply);
    }

    protected void myOnCreate() {

        setToolBar();
        displayHomeAsUpEnabled();

        // Zero means "not chosen"; every later check treats only positive values as a set date.
        from = 0;
        to = 0;

        Intent intent = getIntent();

        if(intent!=null){
            Bundle data = intent.getBundleExtra(Intent.EXTRA_INTENT);

            if(data != null){
                from = data.getLong(ARG_FROM);
                to = data.getLong(ARG_TO);
            }
        }


        // Only set dates are formatted onto the buttons; an unset end keeps the text from the
        // layout.
        if(from > 0){
            onSetDate(btnFrom.getId(), from);
        }
        if(to > 0){
            onSetDate(btnTo.getId(), to);
        }
    }

    /**
     * Método que termina o ecrã atual e volta para o
     * anterior, retornando o intervalo de datas, após
     * confirmação de intervalo de 7 dias.
     * @param v Vista atual.
     */
    public void onClickApplyFilters(View v) {
        // The limit is 604,800,000 ms (7 × 24 × 60 × 60 × 1000), which still fits in an int.
        // Because the difference is absolute, the order of from and to does not matter. Two unset
        // dates pass with a difference of 0. One unset date fails, since its distance from 0 is
        // far larger.
        if(Math.abs(from - to) <= 7*24*60*60*1000){

            Intent intent = new Intent();

            Bundle data = new Bundle();

            data.putLong(ARG_FROM, from);
            data.putLong(ARG_TO, to);

            intent.putExtra(Intent.EXTRA_INTENT, data);

            setResult(RESULT_OK, intent);

            finish();

        }else{
            alertDialog.setMessage(getText(R.string.maximum_seven_days, R.string.key_maximum_seven_days));
            alertDialog.show();
        }
    }


    /**
     * Método chamado ao clicar na data de início, é aberto o
     * calendário para escolher uma data.
     * @param v Vista atual.
     */
    public void onClickFrom(View v) {
        DialogFragment timePicker = new DialogDatePicker();

        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", v.getId());
        bundle.putLong("date", from);
        // A max bound is sent only once the end date has been chosen.
        if(to > 0){
            bundle.putLong("max", to);
        }
        timePicker.setArguments(bundle);
        timePicker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Método chamado ao clicar na data de fim, é aberto o
     * calendário para escolher uma data.
     * @param v Vista atual.
     */
    public void onClickTo(View v) {
        DialogFragment timePicker = new DialogDatePicker();

        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", v.getId());
        bundle.putLong("date", to);

        if(from > 0){
            bundle.putLong("min", from);
        }
        timePicker.setArguments(bundle);
        timePicker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Método que define a data no botão da UI, dependendo de, se é o início
     * ou fim, do botão clicado.
     * @param requestCode Tipo de botão.
     * @param date Data escolhida.
     */
    @Override
    public void onSetDate(int requestCode, long date) {

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(date);

        // requestCode is the id of the button that opened the picker, and it is also used to find
        // the button whose text is updated.
        if(requestCode == btnFrom.getId()){
            from = date;
        } else if(requestCode == btnTo.getId()){
            to = date;
        }

        ((Button) findViewById(requestCode)).setText(sdf.format(cal.getTimeInMillis()));
    }
}
