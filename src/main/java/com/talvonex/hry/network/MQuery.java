/*
 * Wraps view lookup and setup in chained calls. The root is either a view or an activity, id()
 * picks the current view under it, and text, image, clicked and visibility act on that view.
 * request() starts a NetAccess bound to the same context.
 */
package com.talvonex.hry.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Finds a view under its root and sets it up; every call does nothing when the view is absent.
 */
public class MQuery {
    private final Context context;
    private final View root;
    private final Activity activity;
    private View view;

    public MQuery(View root) {
        this.root = root;
        this.activity = null;
        this.context = root.getContext();
    }

    public MQuery(Activity activity) {
        this.root = null;
        this.activity = activity;
        this.context = activity;
    }

    public MQuery id(int id) {
        // Must be called before the setters; until then view is null and the setters do nothing.
        view = root != null ? root.findViewById(id) : activity.findViewById(id);
        return this;
    }

    public MQuery clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public MQuery text(String text) {
        // Any TextView subclass, such as a Button, also takes the text; other views are skipped.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public MQuery image(String url) {
        if (view instanceof ImageView) {
            Glide.with(context).load(url).into((ImageView) view);
        }
        return this;
    }

    public MQuery visibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public NetAccess request() {
        return new NetAccess(context);
    }
}
