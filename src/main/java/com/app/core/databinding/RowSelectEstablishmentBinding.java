/*
 * Wraps one establishment row: a LinearLayout root holding a name text and a check box. Both are
 * looked up once by id when the binding is built, so callers reach them through its fields.
 */
package com.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.magnitudegold.rb.R;

/**
 * View binding of row_select_establishment, written as Android's view binding generates it.
 */
public final class RowSelectEstablishmentBinding {
    private final LinearLayout rootView;
    public final TextView nameText;
    public final LinearLayout rowLayout;
    public final CheckBox selectCheckBox;

    private RowSelectEstablishmentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.nameText = rootView.findViewById(R.id.nameText);
        // The row layout is the root itself, so rowLayout and getRoot return the same view.
        this.rowLayout = rootView;
        this.selectCheckBox = rootView.findViewById(R.id.selectCheckBox);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static RowSelectEstablishmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, then adds the view to parent only when asked.
        View root = inflater.inflate(R.layout.row_select_establishment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new RowSelectEstablishmentBinding((LinearLayout) root);
    }
}
