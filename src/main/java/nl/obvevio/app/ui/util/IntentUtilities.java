/*
 * Builds intents for cropping an image into a file and for choosing an image from the gallery or
 * camera, and names new media files under the public Pictures directory. Both cropImage methods
 * delegate to getCropImageIntent and start the returned intent for a result only when one comes
 * back.
 */
package nl.obvevio.app.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dmitriy.tarasov.android.intents.IntentUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.obvevio.app.R;

public class IntentUtilities {

    public static void cropImage(Fragment fragment, File input, File output, int reqCode) {
        Intent intent = getCropImageIntent(fragment.getActivity(), input, output);
        // Nothing is started when no crop activity exists; the user has already seen a toast.
        if (intent != null) {
            fragment.startActivityForResult(intent, reqCode);
        }
    }

    public static void cropImage(Activity activity, File input, File output, int reqCode) {
        Intent intent = getCropImageIntent(activity, input, output);
        if (intent != null) {
            activity.startActivityForResult(intent, reqCode);
        }
    }

    /**
     * Returns null, after showing a toast, when no crop handler is available on the device.
     */
    public static Intent getCropImageIntent(Activity activity, File input, File output) {
        Intent intent = null;
        if (!IntentUtils.isCropAvailable(activity)) {
            Toast.makeText(activity, R.string.error_no_crop_available, Toast.LENGTH_LONG).show();
        } else {
            intent = IntentUtils.cropImage(activity,
                    input,
                    720, 720, 1, 1, true);
            // Asks for the cropped result to be written to output instead of being returned as
            // data in the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        }
        return intent;
    }

    /**
     * The chooser lists gallery pickers, with a camera capture that saves to the given file placed
     * among the initial choices.
     */
    public static Intent pickGalleryOrCamera(Context context, File file) {
        Intent pickIntent = pickImage();
        Intent takePhotoIntent = IntentUtils.photoCapture(file.getPath());
        Intent chooserIntent = Intent.createChooser(pickIntent, context.getString(R.string.label_choose_activity));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        return chooserIntent;
    }

    public static Intent pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Returns null when the folder cannot be created or when type is neither 1 (JPEG image) nor 2
     * (MP4 video).
     */
    public static File getOutputMediaFile(int type, String folderName) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaFile = null;

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(folderName, "failed to create directory");
                return mediaFile;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names carry the time only to the second, as IMG_yyyyMMdd_HHmmss.jpg, so two calls of the
        // same type within one second return the same path.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }
}
