/*
 * Binds the diagnostics screen layout: a LinearLayout root with an activation checkbox, a label
 * and a RecyclerView for the list. inflate builds the tree from fragment_diagonstics and forwards
 * it to bind. bind resolves the three children in order and throws a NullPointerException naming
 * the first missing one.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class FragmentDiagonsticsBinding implements ViewBinding {

    public final CheckBox diagCbActivate;

    public final TextView diagRecLabel;

    public final RecyclerView diagRecView;

    private final LinearLayout rootView;

    private FragmentDiagonsticsBinding(LinearLayout rootView, CheckBox diagCbActivate, TextView diagRecLabel, RecyclerView diagRecView) {
        this.rootView = rootView;
        this.diagCbActivate = diagCbActivate;
        this.diagRecLabel = diagRecLabel;
        this.diagRecView = diagRecView;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FragmentDiagonsticsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only shapes layout params. When attachToParent is
     * true, the root is added afterwards, and a null parent makes addView throw.
     */
    public static FragmentDiagonsticsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_diagonstics, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * The checkbox is looked up first, then the label, then the list, and each found view is cast.
     * A matching ID on a different widget type fails with ClassCastException, and the root must be
     * a LinearLayout.
     */
    public static FragmentDiagonsticsBinding bind(View rootView) {
        View view = ViewBindings.findChildViewById(rootView, R.id.diag_cb_activate);
        if (view != null) {
            CheckBox diagCbActivate = (CheckBox)view;
            view = ViewBindings.findChildViewById(rootView, R.id.diag_rec_label);
            if (view != null) {
                TextView diagRecLabel = (TextView)view;
                view = ViewBindings.findChildViewById(rootView, R.id.diag_rec_view);
                if (view != null)
                    return new FragmentDiagonsticsBinding((LinearLayout)rootView, diagCbActivate, diagRecLabel, (RecyclerView)view);
                // For example, a missing list gives "Missing required view with ID:
                // ru.jalleto.panandroid:id/diag_rec_view".
                String missingId = rootView.getResources().getResourceName(R.id.diag_rec_view);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
            String missingId = rootView.getResources().getResourceName(R.id.diag_rec_label);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        String missingId = rootView.getResources().getResourceName(R.id.diag_cb_activate);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
