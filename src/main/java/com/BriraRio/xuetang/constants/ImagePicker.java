/*
 * Starts camera capture or gallery pick activities from an Activity or Fragment and turns their
 * results into file paths. A capture writes to a timestamped file in the capture directory. Its
 * path is kept in a static field from createCaptureIntent until handleCaptureResult, so only one
 * capture can be pending at a time. A pick result is resolved to a path by querying the media
 * store in getPathFromUri.
 */
package com.BriraRio.xuetang.constants;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ImagePicker {

    /**
     * Path the pending capture writes to; null when no capture is pending or the last one was
     * cancelled.
     */
    private static String capturedImagePath = null;

    private static String createFileName() {
        // Name is the file prefix, a 14-digit timestamp taken from the current time and the jpg
        // extension.
        String filename = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        return AppConstants.filePrefix + filename + AppConstants.fileExtension;
    }

    private static Intent createCaptureIntent() {
        // Cleared first, so a failed directory creation leaves no stale path from an earlier
        // capture.
        capturedImagePath = null;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(AppConstants.captureDir, createFileName());
        // The camera only gets an output URI once the parent directory exists or was created;
        // otherwise null is returned and startCapture reports false.
        if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
            capturedImagePath = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            return intent;
        }

        return null;
    }

    public static boolean startCapture(Activity activity) {
        if(activity != null) {
            Intent intent = createCaptureIntent();
            if (intent != null) {
                // Request code for captures; the caller must route this result to
                // handleCaptureResult.
                activity.startActivityForResult(intent, 8194);
                return true;
            }
        }

        return false;
    }

    public static boolean startCapture(Fragment fragment) {
        if(fragment != null) {
            Intent intent = createCaptureIntent();
            if (intent != null) {
                fragment.startActivityForResult(intent, 8194);
                return true;
            }
        }

        return false;
    }

    public static boolean startPick(Activity activity) {
        if(activity == null) return false;

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code for gallery picks, distinct from the capture code so the two results can be
        // told apart.
        activity.startActivityForResult(intent, 8193);
        return true;
    }

    public static boolean startPick(Fragment fragment) {
        if(fragment == null) return false;

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, 8193);
        return true;
    }

    /**
     * Reads the media DATA column for the picked content URI; returns null when the result Intent
     * or its URI is missing.
     */
    public static String getPathFromUri(Activity activity, Intent data) {
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            String proj[] = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri,
                    proj, null, null, null);
            cursor.moveToFirst();
            String imagePath = cursor.getString(cursor
                    .getColumnIndex(proj[0]));
            cursor.close();
            return imagePath;
        }
        return null;
    }

    /**
     * On success, makes the image visible to the media store: API 19 and later scans the capture
     * directory, older versions broadcast a scan of the single file. Any other result code clears
     * the pending path, so a cancelled capture returns null.
     */
    public static String handleCaptureResult(Activity activity, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= 19){
                MediaScannerConnection.scanFile(activity, new String[]{AppConstants.captureDir},
                        null, null);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(capturedImagePath))));
            }
        } else {
            capturedImagePath = null;
        }
        return capturedImagePath;
    }

    /**
     * Saves the Bitmap found under "data" in the result extras as a quality-100 JPEG under a new
     * name, requests a media scan, then recycles the Bitmap.
     */
    @Deprecated
    public static String saveBitmapFromIntent(Activity activity, Intent data) {
        if (data == null) {
            return null;
        }

        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        File file = new File(AppConstants.captureDir, createFileName());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file.getAbsolutePath();
    }
}
