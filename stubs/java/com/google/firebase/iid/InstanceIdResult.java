// Stand-in for Firebase instance id (not served here): an instance id with its messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
