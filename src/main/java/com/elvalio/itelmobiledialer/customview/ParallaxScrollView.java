/*
 * Shifts the registered view down by half of each scroll offset, so it rises at half the speed of
 * the rest of the content.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose parallax image (the contact photo at the top) moves at half the speed of
 * the scrolled content.
 */
public class ParallaxScrollView extends ScrollView {
    private View parallaxImage;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImage(View image) {
        parallaxImage = image;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (parallaxImage != null) {
            // Scrolled to 200 px, the image is shifted down 100 px and so has risen only 100 px on
            // screen; with no image set, scrolling works as usual.
            parallaxImage.setTranslationY(top / 2f);
        }
    }
}
