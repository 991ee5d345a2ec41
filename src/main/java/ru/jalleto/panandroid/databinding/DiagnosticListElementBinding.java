/*
 * Gives typed access to one row of the diagnostics list: a FrameLayout root holding an image, a
 * main text, delete and export buttons, a horizontal container and a divider. The inflate
 * overloads build the row from diagnostic_list_element and hand it to bind, which resolves all six
 * children before it constructs the binding. The lookups are nested, so they run in a fixed order,
 * and the first absent ID stops the search with a NullPointerException that names it. IDs after
 * that one are not checked.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class DiagnosticListElementBinding implements ViewBinding {

    public final ImageButton diagLeButtonDelete;

    public final ImageButton diagLeButtonExport;

    /**
     * Kept as a plain View, so bind applies no cast and accepts any widget type that has this ID.
     */
    public final View diagLeDivider;

    public final LinearLayout diagLeHorlayout;

    public final ImageView diagLeImage;

    public final TextView diagLeMainText;

    private final FrameLayout rootView;

    private DiagnosticListElementBinding(FrameLayout rootView, ImageButton diagLeButtonDelete, ImageButton diagLeButtonExport, View diagLeDivider, LinearLayout diagLeHorlayout, ImageView diagLeImage, TextView diagLeMainText) {
        this.rootView = rootView;
        this.diagLeButtonDelete = diagLeButtonDelete;
        this.diagLeButtonExport = diagLeButtonExport;
        this.diagLeDivider = diagLeDivider;
        this.diagLeHorlayout = diagLeHorlayout;
        this.diagLeImage = diagLeImage;
        this.diagLeMainText = diagLeMainText;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static DiagnosticListElementBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing the parent with attachToParent false lets the inflater build layout params from it
     * without adding the row. Passing true adds the row at once and needs a non-null parent.
     */
    public static DiagnosticListElementBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.diagnostic_list_element, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Lookup order is delete button, export button, divider, container, image, main text. For
     * example, a layout lacking both the image and the text reports only the image. Every found
     * view except the divider is cast, so a matching ID on the wrong widget class throws
     * ClassCastException.
     */
    public static DiagnosticListElementBinding bind(View rootView) {
        View view = ViewBindings.findChildViewById(rootView, R.id.diag_le_button_delete);
        if (view != null) {
            ImageButton diagLeButtonDelete = (ImageButton)view;
            view = ViewBindings.findChildViewById(rootView, R.id.diag_le_button_export);
            if (view != null) {
                ImageButton diagLeButtonExport = (ImageButton)view;
                view = ViewBindings.findChildViewById(rootView, R.id.diag_le_divider);
                if (view != null) {
                    // No cast here, in line with the divider field's plain View type.
                    View diagLeDivider = view;
                    view = ViewBindings.findChildViewById(rootView, R.id.diag_le_horlayout);
                    if (view != null) {
                        LinearLayout diagLeHorlayout = (LinearLayout)view;
                        view = ViewBindings.findChildViewById(rootView, R.id.diag_le_image);
                        if (view != null) {
                            ImageView diagLeImage = (ImageView)view;
                            view = ViewBindings.findChildViewById(rootView, R.id.diag_le_main_text);
                            // The main text is the final lookup; the root is cast to FrameLayout
                            // only at construction.
                            if (view != null)
                                return new DiagnosticListElementBinding((FrameLayout)rootView, diagLeButtonDelete, diagLeButtonExport, diagLeDivider, diagLeHorlayout, diagLeImage, (TextView)view);
                            // The message appends the package-qualified resource name, for example
                            // ru.jalleto.panandroid:id/diag_le_main_text.
                            String missingId = rootView.getResources().getResourceName(R.id.diag_le_main_text);
                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                        }
                        String missingId = rootView.getResources().getResourceName(R.id.diag_le_image);
                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                    }
                    String missingId = rootView.getResources().getResourceName(R.id.diag_le_horlayout);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                }
                String missingId = rootView.getResources().getResourceName(R.id.diag_le_divider);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
            String missingId = rootView.getResources().getResourceName(R.id.diag_le_button_export);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        String missingId = rootView.getResources().getResourceName(R.id.diag_le_button_delete);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
