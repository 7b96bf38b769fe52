package com.quavitec.bt.newCode.callbacks;

/**
 * Any permission host should implement this. For example, an activity.
 */

public interface PermissionHost extends ActivityProvider, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    /**
     * Each array holds one permission name. storagePerms is what BaseActivity requests on every
     * resume.
     */
    String[] externalStoragePerms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    String[] accountsPerms = {"android.permission.GET_ACCOUNTS"};
    String[] storagePerms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
}
