package com.quavitec.bt.newCode.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class BTInstanceIdService extends FirebaseInstanceIdService {
    private final String tag = BTInstanceIdService.class.getSimpleName();
    /**
     * Runs when the instance id service reports a refresh. The result of getToken() is only logged here;
     * it is not stored or sent anywhere.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(tag, "Refreshed token **************** " + refreshedToken);
    }
}
