// Stand-in for the Azure notifications library (not served here): keeps the handler class that NotificationsBroadcastReceiver hands pushes to.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    private static volatile Class<? extends NotificationsHandler> handlerClass;

    public static void handleNotifications(Context context, String gcmAppId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        handlerClass = notificationsHandlerClass;
    }

    /** A new handler of the kept class, or null when none is kept. */
    static NotificationsHandler getHandler(Context context) {
        Class<? extends NotificationsHandler> type = handlerClass;
        if (type == null)
            return null;
        try {
            java.lang.reflect.Constructor<? extends NotificationsHandler> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create handler " + type.getName(), e);
        }
    }
}
