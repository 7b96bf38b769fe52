// Stand-in for Firebase's FirebaseInstanceIdService (no served Firebase has it): a plain service; the
// push host calls onTokenRefresh when it hands the device a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
