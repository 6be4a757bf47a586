// Stand-in for the Azure notifications library (not served here): the receiver for "com.google.android.c2dm.intent.RECEIVE"; hands the extras to a new handler of the kept class.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty())
            return;
        NotificationsHandler handler = NotificationsManager.getHandler(context);
        if (handler != null)
            handler.onReceive(context, extras);
    }
}
