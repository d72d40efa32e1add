/*
 * Shows a dialog that lets the user take a photo or pick one from the gallery, then passes the
 * image on to ClipImageActivity for cropping. Three request codes route the results through
 * onActivityResult: 9162 for gallery, 9527 for camera, and 6709 for the crop. The camera result
 * does not reuse the Uri it was launched with. It asks CameraUriProvider again for the output Uri.
 * The crop result is handed back to this activity's caller, and the dialog closes.
 */
package com.lansalix.support.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import com.lansalix.R;
import com.lansalix.support.util.FileUtils;

public class CropDialogActivity extends Activity implements View.OnClickListener {
    private boolean hasSavedState = false;
    private Handler handler = new Handler();
    private int pendingCode = 0;
    private int pendingFlag = 0;
    private int pendingState = 0;
    private int pendingResult = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crop);
        if (savedInstanceState != null) {
            hasSavedState = true;
        }
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                // A null Uri makes the camera button do nothing.
                Uri uri = CameraUriProvider.getOutputUri(this);
                if (uri != null) {
                    captureImage(uri);
                }
                break;
            case R.id.album:
                pickImageFromAlbum();
                break;
            default:
                break;
        }
    }

    public void pickImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null).setType("image/*");
        try {
            startActivityForResult(intent, 9162);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void captureImage(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write into the given Uri. The image is then read back from
        // that location rather than from the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, 9527);
        } catch (ActivityNotFoundException e) {
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9162 && resultCode == RESULT_OK) {
            if (data.getData() != null) {
                cropImage(data.getData());
                return;
            }
        }
        // 拍照数据返回
        if (requestCode == 9527 && resultCode == RESULT_OK) {
            Uri targetUri = CameraUriProvider.getOutputUri(this);
            if (targetUri != null) {
                cropImage(targetUri);
            }
        } else if (requestCode == 6709) {
            setResult(resultCode, data);
            finish();
        }
    }

    private void cropImage(Uri uri) {
        // The Uri becomes a file path before cropping. The crop's result comes back under request
        // code 6709.
        ClipImageActivity.start(this, FileUtils.getPath(uri), 6709);
    }
}
