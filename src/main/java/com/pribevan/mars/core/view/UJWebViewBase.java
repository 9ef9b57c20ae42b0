/*
 * A WebView that reports every scroll change to an optional ScrollListener. When a BottomListener
 * is present, it is called whenever the distance left below the viewport is at most
 * bottomThreshold pixels.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class UJWebViewBase extends WebView {
    public interface ScrollListener {
        void onScrolled(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public interface BottomListener {
        void onBottomReached(WebView webView);
    }

    private ScrollListener scrollListener = null;
    private BottomListener bottomListener = null;
    private int bottomThreshold = 0;

    public UJWebViewBase(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Calls super first so the WebView's own scroll handling finishes before listeners are
        // notified.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null)
            scrollListener.onScrolled(this, scrollX, scrollY, oldScrollX, oldScrollY);
        if ( bottomListener != null ) {
            // Example: with a scroll range of 3000, height 800 and scrollY 2200, the remaining
            // distance is 0, which meets the threshold of 0. The listener then fires on each
            // further scroll event there, not only once.
            if ( ( computeVerticalScrollRange() - (scrollY + getHeight()) ) <= bottomThreshold ) {
                bottomListener.onBottomReached(this);
            }
        }
    }

    public void setOnScrollChangedListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    public UJWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UJWebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
