/*
 * Forwards layout, drawing, measuring, zoom, pointer, key and focus work to native methods that
 * act on a native tree view whose handle is kept in m_p_tree_view. On attach it finds its two
 * scroll containers in the activity, links itself to them, creates the native view and then sends
 * focus and attach notifications. On detach or destroy it deletes the native view once and clears
 * the handle. Creating, deleting, binding a master RTF view and querying zoom limits take
 * AnApplication's JNI lock unless the calling thread already holds it. The other native calls are
 * made here without taking that lock.
 */
package com.quasafen.antreeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quasafen.activity.AnApplication;
import com.quasafen.anrtfview.AnRtfView;
import com.quasafen.pbx1.kjv.R;
import com.quasafen.view.AnHorizontalScrollView;
import com.quasafen.view.AnScrollView;
import com.quasafen.view.AnView;

import java.util.Random;

public class AnTreeView extends AnView
{

    public AnTreeView(Context context)
    {
        super(context);
    }

    public AnTreeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnTreeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView()
    {
        super.initView();
        // Either container can be absent from the activity's layout, so each is checked
        // separately. A missing one is only logged, and drawContent and updateLayoutParams check
        // it again before use.
        horizontalScrollView = (AnHorizontalScrollView)activity.findViewById(R.id.an_tree_view1_scrollh);
        scrollView = (AnScrollView)activity.findViewById(R.id.an_tree_view1_scrollv);
        if(scrollView == null)
            LOG("m_scroll_view == null");
        else
            scrollView.viewZoom = this;
        if(horizontalScrollView == null)
            LOG("m_horizontal_scroll_view == null");
        else
            horizontalScrollView.viewZoom = this;
    }

    @Override
    public void applyZoom(int zoomLevel)
    {
        // The zoom level goes straight to native code without the JNI lock being taken here.
        SetZoomJni(zoomLevel);
    }

    @Override
    public void applyScroll(int x, int y)
    {
        // Scroll requests reach native code through its double-click entry point, with the same x
        // and y.
        OnLButtonDblClkJni(x, y);
    }

    @Override
    public void layoutContent(int l, int t, int r, int b)
    {
        OnSizeJni(l, t, r, b);
    }

    @Override
    public void drawContent(Canvas canvas)
    {
        // The geometry logged here has no effect on what is drawn; only the native call at the end
        // uses the canvas.
        if(horizontalScrollView != null)
        {
            LOG("OnDrawUnsafe : horizontal_scroll_view measured width = " + horizontalScrollView.getMeasuredWidth());
            LOG("OnDrawUnsafe : horizontal_scroll_view measured height = " + horizontalScrollView.getMeasuredHeight());
            LOG("OnDrawUnsafe : horizontal_scroll_view left = " + horizontalScrollView.getLeft());
            LOG("OnDrawUnsafe : horizontal_scroll_view top = " + horizontalScrollView.getTop());
            LOG("OnDrawUnsafe : horizontal_scroll_view width = " + horizontalScrollView.getWidth());
            LOG("OnDrawUnsafe : horizontal_scroll_view height = " + horizontalScrollView.getHeight());
        }
        if(scrollView != null)
        {
            LOG("OnDrawUnsafe : scroll_view measured width = " + scrollView.getMeasuredWidth());
            LOG("OnDrawUnsafe : scroll_view measured height = " + scrollView.getMeasuredHeight());
            LOG("OnDrawUnsafe : scroll_view left = " + scrollView.getLeft());
            LOG("OnDrawUnsafe : scroll_view top = " + scrollView.getTop());
            LOG("OnDrawUnsafe : scroll_view width = " + scrollView.getWidth());
            LOG("OnDrawUnsafe : scroll_view height = " + scrollView.getHeight());
        }
        LOG("OnDrawUnsafe : measured width = " + getMeasuredWidth());
        LOG("OnDrawUnsafe : measured height = " + getMeasuredHeight());
        LOG("OnDrawUnsafe : left = " + getLeft());
        LOG("OnDrawUnsafe : top = " + getTop());
        LOG("OnDrawUnsafe : width = " + getWidth());
        LOG("OnDrawUnsafe : height = " + getHeight());
        OnDrawJni(canvas);
    }

    @Override
    public void measureContent(Point point)
    {
        OnMeasureJni(point);
    }

