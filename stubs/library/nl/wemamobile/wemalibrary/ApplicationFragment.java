// Stand-in for the in-house library (nl.wemamobile): base fragment that keeps fragmentContext current and offers an image picker.
package nl.wemamobile.wemalibrary;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ApplicationFragment extends Fragment {

    private EasyImage easyImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalsKt.setFragmentContext(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalsKt.setFragmentContext(this);
    }

    // one picker per fragment, so the chooser and handleActivityResult use the same instance
    public EasyImage getEasyImage() {
        if (easyImage == null) {
            easyImage = new EasyImage.Builder(requireContext())
                    .setCopyImagesToPublicGalleryFolder(false)
                    .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                    .allowMultiple(true)
                    .build();
        }
        return easyImage;
    }
}
