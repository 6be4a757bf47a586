/*
 * Base activity that builds three shared dialogs, opens the private "rendavan" preferences and
 * finishes itself on a LOGOUT broadcast. onCreate sets up the dialogs, stores this instance in the
 * static mainActivity and registers the LOGOUT receiver. Each received broadcast is routed to
 * doSomethingOnSendBrodcast with the action it was registered for, so subclasses extend that
 * method and keep the LOGOUT case by calling super. It also offers screen and bar measurements,
 * label translation through Translations, and a lazily found loading overlay that blocks touches
 * until hideLoading runs.
 */
package com.rendavan.smartphone.common.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;

import java.util.HashMap;

/**
 * Base for the app's activities. It builds the shared dialogs, opens the "rendavan" preferences and
 * finishes itself when a LOGOUT broadcast arrives. Subclasses add behaviour through the protected
 * hooks.
 */
public class MainActivity extends AppCompatActivity {

    protected static final String RECEIVER_MESSAGE_SENT = "com.rendavan.smartphone.RECEIVER_MESSAGE_SENT";
    /**
     * Static handle to the most recently created instance, set at the end of onCreate.
     */
    public static MainActivity mainActivity;
    protected BroadcastReceiver broadcastReceiver;
    protected SharedPreferences sharedPreferences;
    public AlertDialog alertDialog;
    public AlertDialog pushDialog;
    public AlertDialog connectionDialog;
    protected Intent intent;
    protected FrameLayout layoutLoading;
    /**
     * Filled only by getScreenDimensions; both stay 0 until it has run.
     */
    public static int width;
    public static int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is set up only when the current layout contains R.id.toolbar.
        if (findViewById(R.id.toolbar) != null)
            setToolBar();