    /**
     * If this thread already holds the JNI lock, the native call runs directly. Otherwise the lock
     * is taken and released in finally, so a throwing native call still unlocks. On
     * InterruptedException the trace is printed and the binding may not happen.
     */
    public void setMasterRtfView(AnRtfView rtf_view)
    {
        try{
            if(AnApplication.holdsJniLock()){
                SetMasterRtfViewJni(rtf_view);
            }else{
                AnApplication.lockJni();
                try{
                    SetMasterRtfViewJni(rtf_view);
                }finally{
                    AnApplication.unlockJni();
                }
            }
        }catch(InterruptedException _ex){
            _ex.printStackTrace();
        }
    }

    /**
     * Down, drag and up events map to the native button-down, mouse-move and button-up handlers,
     * and each passes the down flag and coordinates unchanged.
     */
    @Override
    public void onPointerEvent(boolean down, int x, int y)
    {
        OnLButtonDownJni(down, x, y);
    }

    @Override
    public void onFocusRect(boolean gainFocus, int direction, Rect rect)
    {
        OnFocusChangedJni(gainFocus, direction, rect);
    }

    /**
     * The native result is returned unchanged as the key result.
     */
    @Override
    public boolean onKeyAction(int keyCode, int action, int metaState, boolean ctrl, boolean shift)
    {
        return OnKeyDownJni(keyCode, action, metaState, ctrl, shift);
    }

    /**
     * Sizes the horizontal container to the rectangle computed below. In portrait on a 1200 by
     * 1920 screen this gives 1200 by 640.
     */
    public void updateLayoutParams()
    {
        if(horizontalScrollView == null)
        {
            LOG("m_horizontal_scroll_view == null");
            return;
        }
        ViewGroup.LayoutParams layout_params = horizontalScrollView.getLayoutParams();
        layout_params.width = getHorizontalScrollViewLayoutRectWidth();
        layout_params.height = getHorizontalScrollViewLayoutRectHeight();
        horizontalScrollView.setLayoutParams(layout_params);
    }

    @Override
    public void onPointerDragEvent(boolean down, int x, int y)
    {
        OnMouseMoveJni(down, x, y);
    }

    /**
     * The returned handle is stored only when the native call completes. findContentViews runs
     * after creation on both lock paths, but is skipped if the wait for the lock is interrupted.
     */
    public void createTreeView()
    {
        try{
            if(AnApplication.holdsJniLock()){
                m_p_tree_view = CreateTreeViewJni();
            }else{
                AnApplication.lockJni();
                try{
                    m_p_tree_view = CreateTreeViewJni();
                }finally{
                    AnApplication.unlockJni();
                }
            }
            activity.findContentViews();
        }catch(InterruptedException _ex){
            _ex.printStackTrace();
        }
    }

    @Override
    public void onPointerUp(boolean down, int x, int y)
    {
        OnLButtonUpJni(down, x, y);
    }

    /**
     * A zero handle means no native view exists or it was already deleted. Because of this, the
     * calls from both onDetachedFromWindow and onDestroyView delete only once.
     */
    public void deleteTreeView()
    {
        if(m_p_tree_view == 0L)
        {
            LOG("DeleteTreeView m_p_tree_view == 0");
            return;
        }
        try{
            if(AnApplication.holdsJniLock()){
                DeleteTreeViewJni();
            }else{
                AnApplication.lockJni();
                try{
                    DeleteTreeViewJni();
                }finally{
                    AnApplication.unlockJni();
                }
            }
        }catch(InterruptedException _ex){
            _ex.printStackTrace();
        }
        // The handle is cleared even when the lock wait was interrupted and the native delete did
        // not run.
        m_p_tree_view = 0L;
    }

    @Override
    public void onDestroyView()
    {
        // The native view is deleted before the base class tears down.
        deleteTreeView();
        super.onDestroyView();
    }

    public void debugTickFirst()
    {
    }

    /**
     * Logs the lifecycle event, and calls super.finalize in finally so it runs even if logging
     * throws.
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        try
        {
            AnView.LOG_LIFECYCLE("AnTreeView");
        }
        finally
        {
            super.finalize();
        }
    }

    public void debugTickSecond()
    {
    }

    /**
     * Returns the laid-out height, which can differ from the measured height before layout has
     * happened.
     */
    public int getClientRectHeightUnsafe()
    {
        int client_height = getHeight();
        int measured_height = getMeasuredHeight();
        return client_height;
    }

    public int getClientRectWidthUnsafe()
    {
        int client_width = getWidth();
        int measured_width = getMeasuredWidth();
        return client_width;
    }

