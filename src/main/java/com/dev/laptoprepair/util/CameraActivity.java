/*
 * Shows a Camera/Gallery chooser and ends with finish in every path. The camera branch points the
 * capture app at a temp file in the cache directory through FileProvider. The gallery branch
 * copies the picked content into its own temp cache file. Both files go to Utilities.decodeFile
 * with bounds 1024 by 1024, and a non-null bitmap goes to Utilities.getFilePath, whose returned
 * path becomes the result extra. photoFile is saved in instance state so the camera's output file
 * is still known after recreation.
 */
package com.dev.laptoprepair.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// Takes or picks a photo and returns its JPEG copy as setResult(2, extra "image" = path).
public class CameraActivity extends AppCompatActivity {
    /**
     * Request codes that tell the two returns apart in onActivityResult.
     */
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;
    /**
     * Only the camera path sets this; the gallery path makes its own file later.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the chooser is not shown again, because the earlier launch's result will
        // still arrive in onActivityResult.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("photo");
            photoFile = path == null ? null : new File(path);
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is "Camera"; any other index opens the gallery.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog finishes without setResult, so the caller receives
                        // RESULT_CANCELED.
                        finish();
                    }
                })
                .show();
    }

    private void takePhoto() {
        try {
            // The authority packageName + ".provider" must match a declared FileProvider that
            // covers the cache directory. Otherwise getUriForFile throws and the catch below
            // finishes the activity.
            photoFile = File.createTempFile("IMG_", ".jpg", getCacheDir());
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure ends the activity without a result.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only after takePhoto has created the file; the gallery path has nothing to save
        // here.
        if (photoFile != null) {
            outState.putString("photo", photoFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out, skips straight to finish with no result
        // set.
        if (resultCode == RESULT_OK) {
            try {
                // For CAMERA this is the file the capture app wrote into.
                File source = photoFile;
                if (requestCode == GALLERY) {
                    // The gallery content is copied to a local file, so decoding always works on a
                    // file path, whatever provider served the image.
                    source = File.createTempFile("IMG_", ".jpg", getCacheDir());
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    OutputStream out = new FileOutputStream(source);
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8192-byte chunks until read returns -1 at end of stream.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                }
                Bitmap bitmap = Utilities.decodeFile(source, 1024, 1024);
                // A null bitmap leaves no result set, so the caller sees a cancel.
                if (bitmap != null) {
                    // The result code is 2, not RESULT_OK (-1), so callers must check for 2 to
                    // read the "image" path.
                    setResult(2, new Intent().putExtra("image", Utilities.getFilePath(bitmap, this, source.getPath())));
                }
            } catch (Exception e) {
                // Copy or decode errors are only logged; the activity still finishes, with no
                // result.
                e.printStackTrace();
            }
        }
        // Reached on every return, so this activity never outlives one pick.
        finish();
    }
}
