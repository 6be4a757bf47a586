/*
 * Looks up UI text in a static translation map filled elsewhere. Lookups that return a String fall
 * back to the key, or to a default string resource; the setters leave the view unchanged when the
 * key has no translation.
 */
package com.rendavan.smartphone.common.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class Translations {

    private static final String TAG = "TRANSLATIONS";
    public static HashMap<String, String> translations;

    /**
     * Logs each hit and each miss; on a miss, the key itself is returned as the visible text.
     */
    public static String getTextString(String key){
        try {
            if (translations != null && translations.containsKey(key)){
                Log.i(TAG, "getTextString-> " + key + " -> " + translations.get(key));

                return translations.get(key);

            }
        } catch (Exception e) {
        }
        Log.e(TAG, "getTextString NO Translation for "+ key);
        return key;
    }

    /**
     * Without a translation the label keeps its current text; the hint and button setters below
     * follow the same rule.
     */
    public static void setTextViewLabel(TextView textView,String key) {
        try {
            if (translations != null && translations.containsKey(key))
                textView.setText(translations.get(key));
        } catch (Exception e) {

        }
    }

    public static void setTextViewHint(TextView textView,String key) {
        try {
            if (translations != null && translations.containsKey(key))
                textView.setHint(translations.get(key));
        } catch (Exception e) {

        }
    }

    public static void setButtonLabel(Button button,String key) {
        try {
            if (translations != null && translations.containsKey(key))
                button.setText(translations.get(key));
        } catch (Exception e) {

        }
    }

    /**
     * The text of the messageKey resource, not the resource id, is the lookup key; without a
     * translation the defaultMessage resource is returned.
     */
    public static String getText(Context context, int defaultMessage, int messageKey) {
        try {
            String keyString = context.getString(messageKey);

            if (translations != null && translations.containsKey(keyString)){
                Log.i(TAG, "getText -> " + keyString + " -> " + translations.get(keyString));
                return translations.get(keyString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getText -> "+  context.getString(messageKey) + " -> " +context.getString(defaultMessage));
        return context.getString(defaultMessage);
    }

    //Translates a plural string, falling back to the default plural resource
    public static String getPluralTranslation(Context context, int amount, int defaultMessage, int messageKey) {

        // The lookup key is the messageKey plural already formatted for the amount, e.g. the form
        // for 3 with 3 filled in; without a match the defaultMessage plural is formatted the same
        // way.
        try {
            if (translations != null && translations.containsKey(
                    context.getResources().getQuantityString(messageKey, amount, amount)
            )) {
                return translations.get(context.getResources().getQuantityString(messageKey, amount, amount));
            }
        } catch (Exception e) {

        }
        return context.getResources().getQuantityString(defaultMessage, amount, amount);
    }

}
