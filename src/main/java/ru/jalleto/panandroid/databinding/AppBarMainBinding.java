/*
 * Binds the app bar layout, a CoordinatorLayout, to typed fields for its toolbar and for a
 * progress area made of a container, a bar and a title. bind is the only way to construct the
 * binding: the inflate overloads pass it a new view tree, and ActivityMainCoordinatorBinding calls
 * it directly on a child it has already found. Children are looked up in a fixed order, and the
 * first one absent aborts with a NullPointerException that carries its resource name.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class AppBarMainBinding implements ViewBinding {

    public final LinearLayout layoutProgressBar;

    public final ProgressBar progressBar;

    public final TextView progressTitle;

    public final Toolbar toolbar;

    private final CoordinatorLayout rootView;

    private AppBarMainBinding(CoordinatorLayout rootView, LinearLayout layoutProgressBar, ProgressBar progressBar, TextView progressTitle, Toolbar toolbar) {
        this.rootView = rootView;
        this.layoutProgressBar = layoutProgressBar;
        this.progressBar = progressBar;
        this.progressTitle = progressTitle;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static AppBarMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachment off so the parent only provides layout params. If attachToParent is
     * true, the view is added afterwards, and a null parent then makes addView throw.
     */
    public static AppBarMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.app_bar_main, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Lookups run in the order container, bar, title, toolbar. Each found view is cast to its
     * field type, so an element with the right ID but a different widget class throws
     * ClassCastException. The root itself must be a CoordinatorLayout.
     */
    public static AppBarMainBinding bind(View rootView) {
        View view = ViewBindings.findChildViewById(rootView, R.id.layoutProgressBar);
        if (view != null) {
            LinearLayout layoutProgressBar = (LinearLayout)view;
            view = ViewBindings.findChildViewById(rootView, R.id.progressBar);
            if (view != null) {
                ProgressBar progressBar = (ProgressBar)view;
                view = ViewBindings.findChildViewById(rootView, R.id.progressTitle);
                if (view != null) {
                    TextView progressTitle = (TextView)view;
                    view = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                    // The toolbar is the last lookup, so reaching the constructor means all four
                    // children were found.
                    if (view != null)
                        return new AppBarMainBinding((CoordinatorLayout)rootView, layoutProgressBar, progressBar, progressTitle, (Toolbar)view);
                    // For example, a missing toolbar gives the message "Missing required view with
                    // ID: ru.jalleto.panandroid:id/toolbar".
                    String missingId = rootView.getResources().getResourceName(R.id.toolbar);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                }
                String missingId = rootView.getResources().getResourceName(R.id.progressTitle);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
            String missingId = rootView.getResources().getResourceName(R.id.progressBar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        String missingId = rootView.getResources().getResourceName(R.id.layoutProgressBar);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
