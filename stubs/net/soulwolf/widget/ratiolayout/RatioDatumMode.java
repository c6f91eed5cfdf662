// Stand-in for the ratiolayout library's RatioDatumMode: which side of a ratio layout is given
// (DATUM_WIDTH: the width, the height follows the ratio; DATUM_HEIGHT: the other way round).
package net.soulwolf.widget.ratiolayout;

import android.view.View;

public enum RatioDatumMode {
    DATUM_WIDTH, DATUM_HEIGHT;

    /**
     * The measure specs for a layout kept at ratioWidth:ratioHeight, the given side taken from its
     * spec; specs are passed through unchanged when a ratio value is not positive.
     */
    public int[] measureSpecs(float ratioWidth, float ratioHeight, int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        if (this == DATUM_WIDTH) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * ratioHeight / ratioWidth);
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.round(height * ratioWidth / ratioHeight);
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
