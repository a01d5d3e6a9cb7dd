// Stand-in for GlideSlider (com.glide.slider.library): one slide, its image loaded through Glide.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {
    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context context;
    private String url;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View getView();

    /** Takes a URL or a local file path. */
    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    protected void bindEventAndShow(View v, AppCompatImageView target) {
        v.setOnClickListener(view -> {
            if (onSliderClickListener != null) onSliderClickListener.onSliderClick(this);
        });
        // Glide's String loader takes both URLs and absolute file paths.
        Glide.with(target).load(url).into(target);
    }
}
