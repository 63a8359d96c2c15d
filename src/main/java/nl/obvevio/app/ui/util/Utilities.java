/*
 * Static helpers for media and dialogs: resolving a content URI to a file path, copying a decoded
 * image or a file, scaling an image into JPEG bytes, reading the app's version code, checking an
 * email address, and building text-input and progress dialogs. The methods share no state, and the
 * class cannot be instantiated. Every getProgressDialog overload funnels into the four-argument
 * version, passing a null title and a cancelable value of true where the caller gives none.
 */
package nl.obvevio.app.ui.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utilities {

    private Utilities() {
    }

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Reads the DATA column of the first row the content resolver returns. The cursor is
        // closed in every case, and when it is null or empty an IllegalStateException follows the
        // close.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        throw new IllegalStateException("Nothing found for the given Uri");
    }

    /**
     * Decodes the image behind the URI and writes it to a new temp file in the cache directory,
     * returning that file's path, or null when the content is no image.
     */
    public static String getPicasaPathFromUri(Context context, Uri imageUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
    /*get photo data stream by uri */
        InputStream ist = context.getContentResolver().openInputStream(imageUri);

    /*generate bitmap by stream*/
        Bitmap originalBitmap = BitmapFactory.decodeStream(ist, null, options);
        ist.close();
        if (originalBitmap == null) {
            return null;
        }

    /*create a temp file */
        File returnFile = File.createTempFile("picasatemp", ".jpg", context.getCacheDir());
        FileOutputStream fos = null;
        try {

      /*write bitmap to temp file*/
            fos = new FileOutputStream(returnFile);
            // PNG is lossless, so the quality argument 0 does not lower image quality.
            originalBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return returnFile.getPath();
    }

    /**
     * Copies in 1024-byte chunks until read reports no more bytes, creating or overwriting dst.
     * Both streams are closed even when a read or write throws, the output first.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Any failed lookup is rethrown unchecked, so callers need no try block.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Wraps input in a vertical, centered layout with 35 pixels of side padding and sets it up for
     * email text; the caller keeps the EditText to read what was typed.
     */
    public static AlertDialog getEditTextDialog(Context context, String title, String msg, EditText input,
                                                String positiveLabel, DialogInterface.OnClickListener onPositiveClick, DialogInterface.OnClickListener onNegativeClick) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(35, 0, 35, 0);

        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        layout.addView(input);

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(layout)
                .setPositiveButton(positiveLabel, onPositiveClick)
                .setNegativeButton(android.R.string.cancel, onNegativeClick)
                .create();
    }

    public static byte[] compressImage(Context context, Uri imageUri, final int quality, final int maxSize) {

        // Decodes the file at the URI's path, then scales it so its longer side equals maxSize
        // while keeping the aspect ratio, enlarging smaller images as well. Example: 4000 by 3000
        // with maxSize 1000 becomes 1000 by 3000*1000/4000 = 750.
        Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A square image takes the else branch and ends up maxSize by maxSize; integer division
        // truncates the shorter side.
        if (width > height) {
            height = (height * maxSize) / width;
            width = maxSize;
        } else {
            width = (width * maxSize) / height;
            height = maxSize;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The final false turns off bitmap filtering while scaling.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // quality is the JPEG quality on the platform's 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        return bytes.toByteArray();
    }

    public static void resizeImage(Uri imageUri, final int maxHeight, final int maxWidth) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUri.getPath(), options);
        int h = options.outHeight;
        int w = options.outWidth;
    }

    public static boolean isEmailValid(CharSequence email) {
        // The whole sequence must match the platform email pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static ProgressDialog getProgressDialog(Context context, int msgResId) {
        // Message-only variants pass a null title.
        return getProgressDialog(context, null, context.getString(msgResId));
    }

    public static ProgressDialog getProgressDialog(Context context, int msgResId, boolean cancelable) {
        return getProgressDialog(context, null, context.getString(msgResId), cancelable);
    }

    public static ProgressDialog getProgressDialog(Context context, int titleResId, int msgResId) {
        return getProgressDialog(context, context.getString(titleResId), context.getString(msgResId));
    }

    public static ProgressDialog getProgressDialog(Context context, int titleResId, int msgResId, boolean cancelable) {
        return getProgressDialog(context, context.getString(titleResId), context.getString(msgResId), cancelable);
    }

    public static ProgressDialog getProgressDialog(Context context, String msg) {
        return getProgressDialog(context, null, msg);
    }

    public static ProgressDialog getProgressDialog(Context context, String msg, boolean cancelable) {
        return getProgressDialog(context, null, msg, cancelable);
    }

    public static ProgressDialog getProgressDialog(Context context, String title, String msg) {
        return getProgressDialog(context, title, msg, true);
    }

    public static ProgressDialog getProgressDialog(Context context, String title, String msg, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);

        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        // cancelable decides whether the back key can close the dialog.
        progressDialog.setCancelable(cancelable);

        return progressDialog;
    }
}
