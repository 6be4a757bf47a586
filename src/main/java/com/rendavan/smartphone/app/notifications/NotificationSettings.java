/*
 * Static settings read by MyRegistrationIntentService: the hub name, its listen connection string
 * and the sender id.
 */
package com.rendavan.smartphone.app.notifications;

public class NotificationSettings {
    public static String HubName = "YOUR_HUB_NAME";
    public static String HubListenConnectionString = "Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
    static String SenderId = "YOUR_SENDER_ID";
}
