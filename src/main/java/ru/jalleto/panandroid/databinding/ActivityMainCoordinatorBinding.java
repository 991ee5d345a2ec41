/*
 * Holds typed references to the main screen's drawer, its navigation view and the nested app bar
 * binding, all taken from the activity_main_coordinator layout. inflate builds the view tree and
 * passes it to bind. bind looks up each required child by ID and stops with a NullPointerException
 * naming the first one missing.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import ru.jalleto.panandroid.R;

public final class ActivityMainCoordinatorBinding implements ViewBinding {

    public final AppBarMainBinding appBarMain;

    public final DrawerLayout drawerLayout;

    public final NavigationView newNavView;

    private final DrawerLayout rootView;

    /**
     * rootView and drawerLayout receive the same DrawerLayout object, because bind casts the root
     * once for each.
     */
    private ActivityMainCoordinatorBinding(DrawerLayout rootView, AppBarMainBinding appBarMain, DrawerLayout drawerLayout, NavigationView newNavView) {
        this.rootView = rootView;
        this.appBarMain = appBarMain;
        this.drawerLayout = drawerLayout;
        this.newNavView = newNavView;
    }

    public DrawerLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainCoordinatorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated without attaching, so the parent only supplies layout params. When
     * attachToParent is true, parent must be non-null or addView throws.
     */
    public static ActivityMainCoordinatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main_coordinator, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ActivityMainCoordinatorBinding bind(View rootView) {
        View view = ViewBindings.findChildViewById(rootView, R.id.app_bar_main);
        if (view != null) {
            // Hands the found child to the nested binding, which runs its own lookups and can
            // throw for a missing toolbar or progress view before the navigation view is checked.
            AppBarMainBinding appBarMain = AppBarMainBinding.bind(view);
            DrawerLayout drawerLayout = (DrawerLayout)rootView;
            NavigationView newNavView = (NavigationView)ViewBindings.findChildViewById(rootView, R.id.new_nav_view);
            if (newNavView != null)
                return new ActivityMainCoordinatorBinding((DrawerLayout)rootView, appBarMain, drawerLayout, newNavView);
            // getResourceName yields the package-qualified name, for example
            // ru.jalleto.panandroid:id/new_nav_view, which is appended to the message.
            String missingId = rootView.getResources().getResourceName(R.id.new_nav_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        String missingId = rootView.getResources().getResourceName(R.id.app_bar_main);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
