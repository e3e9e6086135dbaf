package com.evledex.account.guild;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets the picture for a new avatar: the "PickWay" extra "PICK" takes one from the gallery,
 * "TAKE" from the camera. The picture is cut to its centred square, scaled to AVATAR_SIZE and
 * saved as a JPEG; its path goes back in the "CropperPhotoPath" extra with RESULT_OK.
 */
public class AvatarPickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_TAKE = 2;
    private static final int AVATAR_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the gallery or camera is open: its result comes to this instance.
            return;
        }
        if ("TAKE".equals(getIntent().getStringExtra("PickWay"))) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = null;
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_TAKE) {
                // Without an output file the camera returns its picture in the "data" extra.
                picture = data.getParcelableExtra("data");
            } else if (data.getData() != null) {
                picture = decode(data.getData());
            }
        }
        String path = picture == null ? null : saveCropped(picture);
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("CropperPhotoPath", path);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the path of the saved avatar, or null when it could not be written.
     */
    private String saveCropped(Bitmap picture) {
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        File file = new File(getCacheDir(), "avatar_crop.jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!avatar.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
