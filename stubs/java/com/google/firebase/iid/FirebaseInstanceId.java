// Stand-in for Firebase instance id (not served here): a random id and token kept for the process until deleted.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private InstanceIdResult current;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (current == null) {
            final String id = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
            current = new InstanceIdResult() {
                public String getId() {
                    return id;
                }

                public String getToken() {
                    return token;
                }
            };
        }
        return Tasks.forResult(current);
    }

    /** The next getInstanceId() makes a new id and token. */
    public synchronized void deleteInstanceId() throws IOException {
        current = null;
    }
}
