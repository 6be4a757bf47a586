/*
 * Translates alarm keys through a static map that is filled elsewhere, falling back to the key
 * itself, and turns that map into a list of alarm types sorted by their translated text.
 */
package com.rendavan.smartphone.common.utils;

import com.rendavan.smartphone.data.AlarmType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AlarmTranslations {

    public static HashMap<String, String> alarmTranslations;


    public static String getValue(String key) {
        try {
            // When the map is null or lacks the key, the key itself is returned as the display
            // text.
            if (alarmTranslations != null && alarmTranslations.keySet().contains(key)) {
                return alarmTranslations.get(key);
            }
        } catch (Exception e) {

        }
        return key;
    }

    public static ArrayList<AlarmType> getAlarmTypes() {
        ArrayList<AlarmType> alarmTypes = new ArrayList<>();
        if (alarmTranslations != null) {
            for (Map.Entry<String, String> pair : alarmTranslations.entrySet()) {
                alarmTypes.add(new AlarmType(pair.getKey(), pair.getValue(), true));
            }
            // Sorts by translated value with String.compareTo, so the order is case-sensitive and
            // uppercase sorts first: "Zone" comes before "alarm".
            Collections.sort(alarmTypes, new Comparator<AlarmType>() {
                public int compare(AlarmType a1, AlarmType a2) {
                    return a1.getValue().compareTo(a2.getValue());
                }
            });
        }
        return alarmTypes;
    }

}
