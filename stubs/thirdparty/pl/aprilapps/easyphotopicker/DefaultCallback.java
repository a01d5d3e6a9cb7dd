// Stand-in for EasyImage (pl.aprilapps.easyphotopicker): callback base class, in Java so that
// Kotlin overrides with Array<MediaFile> and Array<out MediaFile> both compile.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {
    @Override
    public abstract void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

    @Override
    public void onImagePickerError(Throwable error, MediaSource source) {
    }
}
