/*
 * Base for action bar views: subclasses reach the Toolbar child by id and the activity hosting the
 * view, found by unwrapping context wrappers.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.pelvivio.endurance.spectatorapp.R;

/**
 * Action bar container: holds the Toolbar with id toolbar as a child and finds its host activity.
 */
public class EventBaseActionBar extends FrameLayout {

    public EventBaseActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventBaseActionBar(Context context) {
        super(context);
    }

    /**
     * Looked up on each call; null when no child with id toolbar has been inflated.
     */
    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    protected Activity getActivity() {
        Context context = getContext();
        // A view's context may wrap the activity, so base contexts are unwrapped in turn; the
        // result is null when the chain ends without an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
