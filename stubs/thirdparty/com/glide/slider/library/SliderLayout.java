// Stand-in for GlideSlider (com.glide.slider.library): shows one slide at a time in a pager.
package com.glide.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub moves between slides only when swiped or set through setCurrentPosition, and stops at
 * the last slide, unlike GlideSlider's SliderLayout, which by default cycles through its slides on
 * a timer and wraps around from the last slide to the first.
 */
public class SliderLayout extends FrameLayout {
    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPagerEx pager;
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = sliders.get(position).getView();
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        // Rebuilds every page after a change, so removed slides disappear.
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        sliders.clear();
        adapter.notifyDataSetChanged();
    }

    public void removeSliderAt(int position) {
        sliders.remove(position);
        adapter.notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    public void setCurrentPosition(int position, boolean smooth) {
        pager.setCurrentItem(position, smooth);
    }

    public int getSliderImageCount() {
        return sliders.size();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }
}
