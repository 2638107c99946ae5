/*
 * Gets an avatar image from the camera or from an image picker and writes it to a new file in the
 * app's external files folder. The owning activity must forward onCreate, onSaveInstanceState and
 * onActivityResult. The chosen source doubles as the request code, and saving it in the Bundle
 * keeps it across recreation while the other app is in front. capture() launches the intent;
 * onActivityResult writes the file, calls onStartCompress and then onCaptureDone with the path, or
 * with null on failure.
 */
package cneb.app.view.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (source 100) or picks an image (source 101) for the avatar and hands the listener
 * the path of a file under the app's external files folder. The camera's own small picture
 * ("data") is used: a file:// EXTRA_OUTPUT would be refused on Android 7 and later.
 */
public class CapturePhoto {
    public interface OnCapturePhotoListener {
        void onStartCompress();

        void onCaptureDone(String path);
    }

    private Activity mActivity;
    private OnCapturePhotoListener mListener;
    /**
     * 100 means camera and any other value means the picker; the camera is the default.
     */
    private int mSource = 100;

    public CapturePhoto(Activity activity, OnCapturePhotoListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSource = savedInstanceState.getInt("capture_source", 100);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("capture_source", mSource);
    }

    public void setCaptureSource(int source) {
        mSource = source;
    }

    public void capture() {
        Intent intent;
        if (mSource == 100) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        mActivity.startActivityForResult(intent, mSource);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled result or a missing Intent return without calling the
        // listener at all.
        if ((requestCode != 100 && requestCode != 101) || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        mListener.onStartCompress();
        // The file is named by the current time in milliseconds, as <millis>.jpg, so each capture
        // writes a new file.
        File file = new File(mActivity.getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // The camera's thumbnail Bitmap is re-encoded as JPEG at quality 90.
            if (requestCode == 100) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                // Picked content is copied byte for byte in 8 KB chunks, so it keeps its own
                // format despite the .jpg name.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                in.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onCaptureDone(null);
            return;
        }
        mListener.onCaptureDone(file.getAbsolutePath());
    }
}
