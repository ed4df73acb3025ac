package com.synetor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks an image from the gallery for an activity or a fragment and hands it to that screen's
 * ImageAttachmentListener. The screen passes its onActivityResult and onRequestPermissionsResult
 * calls on to this class.
 */
public class Imageutils {

    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_STORAGE_PERMISSION = 2;

    private Activity context;
    private Fragment currentFragment;
    private boolean isFragment;
    private ImageAttachmentListener imageAttachmentListener;
    // Passed back with the picked image, so one screen can tell several pickers apart.
    private int from = 0;

    /**
     * The listener is the fragment when isFragment is true, else the activity.
     */
    public Imageutils(Activity act, Fragment fragment, boolean isFragment) {
        this.context = act;
        this.currentFragment = fragment;
        this.isFragment = isFragment;
        if (isFragment) {
            imageAttachmentListener = (ImageAttachmentListener) fragment;
        } else {
            imageAttachmentListener = (ImageAttachmentListener) act;
        }
    }

    /**
     * Opens the gallery. Below Android 13 the storage permission is asked first; the picker then
     * opens from request_permission_result once it is granted.
     */
    public void imagepicker(int from) {
        this.from = from;
        if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (isFragment) {
                currentFragment.requestPermissions(permissions, REQUEST_STORAGE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(context, permissions, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            launchGallery();
        }
    }

    private void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (isFragment) {
            currentFragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            context.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    public void request_permission_result(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchGallery();
        }
    }

    /**
     * A picked image is decoded and handed to the listener with its file name; a cancelled pick
     * or an unreadable image is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (bitmap != null) {
            imageAttachmentListener.image_attachment(from, new File(getPath(uri)).getName(), bitmap, uri);
        }
    }

    /**
     * The file path behind a file: uri, or the one the media store records for a content: uri.
     */
    public String getPath(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Writes the bitmap as a JPEG named file_name into the folder filepath, creating the folder.
     * An existing file is kept unless file_replace is true.
     */
    public void createImage(Bitmap bitmap, String file_name, String filepath, boolean file_replace) {
        File folder = new File(filepath);
        folder.mkdirs();
        File file = new File(folder, file_name);
        if (file.exists() && !file_replace) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interface for receiving the picked image
     */
    public interface ImageAttachmentListener {
        void image_attachment(int from, String filename, Bitmap file, Uri uri);
    }
}
