/*
 * Holds typed references to the views of the chart popup layout: labels, a line chart, min/max and
 * unit text, five tab labels and zoom controls. The inflate overloads inflate that layout and pass
 * its root to bind. bind looks up seventeen views beneath the root in a fixed order and passes
 * them to the private constructor. bind throws on the first missing id, so every field of a
 * returned binding is non-null. Nothing here sets text, listeners or chart data; callers do that
 * through the public fields after inflation.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.evvotro.evratix.R;

public final class PopupContentBinding implements ViewBinding {
  /**
   * No public field exposes the root; callers reach it only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView Close;

  @NonNull
  public final TextView SecondLabel;

  @NonNull
  public final TextView TitleLabel;

  @NonNull
  public final LinearLayout controlsLayout;

  /**
   * bind assigns whatever view carries this id. findChildViewById returns a generic type, so if
   * that view is not a LineChart, the ClassCastException is raised at the assignment in bind, not
   * in the library call.
   */
  @NonNull
  public final LineChart popupChart;

  @NonNull
  public final TextView popupDisplayTime;

  @NonNull
  public final TextView popupDisplayUnits;

  @NonNull
  public final TextView popupMinMax;

  @NonNull
  public final TextView popupTitle;

  @NonNull
  public final TextView tabAcceleration;

  @NonNull
  public final TextView tabDistance;

  @NonNull
  public final TextView tabJerk;

  @NonNull
  public final TextView tabNoise;

  @NonNull
  public final TextView tabSpeed;

  @NonNull
  public final ImageView zoomInButton;

  @NonNull
  public final ImageView zoomOutButton;

  @NonNull
  public final TextView zoomToFit;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private PopupContentBinding(@NonNull LinearLayout rootView, @NonNull TextView Close,
      @NonNull TextView SecondLabel, @NonNull TextView TitleLabel,
      @NonNull LinearLayout controlsLayout, @NonNull LineChart popupChart,
      @NonNull TextView popupDisplayTime, @NonNull TextView popupDisplayUnits,
      @NonNull TextView popupMinMax, @NonNull TextView popupTitle,
      @NonNull TextView tabAcceleration, @NonNull TextView tabDistance, @NonNull TextView tabJerk,
      @NonNull TextView tabNoise, @NonNull TextView tabSpeed, @NonNull ImageView zoomInButton,
      @NonNull ImageView zoomOutButton, @NonNull TextView zoomToFit) {
    this.rootView = rootView;
    this.Close = Close;
    this.SecondLabel = SecondLabel;
    this.TitleLabel = TitleLabel;
    this.controlsLayout = controlsLayout;
    this.popupChart = popupChart;
    this.popupDisplayTime = popupDisplayTime;
    this.popupDisplayUnits = popupDisplayUnits;
    this.popupMinMax = popupMinMax;
    this.popupTitle = popupTitle;
    this.tabAcceleration = tabAcceleration;
    this.tabDistance = tabDistance;
    this.tabJerk = tabJerk;
    this.tabNoise = tabNoise;
    this.tabSpeed = tabSpeed;
    this.zoomInButton = zoomInButton;
    this.zoomOutButton = zoomOutButton;
    this.zoomToFit = zoomToFit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment; the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here. That way the return value is the layout root, and
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.popup_content, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the failed view. For
    // example, if the first fourteen views exist but zoomInButton does not, id ends as
    // R.id.zoomInButton, and zoomOutButton and zoomToFit are never searched for.
    missingId: {
      // The order of these lookups decides which id is reported. If both Close and zoomToFit are
      // missing, only Close appears in the exception.
      id = R.id.Close;
      TextView Close = ViewBindings.findChildViewById(rootView, id);
      if (Close == null) {
        break missingId;
      }

      id = R.id.SecondLabel;
      TextView SecondLabel = ViewBindings.findChildViewById(rootView, id);
      if (SecondLabel == null) {
        break missingId;
      }

      id = R.id.TitleLabel;
      TextView TitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (TitleLabel == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.popupChart;
      LineChart popupChart = ViewBindings.findChildViewById(rootView, id);
      if (popupChart == null) {
        break missingId;
      }

      id = R.id.popupDisplayTime;
      TextView popupDisplayTime = ViewBindings.findChildViewById(rootView, id);
      if (popupDisplayTime == null) {
        break missingId;
      }

      id = R.id.popupDisplayUnits;
      TextView popupDisplayUnits = ViewBindings.findChildViewById(rootView, id);
      if (popupDisplayUnits == null) {
        break missingId;
      }

      id = R.id.popupMinMax;
      TextView popupMinMax = ViewBindings.findChildViewById(rootView, id);
      if (popupMinMax == null) {
        break missingId;
      }

      id = R.id.popupTitle;
      TextView popupTitle = ViewBindings.findChildViewById(rootView, id);
      if (popupTitle == null) {
        break missingId;
      }

      id = R.id.tabAcceleration;
      TextView tabAcceleration = ViewBindings.findChildViewById(rootView, id);
      if (tabAcceleration == null) {
        break missingId;
      }

      id = R.id.tabDistance;
      TextView tabDistance = ViewBindings.findChildViewById(rootView, id);
      if (tabDistance == null) {
        break missingId;
      }

      id = R.id.tabJerk;
      TextView tabJerk = ViewBindings.findChildViewById(rootView, id);
      if (tabJerk == null) {
        break missingId;
      }

      id = R.id.tabNoise;
      TextView tabNoise = ViewBindings.findChildViewById(rootView, id);
      if (tabNoise == null) {
        break missingId;
      }

      id = R.id.tabSpeed;
      TextView tabSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tabSpeed == null) {
        break missingId;
      }

      id = R.id.zoomInButton;
      ImageView zoomInButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomInButton == null) {
        break missingId;
      }

      id = R.id.zoomOutButton;
      ImageView zoomOutButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutButton == null) {
        break missingId;
      }

      id = R.id.zoomToFit;
      TextView zoomToFit = ViewBindings.findChildViewById(rootView, id);
      if (zoomToFit == null) {
        break missingId;
      }

      // Unlike the lookups, the root cast happens last. A root that is not a LinearLayout fails
      // with ClassCastException only after all seventeen views were found.
      return new PopupContentBinding((LinearLayout) rootView, Close, SecondLabel, TitleLabel,
          controlsLayout, popupChart, popupDisplayTime, popupDisplayUnits, popupMinMax, popupTitle,
          tabAcceleration, tabDistance, tabJerk, tabNoise, tabSpeed, zoomInButton, zoomOutButton,
          zoomToFit);
    }
    // Reached only through a break, when id holds the first missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
