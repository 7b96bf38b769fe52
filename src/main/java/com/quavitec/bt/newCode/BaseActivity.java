/*
 * Shared activity base with helpers for the toolbar, for launching and finishing activities, and
 * for showing toasts, snackbars and the FAB. It also handles permissions through EasyPermissions.
 * The launch helpers build an explicit Intent and add extras only when a Bundle is given.
 * Framework permission results are passed on to EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied on this PermissionHost.
 */
package com.quavitec.bt.newCode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.callbacks.PermissionHost;

import java.util.List;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * Base activity for the application
 */

public class BaseActivity extends AppCompatActivity implements PermissionHost {

    /**
     * Shows the FAB with its default image
     */
    public void showFab() {
        // -1 is the value showFabWithImage reads as keeping the current image.
        showFabWithImage(-1);
    }

    public Toolbar setupToolbar(String title) {

        // Expects a Toolbar with id toolbar in the current layout. After setSupportActionBar the
        // action bar is normally present, but the check below still guards the up arrow.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return toolbar;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Always reports RESULT_OK. A null bundle sends no data Intent, so the caller's
     * onActivityResult receives null data.
     */
    public void finishWithResult(Bundle bundle) {
        if (bundle != null) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    public void launchActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    public void launchActivityForResult(Class<?> activity, int requestCode) {
        startActivityForResult(new Intent(this, activity), requestCode);
    }

    public void launchActivityWithExtras(Class<?> activity, Bundle extras) {
        Intent intent = new Intent(this, activity);
        if (extras != null) {
            intent.putExtras(extras);
        }

        startActivity(intent);
    }

    public void launchActivityForResultWithExtras(Class<?> activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, activity);
        if (extras != null) {
            intent.putExtras(extras);
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog is offered only when a permission is permanently denied, because the
        // system prompt can no longer be shown.
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(this).build().show();
        }
    }

    public void showToast(String message) {
        // Skips empty text and the literal string null, in any case, so text made from a null
        // value never shows a toast.
        if (!TextUtils.isEmpty(message) && !message.equalsIgnoreCase("null")) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public Toolbar setupToolbarFromRes(int title) {
        return setupToolbar(getString(title));
    }

    public void showToastFromRes(int message) {
        showToast(getString(message));
    }

    public void showMessage(int msg) {

        View root = findViewById(R.id.container);

        // Snackbar needs a CoordinatorLayout with id container to anchor to. Any other root, or
        // none, falls back to a toast of the same string resource.
        if (root != null && root instanceof CoordinatorLayout) {
            Snackbar.make(root, msg, Snackbar.LENGTH_SHORT).show();
        } else {
            showToastFromRes(msg);
        }
    }

    // ----------------- Public methods

    public void showFabWithImage(int imageRes) {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.btn_action);

        if (fab != null) {
            fab.setVisibility(View.VISIBLE);

            // -1 leaves the image set by the layout or an earlier call; any other value is used as
            // a drawable resource id.
            if (imageRes != -1) {
                fab.setImageResource(imageRes);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this lets EasyPermissions route the outcome to onPermissionsGranted or
        // onPermissionsDenied.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a missing storage permission is asked for again each time the
        // activity comes to the front, with request code 1124 and the rationale string.
        super.onResume();

        // if the permissions don't exist, let the app retry
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, PermissionHost.storagePerms)) {
            // Request one more time if we need to
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1124, PermissionHost.storagePerms).setRationale(R.string.permission_rationale).build());
        }
    }



}
