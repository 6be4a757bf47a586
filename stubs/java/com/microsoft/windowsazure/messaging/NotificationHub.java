// Stand-in for the Azure notification hub client (not served here): registrations are kept in memory, the id derived from hub and token.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationHub {
    private static final Map<String, Registration> REGISTRATIONS = new ConcurrentHashMap<>();
    private final String path;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.isEmpty())
            throw new IllegalArgumentException("notificationHubPath");
        if (connectionString == null || !connectionString.contains("Endpoint="))
            throw new IllegalArgumentException("connectionString");
        path = notificationHubPath;
    }

    /**
     * The tags are dropped and nothing leaves the process: the registration is only kept in memory
     * under the hub path, replacing any earlier one, while the real client registers with the
     * service.
     */
    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty())
            throw new IllegalArgumentException("pnsHandle");
        String id = UUID.nameUUIDFromBytes((path + "/" + pnsHandle).getBytes(StandardCharsets.UTF_8)).toString();
        Registration registration = new Registration(id, pnsHandle);
        REGISTRATIONS.put(path, registration);
        return registration;
    }

    public void unregister() throws Exception {
        REGISTRATIONS.remove(path);
    }

    /** Test-facing: the hub's current registration, or null. */
    public static Registration getRegistration(String notificationHubPath) {
        return REGISTRATIONS.get(notificationHubPath);
    }
}
