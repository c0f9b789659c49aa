/*
 * WebView that acts as a nested-scrolling child. Each vertical move is first offered to a
 * scrolling parent, the rest drives the page, and any distance left over is reported back to the
 * parent. Every NestedScrollingChild method delegates to one NestedScrollingChildHelper created by
 * each constructor. onTouchEvent keeps the last touch Y and the parent's accumulated shift across
 * the events of one gesture.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView
		extends WebView
		implements NestedScrollingChild
{

  /**
   * Y of the previous event, corrected for shifts of the view so that the next delta only reflects
   * finger movement.
   */
  private int lastTouchY;
  /**
   * Total vertical distance the view has been moved in its window during this gesture; it is reset
   * on ACTION_DOWN and added to each incoming event's location.
   */
  private int scrollOffset;

  /**
   * Out-array filled with how far the view moved in its window; only index 1, the vertical part,
   * is read.
   */
  private final int[] scrollOffsetBuf = new int[2];
  /**
   * Out-array filled with how much of a pre-scroll the parent consumed; only index 1 is read.
   */
  private final int[] scrollConsumed = new int[2];

  private NestedScrollingChildHelper scrollingHelper;

  //region Constructors
  public NestedScrollWebView(Context context)
  {
    super(context);
    initHelper();
  }

  public NestedScrollWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initHelper();
  }

  public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initHelper();
  }
  //endregion


  private void initHelper() {

      scrollingHelper = new NestedScrollingChildHelper(this);
      // This must follow the helper's creation, because this override delegates to scrollingHelper
      // and would hit a null field otherwise.
      setNestedScrollingEnabled(true);

  }

  //region NestedScrollingChild Implementation

  @Override public boolean dispatchNestedFling(float velocityX, float velocityY,
                                               boolean consumed)
  {
    return scrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
  }

  @Override public boolean dispatchNestedPreFling(float velocityX, float velocityY)
  {
    return scrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
  }

  @Override public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                                   int[] offsetInWindow)
  {
    return scrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                                int dyUnconsumed, int[] offsetInWindow)
  {
    return scrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }

  @Override public boolean hasNestedScrollingParent()
  {
    return scrollingHelper.hasNestedScrollingParent();
  }

  @Override public boolean isNestedScrollingEnabled()
  {
    return scrollingHelper.isNestedScrollingEnabled();
  }

  @Override public void setNestedScrollingEnabled(boolean enabled)
  {
    scrollingHelper.setNestedScrollingEnabled(enabled);
  }

  @Override public boolean startNestedScroll(int axes)
  {
    return scrollingHelper.startNestedScroll(axes);
  }

  @Override public void stopNestedScroll()
  {
    scrollingHelper.stopNestedScroll();
  }
  //endregion


  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    boolean returnValue = false;

    // Only ACTION_MOVE uses this copy, shifting it by the parent's offsets before the WebView sees
    // it; it is recycled after every action.
    MotionEvent event = MotionEvent.obtain(ev);
    int action = MotionEventCompat.getActionMasked(ev);

    if (action == MotionEvent.ACTION_DOWN) {
      scrollOffset = 0;
    }

    // The raw Y is read before the offset is applied, so the deltas use the view's current
    // position.
    int eventY = (int) ev.getY();
    ev.offsetLocation(0, scrollOffset);
    switch(action) {
      case MotionEvent.ACTION_DOWN:
        lastTouchY = eventY;
        startNestedScroll(SCROLL_AXIS_VERTICAL);
        returnValue = super.onTouchEvent(ev);
        break;
      case MotionEvent.ACTION_MOVE:
        // A positive delta means the finger moved up and the content should scroll down.
        int deltaY = lastTouchY - eventY;

        if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffsetBuf)) {
          deltaY -= scrollConsumed[1];
          event.offsetLocation(0, scrollOffsetBuf[1]);
          scrollOffset += scrollOffsetBuf[1];
        }
        int oldY = getScrollY();
        // Removing the parent's shift stops the next delta from counting the view's own movement
        // as finger travel.
        lastTouchY = eventY - scrollOffsetBuf[1];
        // At scrollY 0, a deltaY of -30 gives newScrollY 0, so all -30 stays unconsumed and is
        // passed to the parent as dyUnconsumed.
        int newScrollY = Math.max(0, oldY + deltaY);
        deltaY -= newScrollY - oldY;
        if (dispatchNestedScroll(0, newScrollY - oldY, 0, deltaY, scrollOffsetBuf)) {
          lastTouchY -= scrollOffsetBuf[1];
          event.offsetLocation(0, scrollOffsetBuf[1]);
          scrollOffset += scrollOffsetBuf[1];
        }

        // newScrollY only splits the delta into consumed and unconsumed parts; the WebView scrolls
        // itself from this shifted copy.
        returnValue = super.onTouchEvent(event);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_CANCEL:
        // Up, cancel and secondary-pointer changes end the nested scroll. Other actions reach
        // neither the WebView nor this branch, and they return false.
        stopNestedScroll();
        returnValue = super.onTouchEvent(ev);
        break;
    }
    event.recycle();

    return returnValue;
  }

  public static final String TAG = NestedScrollWebView.class.getSimpleName();
}
