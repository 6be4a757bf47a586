// Stand-in for the Azure notification hub client (not served here): a registration of a push token with a hub.
package com.microsoft.windowsazure.messaging;

public class Registration {
    private final String registrationId;
    private final String pnsHandle;

    Registration(String registrationId, String pnsHandle) {
        this.registrationId = registrationId;
        this.pnsHandle = pnsHandle;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getPNSHandle() {
        return pnsHandle;
    }
}
