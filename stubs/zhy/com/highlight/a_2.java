// Stand-in for the HighLight guide library's HighLight (named as its caller names it): dims the
// activity's screen except around the anchor views added, shows a guide layout next to each at
// the margins its callback gives, and takes the next tap to close (when autoRemove is set).
// b(true): the overlay takes all touches; a(true): a tap removes it; a(anchor, layout, callback,
// shape) adds an anchor; g() shows.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    /** Margins of a guide layout inside the screen area: a = top, c = right. */
    public static class c {
        public float a;
        public float c;
    }

    private static final int MASK_COLOR = 0xcc000000;

    private static class Item {
        View anchor;
        int layoutId;
        zhy.com.highlight.b.a callback;
        zhy.com.highlight.c.b shape;
        RectF rect;
    }

    private final Context context;
    private final List<Item> items = new ArrayList<Item>();
    private boolean intercept = true;
    private boolean autoRemove = true;
    private FrameLayout overlay;

    public a_2(Context context) {
        this.context = context;
    }

    /** Whether the overlay takes all touches. */
    public a_2 b(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Whether a tap on the overlay removes it. */
    public a_2 a(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public a_2 a(View anchor, int decorLayoutId, zhy.com.highlight.b.a callback, zhy.com.highlight.c.b shape) {
        Item item = new Item();
        item.anchor = anchor;
        item.layoutId = decorLayoutId;
        item.callback = callback;
        item.shape = shape;
        items.add(item);
        return this;
    }

    /** Shows the overlay; if an anchor is not laid out yet, once it is. */
    public void g() {
        if (overlay != null || !(context instanceof Activity)) {
            return;
        }
        final ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        for (Item item : items) {
            if (item.anchor.getWidth() == 0) {
                item.anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);
                        g();
                    }
                });
                return;
            }
        }
        show(content);
    }

    private void show(ViewGroup content) {
        overlay = new FrameLayout(context);
        overlay.addView(new MaskView(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int[] contentLocation = new int[2];
        content.getLocationInWindow(contentLocation);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Item item : items) {
            int[] location = new int[2];
            item.anchor.getLocationInWindow(location);
            float left = location[0] - contentLocation[0];
            float top = location[1] - contentLocation[1];
            item.rect = new RectF(left, top, left + item.anchor.getWidth(), top + item.anchor.getHeight());
            c margins = new c();
            if (item.callback != null) {
                item.callback.a(content.getWidth() - item.rect.right, content.getHeight() - item.rect.bottom,
                        item.rect, margins);
            }
            View guide = inflater.inflate(item.layoutId, overlay, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT);
            params.topMargin = (int) margins.a;
            params.rightMargin = (int) margins.c;
            overlay.addView(guide, params);
        }
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (autoRemove && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    remove();
                }
                return intercept;
            }
        });
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void remove() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    /** The dimmed screen with the anchors' shapes cut out. */
    private class MaskView extends View {

        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(MASK_COLOR);
            for (Item item : items) {
                if (item.rect == null) {
                    continue;
                }
                if (item.shape != null) {
                    item.shape.draw(canvas, clearPaint, item.rect);
                } else {
                    canvas.drawRect(item.rect, clearPaint);
                }
            }
            canvas.restoreToCount(layer);
        }
    }
}