    @Override
    public int getHorizontalScrollViewLayoutRectHeight()
    {
        LOG_STARTED((new StringBuilder()).append("getHorizontalScrollViewLayoutRectHeight getScreenVertical() = ").append(activity.getScreenVertical()).toString());
        int height;
        // In portrait the view gets the screen height minus two-thirds of it, rounded down. For
        // 1000 that is 1000 - 2000/3 = 1000 - 666 = 334. In landscape it gets the full height.
        if(activity.m_bPortrait)
            height = activity.getScreenVertical() - (activity.getScreenVertical() * 2) / 3;
        else
            height = activity.getScreenVertical();
        LOG_FINISHED((new StringBuilder()).append("getHorizontalScrollViewLayoutRectHeight height = ").append(height).toString());
        return height;
    }

    @Override
    public int getHorizontalScrollViewLayoutRectWidth()
    {
        LOG_STARTED((new StringBuilder()).append("getLayoutRectWidth getScreenHorizontal() = ").append(activity.getScreenHorizontal()).toString());
        int width;
        // This mirrors the height rule with the axes swapped. Portrait takes the full width, and
        // landscape takes the width minus two-thirds, so 1920 gives 1920 - 1280 = 640.
        if(activity.m_bPortrait)
            width = activity.getScreenHorizontal();
        else
            width = activity.getScreenHorizontal() - (activity.getScreenHorizontal() * 2) / 3;
        LOG_FINISHED((new StringBuilder()).append("getLayoutRectWidth ").append(width).toString());
        return width;
    }

    public void debugTickThird()
    {
    }

    @Override
    public int zoomGetEmulated()
    {
        // Reads the zoom from native code without taking the JNI lock.
        return GetZoomJni();
    }

    public void debugTickFourth()
    {
    }

    public void debugTickFifth()
    {
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // initView links the scroll containers before the native view is created. Creation comes
        // before the focus and attach notifications.
        initView();
        createTreeView();
        notifyFocusGained();
        onViewAttached();
    }

    @Override
    public void onClick(View view)
    {
        LOG("onClick");
        super.onClick(view);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The native view is deleted after the base class detaches. deleteTreeView's zero check
        // keeps a later onDestroyView from deleting it again.
        super.onDetachedFromWindow();
        deleteTreeView();
    }

    @Override
    public boolean onLongClick(View view)
    {
        LOG("onLongClick");
        return super.onLongClick(view);
    }

    @Override
    protected void onMeasure(int width_measure_spec, int height_measure_spec)
    {
        LOG_STARTED("onMeasure");
        LOG_MSR("width", width_measure_spec);
        LOG_MSR("height", height_measure_spec);

        // Only an AnScrollView parent gets the measure specs passed to applyLayoutRepair, and that
        // happens before the content is measured.
        ViewParent view_parent = getParent();
        if(view_parent == null)
        {
            LOG("view_parent == null");
        }else if(!(view_parent instanceof AnScrollView))
        {
            LOG("!(view_parent instanceof AnScrollView)");
        }else{
            AnScrollView scroll_view = (AnScrollView)getParent();
            scroll_view.applyLayoutRepair(width_measure_spec, height_measure_spec);
        }

        // The point starts at 0,0, so if it is left unchanged the size falls back to the suggested
        // minimums below.
        Point point = new Point(0, 0);
        measureContentSafe(point);
        int width = point.x;
        int height = point.y;

        int suggested_width = getSuggestedMinimumWidth();
        width = Math.max(width, suggested_width);
        int suggested_height = getSuggestedMinimumHeight();
        height = Math.max(height, suggested_height);
        LOG_VIEW("SuggestedMinimum: " + suggested_width + "px" + " " + suggested_height + "px");

        // Padding is added after the minimums are applied. With content 300 and padding 20, an
        // AT_MOST 250 spec resolves to 250 with the too-small state bit set. An EXACTLY spec gives
        // the spec size, and UNSPECIFIED gives 320.
        int padding_width = getPaddingLeft() + getPaddingRight();
        int padding_height = getPaddingTop() + getPaddingBottom();
        int width_and_padding = width + padding_width;
        int height_and_padding = height + padding_height;
        int measured_width = resolveSizeAndState(width_and_padding, width_measure_spec, 0);
        resolveSize(width_and_padding, width_measure_spec);
        int measured_height = resolveSizeAndState(height_and_padding, height_measure_spec, 0);
        resolveSize(height_and_padding, height_measure_spec);

        LOG_VIEW("Padding: " + padding_width + "px" + " " + padding_height + "px");
        LOG_VIEW("MeasuredAndPadded: " + width_and_padding + "px" + " " + height_and_padding + "px");
        setMeasuredDimension(measured_width, measured_height);
        LOG_VIEW("getMeasuredWidth() = " + getMeasuredWidth() + "px, getMeasuredHeight() = " + getMeasuredHeight() + "px");

        LOG_FINISHED("onMeasure");
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable)
    {
        // Logs, then defers fully to View; nothing about the tree is read from the parcel here.
        LOG("onRestoreInstanceState");
        LOG("not saving");
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // Only the base View state is returned; no tree state is added.
        LOG("onSaveInstanceState");
        LOG("not saving");
        return super.onSaveInstanceState();
    }

