/*
 * Reads the handle and content ids from the layout attributes, hides the content once the children
 * are inflated, and turns each click on the handle into a toggle. The open state is one flag:
 * toggle flips it, shows or hides the content, and then calls the open or close listener, so a
 * listener sees the content already at its new visibility. Nothing is animated or dragged.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer whose handle shows and hides its content. It opens in the direction its children are
 * laid out: with orientation vertical and the handle above the content it opens downwards, with
 * the handle below it opens upwards, and likewise sideways for horizontal. The children are named
 * by android:handle and android:content, as for android.widget.SlidingDrawer. A tap on the handle
 * toggles the drawer; it starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private final int handleId;
    private final int contentId;
    private View content;
    private boolean opened;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of the attribute array fixes the indexes, 0 for handle and 1 for content; a
        // missing attribute yields id 0.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.handle, android.R.attr.content});
        handleId = a.getResourceId(0, 0);
        contentId = a.getResourceId(1, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so the lookups happen here and not in the
        // constructor.
        content = findViewById(contentId);
        content.setVisibility(View.GONE);
        findViewById(handleId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * There is one listener of each kind: a new one replaces the old, and null removes it.
     */
    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    private void toggle() {
        // Listeners are called only from here, that is, after a handle tap; the initial hide in
        // onFinishInflate calls none.
        opened = !opened;
        content.setVisibility(opened ? View.VISIBLE : View.GONE);
        if (opened && openListener != null)
            openListener.onDrawerOpened();
        else if (!opened && closeListener != null)
            closeListener.onDrawerClosed();
    }
}