        // General dialog whose message is filled in by showAlertDialog each time it is shown.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok, R.string.key_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleCancelAlertDialog();
            }
        });

        connectionDialog = new AlertDialog.Builder(this).create();
        // Title, message and button labels go through getText so they use translations when
        // available.
        connectionDialog.setTitle(getText(R.string.ooopsss, R.string.key_ooopsss));
        connectionDialog.setMessage(getText(R.string.error_connection, R.string.key_error_connection));
        connectionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.definicoes, R.string.key_definicoes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opening system settings is wrapped in try so a failure is only logged, and the
                // dialog is dismissed either way.
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectionDialog.dismiss();
            }
        });
        connectionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel, R.string.key_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleCancelConnectionDialog();
            }
        });

        // Private preference store shared by these screens; getToken reads the "token" key from
        // it.
        sharedPreferences = getSharedPreferences("rendavan", Context.MODE_PRIVATE);

        pushDialog = new AlertDialog.Builder(this).create();
        pushDialog.setTitle(R.string.app_name);
        // This OK label comes straight from getString rather than through Translations, and its
        // click does nothing beyond closing the dialog.
        pushDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        mainActivity = this;

        // The receiver is registered here and unregistered in onDestroy, so the activity finishes
        // on logout even when it is not in front.
        registerReceiver("com.rendavan.smartphone.LOGOUT");
    }

    protected void setToolBar() {
        if (findViewById(R.id.toolbar) != null) {
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setLogo(R.drawable.actionbar_logo);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the exception is
        // swallowed and teardown continues.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }

        // Clears background callbacks and detaches child views from main_layout downward so the
        // drawables no longer hold this activity.
        unbindDrawables(findViewById(R.id.main_layout));
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home or up button goes to goBack, which subclasses can override; other
        // items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    protected void goBack() {
        finish();
    }

    protected void displayHomeAsUpEnabled() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected String getToken() {
        // Returns an empty string when no token has been stored.
        return sharedPreferences.getString("token", "");
    }

    protected void getScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display, then copies the values into the static fields
        // shared by all instances.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    protected int getStatusBarHeight() {
        int result = 0;
        // The identifier is 0 when the platform has no status_bar_height dimension, and the method
        // then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Converts the theme's actionBarSize value to pixels for the current display; it stays 0
        // if the theme does not define it.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    protected void registerReceiver(final String action) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);

        // Each call makes a new receiver and overwrites the field. The captured action, not
        // intent.getAction(), is what gets passed on.
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                doSomethingOnSendBrodcast(action, intent);
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Hook for received broadcasts; this base version only handles LOGOUT, logging it and
     * finishing the activity.
     */
    protected void doSomethingOnSendBrodcast (String action, Intent intent){
        // Do Something on Broadcast received
        if(action.equals("com.rendavan.smartphone.LOGOUT")){
            Log.i("WOW", "On Broadcast LOGOUT");
            finish();
        }
    }

    protected void unbindDrawables(View view) {
        if(view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // AdapterView is skipped because its removeAllViews throws
            // UnsupportedOperationException. Other groups are cleared depth first, children before
            // the parent's removeAllViews.
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    protected void setButtonLabel(int id, int keyId) {
        Button button = ((Button) findViewById(id));
        String label = getString(keyId);

        Translations.setButtonLabel(button, label);
    }

    protected void setTextViewLabel(int id, int keyId) {
        TextView textView = ((TextView) findViewById(id));
        String label = getString(keyId);

        Translations.setTextViewLabel(textView, label);
    }

    protected void setTextViewHint(int id, int keyId) {
        TextView textView = ((TextView) findViewById(id));
        String hint = getString(keyId);

        Translations.setTextViewHint(textView, hint);
    }

    protected void setMenuItemLabel(MenuItem item, int keyId) {
        String actualLabel = getString(keyId);
        // The title is changed only when Translations returns text different from the resource
        // string, so untranslated items keep their menu title.
        String label = Translations.getTextString(actualLabel);

        if(!label.equals(actualLabel))
            item.setTitle(label);
    }

    protected String getText(int stringLabel, int keyLabel) {
        return Translations.getText(this, stringLabel, keyLabel);
    }

    protected String getPluralTranslations(int quantityLabel, int stringLabel, int quantityString) {
        return Translations.getPluralTranslation(this, quantityLabel, stringLabel, quantityString);
    }

    public void ToastNotify(final String notificationMessage) {
        // Posted to the UI thread so this can be called from any thread; despite the name it shows
        // pushDialog, not a Toast.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A dialog that is already showing is dismissed first, then shown again with
                    // the new message, so only the latest notification is visible.
                    if(pushDialog != null) {
                        if (pushDialog.isShowing())
                            pushDialog.dismiss();

                        pushDialog.setMessage(notificationMessage);
                        pushDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    protected void showAlertDialog(int receiver, HashMap<String, String> data) {
        // Both arguments are ignored; every call shows the same generic web service error text.
        showAlertDialog(getText(R.string.erro_webservices, R.string.key_erro_webservices));
    }

    protected void showAlertDialog(String message){
        alertDialog.setMessage(message);

        alertDialog.show();
    }

    protected void showToastError() {
        Toast.makeText(this, getText(R.string.erro_webservices, R.string.key_erro_webservices), Toast.LENGTH_SHORT).show();
    }

    private void setLayoutLoading() {
        layoutLoading = (FrameLayout) findViewById(R.id.layout_loading);
        if(layoutLoading != null) {
            // Returning true consumes every touch, so views under the overlay get no input while
            // it is visible.
            layoutLoading.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consume all touch events
                    return true;
                }
            });

            layoutLoading.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoading() {
        // The first call finds the overlay and shows it; later calls only toggle visibility.
        if(layoutLoading != null)
            layoutLoading.setVisibility(View.VISIBLE);
        else
            setLayoutLoading();
    }

    protected void hideLoading() {
        // Does nothing if showLoading has never found the overlay.
        if(layoutLoading != null)
            layoutLoading.setVisibility(View.GONE);
    }

    protected void setLoadingInfo() {
        TextView info = (TextView) findViewById(R.id.loading_field_info);
        // Looks up loading_field_info in the current layout and sets the translated loading text
        // on it.
        info.setText(Translations.getText(this, R.string.loading, R.string.key_loading));
    }

    private void handleCancelAlertDialog() {
    }

    private void handleCancelConnectionDialog() {
    }

    protected void updateLabels() {
        // Implemented by child activities
    }
}
