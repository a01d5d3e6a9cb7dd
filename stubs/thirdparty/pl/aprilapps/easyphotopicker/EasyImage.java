// Stand-in for EasyImage (pl.aprilapps.easyphotopicker): opens a gallery/camera chooser and
// copies what was picked into files in the app's cache dir.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {
    public static final int REQUEST_CODE = 7459;

    /**
     * These callbacks have no onCanceled, unlike EasyImage's own Callbacks, which include it.
     */
    public interface Callbacks {
        void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

        void onImagePickerError(Throwable error, MediaSource source);
    }

    private final ChooserType chooserType;
    private final boolean allowMultiple;

    private EasyImage(ChooserType chooserType, boolean allowMultiple) {
        this.chooserType = chooserType;
        this.allowMultiple = allowMultiple;
    }

    public void openChooser(Activity activity) {
        activity.startActivityForResult(chooserIntent(), REQUEST_CODE);
    }

    public void openChooser(Fragment fragment) {
        fragment.startActivityForResult(chooserIntent(), REQUEST_CODE);
    }

    private Intent chooserIntent() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        Intent chooser = Intent.createChooser(gallery, null);
        if (chooserType == ChooserType.CAMERA_AND_GALLERY) {
            // No EXTRA_OUTPUT: the camera answers with a small bitmap in the "data" extra.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        return chooser;
    }

    /**
     * A cancelled pick or a null result returns here without calling either callback, unlike
     * EasyImage, which reports a cancel through onCanceled.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return;
        MediaSource source = MediaSource.GALLERY;
        List<MediaFile> files = new ArrayList<>();
        try {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    files.add(new MediaFile(uri, copy(activity, uri)));
                }
            } else if (data.getData() != null) {
                files.add(new MediaFile(data.getData(), copy(activity, data.getData())));
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                source = MediaSource.CAMERA;
                File file = newFile(activity);
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                files.add(new MediaFile(Uri.fromFile(file), file));
            }
        } catch (IOException e) {
            callbacks.onImagePickerError(e, source);
            return;
        }
        callbacks.onMediaFilesPicked(files.toArray(new MediaFile[0]), source);
    }

    private static File copy(Context context, Uri uri) throws IOException {
        File file = newFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }

    private static File newFile(Context context) throws IOException {
        return File.createTempFile("picked_", ".jpg", context.getCacheDir());
    }

    public static class Builder {
        private ChooserType chooserType = ChooserType.CAMERA_AND_GALLERY;
        private boolean allowMultiple;

        public Builder(Context context) {
        }

        // Picked files stay in the app's cache dir; the public gallery is never written.
        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        public Builder setChooserType(ChooserType chooserType) {
            this.chooserType = chooserType;
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(chooserType, allowMultiple);
        }
    }
}
