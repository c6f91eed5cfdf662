/*
 * Reads the tag cloud's spacing and line settings from the TagCloudLayout styleable attributes,
 * falling back to 10 px for each spacing, 3 for the line count and false for single line when an
 * attribute is absent.
 */
package com.bokecc.dance.views.tagcloudlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bokecc.dance.R;

public class TagCloudConfiguration {
    private int verticalSpacing;
    private int horizontalSpacing;
    private boolean singleLine;
    private int maxLines;

    public TagCloudConfiguration(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TagCloudLayout);
        try {
            verticalSpacing = typedArray.getDimensionPixelSize(0, 10);
            horizontalSpacing = typedArray.getDimensionPixelSize(1, 10);
            maxLines = typedArray.getInteger(3, 3);
            singleLine = typedArray.getBoolean(2, false);
        } finally {
            // Recycling in finally returns the TypedArray to the system even if a read throws, and
            // the array must not be used after this.
            typedArray.recycle();
        }
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }
}
