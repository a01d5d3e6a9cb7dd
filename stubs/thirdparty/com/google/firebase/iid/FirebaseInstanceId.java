// Plain stand-in for the push service (Firebase instance id), which cannot be reached here:
// the token is a UUID made once and kept on the device.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token(), token()));
    }

    private static synchronized String token() {
        if (token != null) return token;
        SharedPreferences prefs = prefs();
        token = prefs == null ? null : prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (prefs != null) prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    // The running application, if one can be reached; otherwise the token lives for this process only.
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences("push_instance_id", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
