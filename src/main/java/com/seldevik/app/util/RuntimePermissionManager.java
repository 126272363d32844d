/*
 * Checks the four dangerous permissions when constructed and requests, in one call, only those not
 * yet granted. The result reaches the activity's onRequestPermissionsResult with request code 222.
 * When all four are granted, nothing is shown.
 */
package com.seldevik.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 6.0 以上动态申请应用用到的危险权限，请求码 222
 */
public class RuntimePermissionManager {
	private static final int REQUEST_CODE = 222;
	private static final String[] PERMISSIONS = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO
	};

	public RuntimePermissionManager(Activity activity) {
		List<String> denied = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			// Builds the list of permissions still to request.
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		// No request is made when the list is empty.
		if (!denied.isEmpty()) {
			ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
		}
	}
}
