/*
 * Converts dp to whole pixels with the context's display metrics and rounds to the nearest pixel.
 * For example, 10 dp at density 1.5 gives 15 px.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.util.TypedValue;

/** Converts density-independent pixels to the screen's pixels. */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
