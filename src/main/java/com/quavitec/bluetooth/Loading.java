package com.quavitec.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Push notifications open it with the extra "notificationMessage": every extra is
 * handed on to the player, which shows that message.
 */
public class Loading extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, com.quavitec.bt.services.MediaTrackerService.class));
        Intent intent = new Intent(this, BTMusicPlayerActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
