/*
 * Stretches a header at the top of a RecyclerView when the list is pulled down past its start. The
 * zoom image and header content are stacked in one FrameLayout that is wrapped as the first header
 * of a PullToZoomAdapter; pulling grows that container's height by the pull distance and scales
 * the image set through setIv_zoom by the same ratio, and scrolling the list up moves the zoom
 * image at half speed.
 */
package com.bokecc.dance.views.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 下拉放大头部的 RecyclerView：头部（放大图在下、头部内容在上）作为第一个头部放进 PullToZoomAdapter。
 * 下拉时头部高度增加，setIv_zoom 给出的图片等比放大。
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {

    private FrameLayout headerContainer;
    private int headerHeight;
    private int zoomedDistance;
    private ImageView zoomImage;
    private PullToZoomAdapter.HeaderHolderConfig<RecyclerView.ViewHolder> headerConfig;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (zoomView != null) {
            headerContainer.addView(zoomView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // FrameLayout draws children in the order added, so headerView sits over zoomView.
        if (headerView != null) {
            headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // One config object is kept for this view's lifetime, so the adapter recognises it by
        // identity when it is removed and re-added.
        headerConfig = new PullToZoomAdapter.HeaderHolderConfig<RecyclerView.ViewHolder>(0,
                new RecyclerView.ViewHolder(headerContainer) {
                });
        rootView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The container's top is only read while it is a child of this list.
                if (isParallax() && zoomView != null && headerContainer.getParent() == recyclerView) {
                    // 头部随内容滚出时，放大图以一半速度移动
                    float top = headerContainer.getTop();
                    // Moves the zoom image down by half of how far the header has scrolled out:
                    // top -200 gives a translation of 100, so the image rises only 100px.
                    zoomView.setTranslationY(top < 0 ? -top / 2f : 0f);
                }
            }
        });
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // The RecyclerView is built from the same attributes as this view, which can include its
        // id; clearing it keeps the two views from sharing one id.
        recyclerView.setId(View.NO_ID);
        return recyclerView;
    }

    /**
     * 设置适配器和布局管理器，并把头部放在适配器的最前面
     */
    public void setAdapterAndLayoutManager(PullToZoomAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        rootView.setLayoutManager(layoutManager);
        // addHeaderAtFirst skips a header already present, so removing it first puts it at
        // position 0 even when the adapter is reused.
        adapter.removeHeader(headerConfig);
        adapter.addHeaderAtFirst(headerConfig);
        rootView.setAdapter(adapter);
    }

    /**
     * 头部的大小（宽度一般为屏幕宽）
     */
    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        // Only width and height are taken from the params.
        setHeaderViewSize(params.width, params.height);
    }

    public void setHeaderViewSize(int width, int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        headerContainer.setLayoutParams(params);
        // The given height becomes the resting height that pulls add to, and any current stretch
        // is forgotten.
        headerHeight = height;
        zoomedDistance = 0;
    }

    /**
     * 下拉时放大的图片
     */
    public void setIv_zoom(ImageView imageView) {
        this.zoomImage = imageView;
    }

    @Override
    public void setHideHeader(boolean hideHeader) {
        super.setHideHeader(hideHeader);
        // Hiding the container also stops the base class from starting pulls.
        headerContainer.setVisibility(hideHeader ? GONE : VISIBLE);
    }

    @Override
    protected boolean isReadyForPullStart() {
        RecyclerView.Adapter adapter = rootView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            // An absent or empty adapter counts as being at the top, so the header can still be
            // pulled.
            return true;
        }
        // Otherwise the header must be attached to this list, not scrolled above the top padding,
        // and the list unable to scroll further up.
        return headerContainer.getParent() == rootView && headerContainer.getTop() >= rootView.getPaddingTop()
                && !rootView.canScrollVertically(-1);
    }

    @Override
    protected void pullHeaderToZoom(int distance) {
        // Falls back to the laid-out height when no size was set; before the first layout both are
        // 0 and the pull is ignored.
        if (headerHeight <= 0) {
            headerHeight = headerContainer.getHeight();
        }
        if (headerHeight <= 0) {
            return;
        }
        zoomedDistance = Math.max(0, distance);
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = headerHeight + zoomedDistance;
        headerContainer.setLayoutParams(params);
        if (zoomImage != null) {
            // The scale follows the height ratio: a 400px header pulled by 100 becomes 500px with
            // scale 1.25, applied around the image's pivot, its centre by default.
            float scale = (float) (headerHeight + zoomedDistance) / headerHeight;
            zoomImage.setScaleX(scale);
            zoomImage.setScaleY(scale);
        }
    }

    @Override
    protected int getZoomedDistance() {
        return zoomedDistance;
    }
}
