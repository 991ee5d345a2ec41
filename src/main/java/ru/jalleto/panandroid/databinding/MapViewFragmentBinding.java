/*
 * Holds typed references to the views of the map_view_fragment layout, so callers reach them
 * without doing their own id lookups. A binding is made in one of two ways: inflate builds the
 * layout and hands its root to bind, or a caller calls bind directly on a root it already has.
 * bind looks up each required child id in a fixed order. It then either passes every found view to
 * the private constructor or throws, naming the first id it could not find. Every field is final
 * and set once, so a binding never changes after creation, and mainLayout is the root view itself.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;
import ru.jalleto.panandroid.ui.MapWindow;

/**
 * Implements ViewBinding so code that only knows the interface can still reach the root through
 * getRoot. The constructor is private, so instances come only from bind or from the inflate
 * overloads that call it.
 */
public final class MapViewFragmentBinding implements ViewBinding {
  /**
   * The view passed to bind, typed as ConstraintLayout because bind casts it. It is the same
   * object that mainLayout holds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btCenterGps;

  @NonNull
  public final ImageButton btMapList;

  @NonNull
  public final ImageButton btRecordRoute;

  @NonNull
  public final ImageButton btScaleDecrease;

  @NonNull
  public final ImageButton btScaleIncrease;

  @NonNull
  public final ImageButton btShowMenu;

  @NonNull
  public final ImageButton btStartLocation;

  @NonNull
  public final LinearLayout gpsLayout;

  @NonNull
  public final ImageView imageDistanceInLine;

  @NonNull
  public final TextView labelCoordinates;

  @NonNull
  public final LinearLayout layoutBtScale;

  @NonNull
  public final LinearLayout layoutCurrentCoords;

  @NonNull
  public final LinearLayout layoutCurrentScale;

  /**
   * Not found by id: bind assigns the root view itself here, so this field and getRoot return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView mapRepaintText;

  /**
   * Its type comes from the app's own ui package. A view of another class under R.id.mapWindow
   * would make the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final MapWindow mapWindow;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView textCoordinates;

  @NonNull
  public final TextView textCurrentScale;

  @NonNull
  public final TextView textDistanceInLine;

  /**
   * Only stores references; the null checks all happen in bind before this runs, which is what
   * lets every parameter carry NonNull.
   */
  private MapViewFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btCenterGps, @NonNull ImageButton btMapList,
      @NonNull ImageButton btRecordRoute, @NonNull ImageButton btScaleDecrease,
      @NonNull ImageButton btScaleIncrease, @NonNull ImageButton btShowMenu,
      @NonNull ImageButton btStartLocation, @NonNull LinearLayout gpsLayout,
      @NonNull ImageView imageDistanceInLine, @NonNull TextView labelCoordinates,
      @NonNull LinearLayout layoutBtScale, @NonNull LinearLayout layoutCurrentCoords,
      @NonNull LinearLayout layoutCurrentScale, @NonNull ConstraintLayout mainLayout,
      @NonNull TextView mapRepaintText, @NonNull MapWindow mapWindow,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout progressLayout,
      @NonNull TextView progressText, @NonNull TextView textCoordinates,
      @NonNull TextView textCurrentScale, @NonNull TextView textDistanceInLine) {
    this.rootView = rootView;
    this.btCenterGps = btCenterGps;
    this.btMapList = btMapList;
    this.btRecordRoute = btRecordRoute;
    this.btScaleDecrease = btScaleDecrease;
    this.btScaleIncrease = btScaleIncrease;
    this.btShowMenu = btShowMenu;
    this.btStartLocation = btStartLocation;
    this.gpsLayout = gpsLayout;
    this.imageDistanceInLine = imageDistanceInLine;
    this.labelCoordinates = labelCoordinates;
    this.layoutBtScale = layoutBtScale;
    this.layoutCurrentCoords = layoutCurrentCoords;
    this.layoutCurrentScale = layoutCurrentScale;
    this.mainLayout = mainLayout;
    this.mapRepaintText = mapRepaintText;
    this.mapWindow = mapWindow;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
    this.textCoordinates = textCoordinates;
    this.textCurrentScale = textCurrentScale;
    this.textDistanceInLine = textDistanceInLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static MapViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, because with true the inflater
    // returns parent instead of the new root, and bind needs the new root. The parent is still
    // passed so the root gets layout params suited to it.
    View root = inflater.inflate(R.layout.map_view_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it. The
    // root is added before bind runs, so a missing child throws after the root is already
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view built from this layout, not only one from inflate. rootView must be a
   * ConstraintLayout whose subtree holds every id below, each with the declared view class.
   */
  @NonNull
  public static MapViewFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each failed lookup breaks out of this block with id still set to the id being sought;
    // reaching the return means every view was found. Example: if bt_map_list is absent,
    // bt_center_gps is found, id becomes R.id.bt_map_list, its null check breaks out, and the
    // message names bt_map_list.
    missingId: {
      // Lookups run in this order, so when several views are missing, only the first one in this
      // sequence is reported.
      id = R.id.bt_center_gps;
      ImageButton btCenterGps = ViewBindings.findChildViewById(rootView, id);
      if (btCenterGps == null) {
        break missingId;
      }

      id = R.id.bt_map_list;
      ImageButton btMapList = ViewBindings.findChildViewById(rootView, id);
      if (btMapList == null) {
        break missingId;
      }

      id = R.id.bt_record_route;
      ImageButton btRecordRoute = ViewBindings.findChildViewById(rootView, id);
      if (btRecordRoute == null) {
        break missingId;
      }

      id = R.id.bt_scale_decrease;
      ImageButton btScaleDecrease = ViewBindings.findChildViewById(rootView, id);
      if (btScaleDecrease == null) {
        break missingId;
      }

      id = R.id.bt_scale_increase;
      ImageButton btScaleIncrease = ViewBindings.findChildViewById(rootView, id);
      if (btScaleIncrease == null) {
        break missingId;
      }

      id = R.id.bt_show_menu;
      ImageButton btShowMenu = ViewBindings.findChildViewById(rootView, id);
      if (btShowMenu == null) {
        break missingId;
      }

      id = R.id.bt_start_location;
      ImageButton btStartLocation = ViewBindings.findChildViewById(rootView, id);
      if (btStartLocation == null) {
        break missingId;
      }

      id = R.id.gps_layout;
      LinearLayout gpsLayout = ViewBindings.findChildViewById(rootView, id);
      if (gpsLayout == null) {
        break missingId;
      }

      id = R.id.image_distanceInLine;
      ImageView imageDistanceInLine = ViewBindings.findChildViewById(rootView, id);
      if (imageDistanceInLine == null) {
        break missingId;
      }

      id = R.id.label_coordinates;
      TextView labelCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (labelCoordinates == null) {
        break missingId;
      }

      id = R.id.layoutBtScale;
      LinearLayout layoutBtScale = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtScale == null) {
        break missingId;
      }

      id = R.id.layoutCurrentCoords;
      LinearLayout layoutCurrentCoords = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrentCoords == null) {
        break missingId;
      }

      id = R.id.layoutCurrentScale;
      LinearLayout layoutCurrentScale = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrentScale == null) {
        break missingId;
      }

      // mainLayout is the root itself, so there is no lookup or null check for it. This cast runs
      // only after the thirteen lookups above succeed, so a missing earlier child is reported
      // before a wrong root type.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.map_repaint_text;
      TextView mapRepaintText = ViewBindings.findChildViewById(rootView, id);
      if (mapRepaintText == null) {
        break missingId;
      }

      id = R.id.mapWindow;
      MapWindow mapWindow = ViewBindings.findChildViewById(rootView, id);
      if (mapWindow == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.text_coordinates;
      TextView textCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (textCoordinates == null) {
        break missingId;
      }

      id = R.id.text_currentScale;
      TextView textCurrentScale = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentScale == null) {
        break missingId;
      }

      id = R.id.text_distanceInLine;
      TextView textDistanceInLine = ViewBindings.findChildViewById(rootView, id);
      if (textDistanceInLine == null) {
        break missingId;
      }

      // Every lookup succeeded, so all twenty-three constructor arguments are non-null here.
      return new MapViewFragmentBinding((ConstraintLayout) rootView, btCenterGps, btMapList,
          btRecordRoute, btScaleDecrease, btScaleIncrease, btShowMenu, btStartLocation, gpsLayout,
          imageDistanceInLine, labelCoordinates, layoutBtScale, layoutCurrentCoords,
          layoutCurrentScale, mainLayout, mapRepaintText, mapWindow, progressBar, progressLayout,
          progressText, textCoordinates, textCurrentScale, textDistanceInLine);
    }
    // Turns the numeric id into its resource name, in Android's package:type/entry form, so the
    // message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws an unchecked NullPointerException, so callers need not declare or catch it; the
    // message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
