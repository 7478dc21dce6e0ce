package com.callezo.library.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

public class SimpleDialog {

    /** Request code of a photo taken with the camera; the bitmap comes back in extra "data". */
    public static final int REQUEST_CAMERA = 2278;
    /** Request code of an image picked from the album; the result's data is its content Uri. */
    public static final int REQUEST_ALBUM = 9162;

    /**
     * A dialog offering to take a photo or to pick one from the album; the activity receives the
     * image in onActivityResult.
     */
    public static Dialog pickImageDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item's index: 0 is the first item, and any other index
                        // opens the album.
                        if (which == 0) {
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
