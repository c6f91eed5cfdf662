// Stand-in for the HighLight library's position callback (named as its caller names it): places
// a guide layout next to its anchor. It is given the distances from the anchor's right and
// bottom edges to those of the screen area, the anchor's rectangle there, and the margins to
// fill in (top a, right c).
package zhy.com.highlight.b;

import android.graphics.RectF;

public abstract class a {

    public abstract void a(float rightMargin, float bottomMargin, RectF rectF, zhy.com.highlight.a_2.c marginInfo);
}
