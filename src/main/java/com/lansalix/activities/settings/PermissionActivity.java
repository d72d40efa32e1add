package com.lansalix.activities.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that a feature needs, named by the extra it is started with:
 * "AudioPERMISSION" (recording: microphone and storage), "ExtMEMPERMISSION" (storage),
 * "CameraPERMISSION" (photos and barcodes: camera and reading storage). When the user has
 * answered, or nothing was missing, it closes with result code 10; the caller checks the
 * permissions again on the next try.
 */
public class PermissionActivity extends Activity {

	public static final int PERMISSION_REQUEST = 10;
	public static final int RESULT_PERMISSION = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> wanted = new ArrayList<String>();
		if (getIntent().hasExtra("AudioPERMISSION")) {
			wanted.add(Manifest.permission.RECORD_AUDIO);
			wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (getIntent().hasExtra("ExtMEMPERMISSION")) {
			wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (getIntent().hasExtra("CameraPERMISSION")) {
			wanted.add(Manifest.permission.CAMERA);
			wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : wanted) {
			if (!missing.contains(permission) && ContextCompat.checkSelfPermission(this,
					permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			setResult(RESULT_PERMISSION);
			finish();
			return;
		}
		ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST) {
			setResult(RESULT_PERMISSION);
			finish();
		}
	}
}
