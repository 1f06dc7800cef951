/*
 * Becomes the text view's movement method, remembering when a finger went down. On release it
 * finds the link under the finger and measures the hold. A hold of at least the system long-press
 * timeout goes to the long-click listener, a shorter one to the click listener, and anything
 * unconsumed goes to LinkMovementMethod.
 */
package com.pelneto.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Turns the links of a text view into tappable links whose taps and long presses go to the
 * card's listeners; a listener returning false leaves the tap to the default handling.
 */
public class LinkHandler extends LinkMovementMethod {

    public interface OnLinkClickListener {
        boolean onClick(TextView view, String url);
    }

    public interface OnLinkLongClickListener {
        boolean onLongClick(TextView view, String url);
    }

    private OnLinkClickListener clickListener;
    private OnLinkLongClickListener longClickListener;
    /**
     * Event time of the last ACTION_DOWN, read on ACTION_UP; MotionEvent times share one uptime
     * clock, so only their difference is meaningful.
     */
    private long downTime;

    /**
     * Links the parts of the text that match the Linkify mask (e.g. Linkify.ALL, 15) and handles
     * their touches.
     */
    public static LinkHandler attach(int linkifyMask, TextView textView) {
        Linkify.addLinks(textView, linkifyMask);
        LinkHandler handler = new LinkHandler();
        textView.setMovementMethod(handler);
        return handler;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        clickListener = listener;
    }

    public void setOnLinkLongClickListener(OnLinkLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = event.getEventTime();
        } else if (action == MotionEvent.ACTION_UP) {
            URLSpan span = findLink(widget, buffer, event);
            if (span != null) {
                // If the timeout were 500 ms, a 600 ms hold would be a long press. When the
                // matching listener is missing or returns false, the release falls through to
                // super, which treats it as a normal link tap.
                boolean longPress = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                if (longPress && longClickListener != null && longClickListener.onLongClick(widget, span.getURL())) {
                    return true;
                }
                if (!longPress && clickListener != null && clickListener.onClick(widget, span.getURL())) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static URLSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        // Touch coordinates are relative to the view, so padding is subtracted and scroll added to
        // get coordinates in the text layout.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        int offset = widget.getLayout().getOffsetForHorizontal(line, x);
        // A zero-length range returns the spans covering that offset; when links overlap, only the
        // first one returned is used.
        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
