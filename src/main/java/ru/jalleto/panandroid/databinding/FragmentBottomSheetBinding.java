/*
 * Wraps the bottom sheet layout, whose only bound view is its FrameLayout root.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import ru.jalleto.panandroid.R;

public final class FragmentBottomSheetBinding implements ViewBinding {
    private final FrameLayout rootView;

    private FragmentBottomSheetBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FragmentBottomSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_bottom_sheet, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * With no child views to resolve, bind rejects only a null root, using a NullPointerException
     * whose message is just "rootView". Any other root is cast, so a root that is not a
     * FrameLayout throws ClassCastException.
     */
    public static FragmentBottomSheetBinding bind(View rootView) {
        if (rootView != null)
            return new FragmentBottomSheetBinding((FrameLayout)rootView);
        throw new NullPointerException("rootView");
    }
}
