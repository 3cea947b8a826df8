/*
 * Wraps the footer row of a list, whose layout root is itself a ProgressBar; inflate builds the
 * view and hands it to the private constructor.
 */
package com.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.magnitudegold.rb.R;

/**
 * View binding of row_recyclerview_footer, written as Android's view binding generates it.
 */
public final class RowRecyclerviewFooterBinding {
    private final ProgressBar rootView;

    private RowRecyclerviewFooterBinding(ProgressBar rootView) {
        this.rootView = rootView;
    }

    public ProgressBar getRoot() {
        return rootView;
    }

    public static RowRecyclerviewFooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false takes layout params from parent without adding the view; it is
        // added by hand only when attachToParent is true.
        View root = inflater.inflate(R.layout.row_recyclerview_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new RowRecyclerviewFooterBinding((ProgressBar) root);
    }
}