    @Override
    protected void onScrollChanged(int left, int top, int old_left, int old_top)
    {
        LOG_STARTED((new StringBuilder()).append("onScrollChanged ").append(left).append(" ").append(top).append(" ").append(old_left).append(" ").append(old_top).toString());
        super.onScrollChanged(left, top, old_left, old_top);
        LOG_FINISHED("onScrollChanged");
    }

    public boolean canZoomIn()
    {
        boolean can_zoom_in;
        try
        {
            // When the lock is already held, the native answer is returned directly. If the wait
            // for the lock is interrupted, zoom-in is reported as unavailable.
            if(AnApplication.holdsJniLock())
                return bCanZoomInJni();
            AnApplication.lockJni();
            try
            {
                can_zoom_in = bCanZoomInJni();
            }
            finally
            {
                AnApplication.unlockJni();
            }
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
            return false;
        }
        return can_zoom_in;
    }

    public boolean canZoomOut()
    {
        boolean can_zoom_out;
        try
        {
            // Same lock handling as canZoomIn. An interrupt reports zoom-out as unavailable.
            if(AnApplication.holdsJniLock())
                return bCanZoomOutJni();
            AnApplication.lockJni();
            try
            {
                can_zoom_out = bCanZoomOutJni();
            }
            finally
            {
                AnApplication.unlockJni();
            }
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
            return false;
        }
        return can_zoom_out;
    }

    /**
     * None of these takes the handle as an argument. CreateTreeViewJni returns it, and
     * DeleteTreeViewJni is only reached while the stored handle is nonzero.
     */
    public native void DeleteTreeViewJni();
    public native long CreateTreeViewJni();
    public native void OnLButtonDblClkJni(int i, int j);
    public native void OnLButtonUpJni(boolean flag, int i, int j);
    public native void OnLButtonDownJni(boolean flag, int i, int j);
    public native void OnMouseMoveJni(boolean flag, int i, int j);
    public native void OnSizeJni(int i, int j, int k, int l);
    public native void OnFocusChangedJni(boolean flag, int i, Rect rect);
    public native boolean OnKeyDownJni(int i, int j, int k, boolean flag, boolean flag1);
    public native void OnDrawJni(Canvas canvas);
    public native void OnMeasureJni(Point point);
    public native void SetMasterRtfViewJni(AnRtfView anrtfview);
    public native int GetZoomJni();
    public native void SetZoomJni(int i);

    @Override
    public void scrollBy(int x, int y)
    {
        LOG((new StringBuilder()).append("scrollBy ").append(x).append(" ").append(y).toString());
        super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y)
    {
        LOG((new StringBuilder()).append("scrollTo ").append(x).append(" ").append(y).toString());
        super.scrollTo(x, y);
    }

    /**
     * Replaces AnView's SendMessageJni with a native implementation.
     */
    @Override
    public native int SendMessageJni(int msg, int wparam, int lparam);
    private native boolean bCanZoomInJni();
    private native boolean bCanZoomOutJni();

    @Override
    public void startDebugTimer()
    {
        // Runs the five tick hooks in order, all empty here, before the base timer starts.
        LOG("onDebugTimer()");
        debugTickFirst();
        debugTickSecond();
        debugTickThird();
        debugTickFourth();
        debugTickFifth();
        super.startDebugTimer();
    }

    Random random = new Random();
    /**
     * Native tree view handle; zero means none exists.
     */
    protected long m_p_tree_view;

    /**
     * Saved-state type whose only constructor passes a null Parcel to BaseSavedState.
     */
    public static class State extends View.BaseSavedState
    {

        protected State()
        {
            super((Parcel) null);
        }
    }

}
