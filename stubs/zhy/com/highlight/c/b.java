// Stand-in for one of the HighLight library's light shapes (named as its caller names it): the
// lit area is the anchor's rectangle with rounded corners, a little larger than the anchor.
package zhy.com.highlight.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class b {

    private static final float PADDING = 6f;
    private static final float CORNER = 8f;

    /** Draws the lit area over the anchor's rectangle with the given (clearing) paint. */
    public void draw(Canvas canvas, Paint paint, RectF anchor) {
        RectF lit = new RectF(anchor.left - PADDING, anchor.top - PADDING, anchor.right + PADDING, anchor.bottom + PADDING);
        canvas.drawRoundRect(lit, CORNER, CORNER, paint);
    }
}
