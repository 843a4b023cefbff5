/*
 * Wraps one inflated fragment_testdetails layout: the root LinearLayout plus 56 typed, final
 * references to views found under it by resource id. Callers use inflate to build the hierarchy,
 * and optionally attach it to a parent, or use bind when the views already exist; inflate always
 * ends in bind. bind resolves every id in one fixed order and calls the private constructor only
 * when all lookups succeed, so every view field is non-null once an instance exists. A layout
 * lacking any one of the ids makes bind throw rather than return a partly filled object.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.evvotro.evratix.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot, while the view fields
 * stay public and final and are read directly. With no setters, an instance points at the same
 * views for its whole lifetime, so a fresh binding is needed whenever the layout is inflated
 * again.
 */
public final class FragmentTestdetailsBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, narrowed to LinearLayout by the cast in bind; unlike the other
   * fields it is private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view fields appear in the same order as the constructor parameters and the lookups in
   * bind; keeping the three lists aligned is what lets a new view be added without shifting
   * others.
   */
  @NonNull
  public final ImageView CloudButton;

  @NonNull
  public final TextView Return;

  @NonNull
  public final TextView ReturnTest;

  @NonNull
  public final ImageView Send;

  @NonNull
  public final TextView TitleLabel;

  /**
   * First of a five-field set that repeats for distance, jerk, noise and speed: a LineChart, then
   * Drawable, DrawableWhite and MinMax TextViews, then a link LinearLayout, in that order in the
   * fields, the constructor and bind.
   */
  @NonNull
  public final LineChart accelerationChart;

  @NonNull
  public final TextView accelerationDrawable;

  @NonNull
  public final TextView accelerationDrawableWhite;

  @NonNull
  public final TextView accelerationMinMax;

  @NonNull
  public final LinearLayout accelerationlink;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final ImageView deleteTestButton;

  @NonNull
  public final LineChart distanceChart;

  @NonNull
  public final TextView distanceDrawable;

  @NonNull
  public final TextView distanceDrawableWhite;

  @NonNull
  public final TextView distanceMinMax;

  @NonNull
  public final LinearLayout distancelink;

  @NonNull
  public final ImageView editButton;

  /**
   * The two EditText fields are the only editable text views held here; every other text field is
   * a plain TextView, and bind requires these two to be EditText or a subclass.
   */
  @NonNull
  public final EditText editDescription;

  @NonNull
  public final EditText editTitle;

  @NonNull
  public final TextView empty1;

  /**
   * First of a five-field set repeated for outsideLimits and withinLimits: Arrow and Icon
   * ImageViews, a Layout LinearLayout, then Message and Title TextViews.
   */
  @NonNull
  public final ImageView errorTestArrow;

  @NonNull
  public final ImageView errorTestIcon;

  @NonNull
  public final LinearLayout errorTestLayout;

  @NonNull
  public final TextView errorTestMessage;

  @NonNull
  public final TextView errorTestTitle;

  @NonNull
  public final LineChart jerkChart;

  @NonNull
  public final TextView jerkDrawable;

  @NonNull
  public final TextView jerkDrawableWhite;

  @NonNull
  public final TextView jerkMinMax;

  @NonNull
  public final LinearLayout jerklink;

  @NonNull
  public final TextView lastTimeTextView;

  @NonNull
  public final LineChart noiseChart;

  @NonNull
  public final TextView noiseDrawable;

  @NonNull
  public final TextView noiseDrawableWhite;

  @NonNull
  public final TextView noiseMinMax;

  @NonNull
  public final LinearLayout noiselink;

  @NonNull
  public final ImageView outsideLimitsArrow;

  @NonNull
  public final ImageView outsideLimitsIcon;

  @NonNull
  public final LinearLayout outsideLimitsLayout;

  @NonNull
  public final TextView outsideLimitsMessage;

  @NonNull
  public final TextView outsideLimitsTitle;

  @NonNull
  public final TextView recordDate;

  @NonNull
  public final TextView recordDescription;

  @NonNull
  public final TextView recordTitle;

  @NonNull
  public final ImageView saveTitleButton;

  @NonNull
  public final LineChart speedChart;

  @NonNull
  public final TextView speedDrawable;

  @NonNull
  public final TextView speedDrawableWhite;

  @NonNull
  public final TextView speedMinMax;

  @NonNull
  public final LinearLayout speedlink;

  @NonNull
  public final ImageView withinLimitsArrow;

  @NonNull
  public final ImageView withinLimitsIcon;

  @NonNull
  public final LinearLayout withinLimitsLayout;

  @NonNull
  public final TextView withinLimitsMessage;

  @NonNull
  public final TextView withinLimitsTitle;

  /**
   * Private, so bind is the only way to create an instance; it stores each argument as given and
   * checks nothing, relying on bind having already rejected nulls. Parameter order must match the
   * argument list in bind exactly, because many neighbours share a type, for example three
   * TextViews in a row in each chart set, and a swap would still compile yet bind the wrong view
   * to a field.
   */
  private FragmentTestdetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView CloudButton,
      @NonNull TextView Return, @NonNull TextView ReturnTest, @NonNull ImageView Send,
      @NonNull TextView TitleLabel, @NonNull LineChart accelerationChart,
      @NonNull TextView accelerationDrawable, @NonNull TextView accelerationDrawableWhite,
      @NonNull TextView accelerationMinMax, @NonNull LinearLayout accelerationlink,
      @NonNull ImageView cancelButton, @NonNull ImageView deleteTestButton,
      @NonNull LineChart distanceChart, @NonNull TextView distanceDrawable,
      @NonNull TextView distanceDrawableWhite, @NonNull TextView distanceMinMax,
      @NonNull LinearLayout distancelink, @NonNull ImageView editButton,
      @NonNull EditText editDescription, @NonNull EditText editTitle, @NonNull TextView empty1,
      @NonNull ImageView errorTestArrow, @NonNull ImageView errorTestIcon,
      @NonNull LinearLayout errorTestLayout, @NonNull TextView errorTestMessage,
      @NonNull TextView errorTestTitle, @NonNull LineChart jerkChart,
      @NonNull TextView jerkDrawable, @NonNull TextView jerkDrawableWhite,
      @NonNull TextView jerkMinMax, @NonNull LinearLayout jerklink,
      @NonNull TextView lastTimeTextView, @NonNull LineChart noiseChart,
      @NonNull TextView noiseDrawable, @NonNull TextView noiseDrawableWhite,
      @NonNull TextView noiseMinMax, @NonNull LinearLayout noiselink,
      @NonNull ImageView outsideLimitsArrow, @NonNull ImageView outsideLimitsIcon,
      @NonNull LinearLayout outsideLimitsLayout, @NonNull TextView outsideLimitsMessage,
      @NonNull TextView outsideLimitsTitle, @NonNull TextView recordDate,
      @NonNull TextView recordDescription, @NonNull TextView recordTitle,
      @NonNull ImageView saveTitleButton, @NonNull LineChart speedChart,
      @NonNull TextView speedDrawable, @NonNull TextView speedDrawableWhite,
      @NonNull TextView speedMinMax, @NonNull LinearLayout speedlink,
      @NonNull ImageView withinLimitsArrow, @NonNull ImageView withinLimitsIcon,
      @NonNull LinearLayout withinLimitsLayout, @NonNull TextView withinLimitsMessage,
      @NonNull TextView withinLimitsTitle) {
    this.rootView = rootView;
    // Each assignment copies a reference, not a view, so reading a field and searching the tree
    // reach the same object.
    this.CloudButton = CloudButton;
    this.Return = Return;
    this.ReturnTest = ReturnTest;
    this.Send = Send;
    this.TitleLabel = TitleLabel;
    this.accelerationChart = accelerationChart;
    this.accelerationDrawable = accelerationDrawable;
    this.accelerationDrawableWhite = accelerationDrawableWhite;
    this.accelerationMinMax = accelerationMinMax;
    this.accelerationlink = accelerationlink;
    this.cancelButton = cancelButton;
    this.deleteTestButton = deleteTestButton;
    this.distanceChart = distanceChart;
    this.distanceDrawable = distanceDrawable;
    this.distanceDrawableWhite = distanceDrawableWhite;
    this.distanceMinMax = distanceMinMax;
    this.distancelink = distancelink;
    this.editButton = editButton;
    this.editDescription = editDescription;
    this.editTitle = editTitle;
    this.empty1 = empty1;
    this.errorTestArrow = errorTestArrow;
    this.errorTestIcon = errorTestIcon;
    this.errorTestLayout = errorTestLayout;
    this.errorTestMessage = errorTestMessage;
    this.errorTestTitle = errorTestTitle;
    this.jerkChart = jerkChart;
    this.jerkDrawable = jerkDrawable;
    this.jerkDrawableWhite = jerkDrawableWhite;
    this.jerkMinMax = jerkMinMax;
    this.jerklink = jerklink;
    this.lastTimeTextView = lastTimeTextView;
    this.noiseChart = noiseChart;
    this.noiseDrawable = noiseDrawable;
    this.noiseDrawableWhite = noiseDrawableWhite;
    this.noiseMinMax = noiseMinMax;
    this.noiselink = noiselink;
    this.outsideLimitsArrow = outsideLimitsArrow;
    this.outsideLimitsIcon = outsideLimitsIcon;
    this.outsideLimitsLayout = outsideLimitsLayout;
    this.outsideLimitsMessage = outsideLimitsMessage;
    this.outsideLimitsTitle = outsideLimitsTitle;
    this.recordDate = recordDate;
    this.recordDescription = recordDescription;
    this.recordTitle = recordTitle;
    this.saveTitleButton = saveTitleButton;
    this.speedChart = speedChart;
    this.speedDrawable = speedDrawable;
    this.speedDrawableWhite = speedDrawableWhite;
    this.speedMinMax = speedMinMax;
    this.speedlink = speedlink;
    this.withinLimitsArrow = withinLimitsArrow;
    this.withinLimitsIcon = withinLimitsIcon;
    this.withinLimitsLayout = withinLimitsLayout;
    this.withinLimitsMessage = withinLimitsMessage;
    this.withinLimitsTitle = withinLimitsTitle;
  }

  /**
   * Returns the root typed as LinearLayout, a covariant override of the View-returning ViewBinding
   * method, so callers need no cast; every call yields the same object.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attachment; with a null parent
   * LayoutInflater has no container to build layout params from, so the root's own layout_
   * attributes take effect only once some container adds it.
   */
  @NonNull
  public static FragmentTestdetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Lets a caller supply a parent for layout params without necessarily attaching the root to it.
   * Precondition: parent must be non-null when attachToParent is true, because the flag leads
   * straight to parent.addView.
   */
  @NonNull
  public static FragmentTestdetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot whatever the flag says, so inflate returns the layout's own
    // root rather than parent; with a non-null parent this still yields layout params from it.
    // Attachment is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_testdetails, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent before bind runs; if bind then throws for a
      // missing id, the root stays attached to parent.
      parent.addView(root);
    }
    // Binding the returned root, not parent, confines the lookups to this layout even when parent
    // already holds other views with matching ids.
    return bind(root);
  }

  /**
   * Accepts any view, but to succeed it must be a LinearLayout with all 56 ids somewhere under it;
   * otherwise it throws and returns nothing. It does not inflate or attach anything, so it suits
   * views that already exist.
   */
  @NonNull
  public static FragmentTestdetailsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, id still holds the resource id
    // whose lookup failed, for the error below.
    int id;
    // Each step sets id, looks the view up under rootView and breaks out of the block on null;
    // passing all 56 checks reaches the return. Only the first missing id is reported: if both
    // Send and speedChart were absent, the search stops at Send, the fourth lookup, and never
    // tries speedChart.
    missingId: {
      id = R.id.CloudButton;
      // findChildViewById is generic and returns whatever view carries the id, so the assignment's
      // type check does the narrowing: a view with the right id but an unrelated class fails here
      // with ClassCastException, not with the missing-id error.
      ImageView CloudButton = ViewBindings.findChildViewById(rootView, id);
      if (CloudButton == null) {
        break missingId;
      }

      id = R.id.Return;
      TextView Return = ViewBindings.findChildViewById(rootView, id);
      if (Return == null) {
        break missingId;
      }

      id = R.id.ReturnTest;
      TextView ReturnTest = ViewBindings.findChildViewById(rootView, id);
      if (ReturnTest == null) {
        break missingId;
      }

      id = R.id.Send;
      ImageView Send = ViewBindings.findChildViewById(rootView, id);
      if (Send == null) {
        break missingId;
      }

      id = R.id.TitleLabel;
      TextView TitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (TitleLabel == null) {
        break missingId;
      }

      id = R.id.accelerationChart;
      // LineChart lookups follow the same rule as the widget lookups; the view with this id must
      // be a LineChart or a subclass of it for the assignment to pass.
      LineChart accelerationChart = ViewBindings.findChildViewById(rootView, id);
      if (accelerationChart == null) {
        break missingId;
      }

      id = R.id.accelerationDrawable;
      TextView accelerationDrawable = ViewBindings.findChildViewById(rootView, id);
      if (accelerationDrawable == null) {
        break missingId;
      }

      id = R.id.accelerationDrawableWhite;
      TextView accelerationDrawableWhite = ViewBindings.findChildViewById(rootView, id);
      if (accelerationDrawableWhite == null) {
        break missingId;
      }

      id = R.id.accelerationMinMax;
      TextView accelerationMinMax = ViewBindings.findChildViewById(rootView, id);
      if (accelerationMinMax == null) {
        break missingId;
      }

      id = R.id.accelerationlink;
      LinearLayout accelerationlink = ViewBindings.findChildViewById(rootView, id);
      if (accelerationlink == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.deleteTestButton;
      ImageView deleteTestButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteTestButton == null) {
        break missingId;
      }

      id = R.id.distanceChart;
      LineChart distanceChart = ViewBindings.findChildViewById(rootView, id);
      if (distanceChart == null) {
        break missingId;
      }

      id = R.id.distanceDrawable;
      TextView distanceDrawable = ViewBindings.findChildViewById(rootView, id);
      if (distanceDrawable == null) {
        break missingId;
      }

      id = R.id.distanceDrawableWhite;
      TextView distanceDrawableWhite = ViewBindings.findChildViewById(rootView, id);
      if (distanceDrawableWhite == null) {
        break missingId;
      }

      id = R.id.distanceMinMax;
      TextView distanceMinMax = ViewBindings.findChildViewById(rootView, id);
      if (distanceMinMax == null) {
        break missingId;
      }

      id = R.id.distancelink;
      LinearLayout distancelink = ViewBindings.findChildViewById(rootView, id);
      if (distancelink == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.editDescription;
      // The view with this id must be an EditText; a plain TextView carrying the id would pass the
      // null check yet fail the type check on assignment.
      EditText editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.editTitle;
      EditText editTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTitle == null) {
        break missingId;
      }

      id = R.id.empty1;
      TextView empty1 = ViewBindings.findChildViewById(rootView, id);
      if (empty1 == null) {
        break missingId;
      }

      id = R.id.errorTestArrow;
      ImageView errorTestArrow = ViewBindings.findChildViewById(rootView, id);
      if (errorTestArrow == null) {
        break missingId;
      }

      id = R.id.errorTestIcon;
      ImageView errorTestIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorTestIcon == null) {
        break missingId;
      }

      id = R.id.errorTestLayout;
      LinearLayout errorTestLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorTestLayout == null) {
        break missingId;
      }

      id = R.id.errorTestMessage;
      TextView errorTestMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorTestMessage == null) {
        break missingId;
      }

      id = R.id.errorTestTitle;
      TextView errorTestTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTestTitle == null) {
        break missingId;
      }

      id = R.id.jerkChart;
      LineChart jerkChart = ViewBindings.findChildViewById(rootView, id);
      if (jerkChart == null) {
        break missingId;
      }

      id = R.id.jerkDrawable;
      TextView jerkDrawable = ViewBindings.findChildViewById(rootView, id);
      if (jerkDrawable == null) {
        break missingId;
      }

      id = R.id.jerkDrawableWhite;
      TextView jerkDrawableWhite = ViewBindings.findChildViewById(rootView, id);
      if (jerkDrawableWhite == null) {
        break missingId;
      }

      id = R.id.jerkMinMax;
      TextView jerkMinMax = ViewBindings.findChildViewById(rootView, id);
      if (jerkMinMax == null) {
        break missingId;
      }

      id = R.id.jerklink;
      LinearLayout jerklink = ViewBindings.findChildViewById(rootView, id);
      if (jerklink == null) {
        break missingId;
      }

      id = R.id.lastTimeTextView;
      TextView lastTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (lastTimeTextView == null) {
        break missingId;
      }

      id = R.id.noiseChart;
      LineChart noiseChart = ViewBindings.findChildViewById(rootView, id);
      if (noiseChart == null) {
        break missingId;
      }

      id = R.id.noiseDrawable;
      TextView noiseDrawable = ViewBindings.findChildViewById(rootView, id);
      if (noiseDrawable == null) {
        break missingId;
      }

      id = R.id.noiseDrawableWhite;
      TextView noiseDrawableWhite = ViewBindings.findChildViewById(rootView, id);
      if (noiseDrawableWhite == null) {
        break missingId;
      }

      id = R.id.noiseMinMax;
      TextView noiseMinMax = ViewBindings.findChildViewById(rootView, id);
      if (noiseMinMax == null) {
        break missingId;
      }

      id = R.id.noiselink;
      LinearLayout noiselink = ViewBindings.findChildViewById(rootView, id);
      if (noiselink == null) {
        break missingId;
      }

      id = R.id.outsideLimitsArrow;
      ImageView outsideLimitsArrow = ViewBindings.findChildViewById(rootView, id);
      if (outsideLimitsArrow == null) {
        break missingId;
      }

      id = R.id.outsideLimitsIcon;
      ImageView outsideLimitsIcon = ViewBindings.findChildViewById(rootView, id);
      if (outsideLimitsIcon == null) {
        break missingId;
      }

      id = R.id.outsideLimitsLayout;
      LinearLayout outsideLimitsLayout = ViewBindings.findChildViewById(rootView, id);
      if (outsideLimitsLayout == null) {
        break missingId;
      }

      id = R.id.outsideLimitsMessage;
      TextView outsideLimitsMessage = ViewBindings.findChildViewById(rootView, id);
      if (outsideLimitsMessage == null) {
        break missingId;
      }

      id = R.id.outsideLimitsTitle;
      TextView outsideLimitsTitle = ViewBindings.findChildViewById(rootView, id);
      if (outsideLimitsTitle == null) {
        break missingId;
      }

      id = R.id.recordDate;
      TextView recordDate = ViewBindings.findChildViewById(rootView, id);
      if (recordDate == null) {
        break missingId;
      }

      id = R.id.recordDescription;
      TextView recordDescription = ViewBindings.findChildViewById(rootView, id);
      if (recordDescription == null) {
        break missingId;
      }

      id = R.id.recordTitle;
      TextView recordTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordTitle == null) {
        break missingId;
      }

      id = R.id.saveTitleButton;
      ImageView saveTitleButton = ViewBindings.findChildViewById(rootView, id);
      if (saveTitleButton == null) {
        break missingId;
      }

      id = R.id.speedChart;
      LineChart speedChart = ViewBindings.findChildViewById(rootView, id);
      if (speedChart == null) {
        break missingId;
      }

      id = R.id.speedDrawable;
      TextView speedDrawable = ViewBindings.findChildViewById(rootView, id);
      if (speedDrawable == null) {
        break missingId;
      }

      id = R.id.speedDrawableWhite;
      TextView speedDrawableWhite = ViewBindings.findChildViewById(rootView, id);
      if (speedDrawableWhite == null) {
        break missingId;
      }

      id = R.id.speedMinMax;
      TextView speedMinMax = ViewBindings.findChildViewById(rootView, id);
      if (speedMinMax == null) {
        break missingId;
      }

      id = R.id.speedlink;
      LinearLayout speedlink = ViewBindings.findChildViewById(rootView, id);
      if (speedlink == null) {
        break missingId;
      }

      id = R.id.withinLimitsArrow;
      ImageView withinLimitsArrow = ViewBindings.findChildViewById(rootView, id);
      if (withinLimitsArrow == null) {
        break missingId;
      }

      id = R.id.withinLimitsIcon;
      ImageView withinLimitsIcon = ViewBindings.findChildViewById(rootView, id);
      if (withinLimitsIcon == null) {
        break missingId;
      }

      id = R.id.withinLimitsLayout;
      LinearLayout withinLimitsLayout = ViewBindings.findChildViewById(rootView, id);
      if (withinLimitsLayout == null) {
        break missingId;
      }

      id = R.id.withinLimitsMessage;
      TextView withinLimitsMessage = ViewBindings.findChildViewById(rootView, id);
      if (withinLimitsMessage == null) {
        break missingId;
      }

      id = R.id.withinLimitsTitle;
      TextView withinLimitsTitle = ViewBindings.findChildViewById(rootView, id);
      if (withinLimitsTitle == null) {
        break missingId;
      }

      // The cast of rootView runs only after all lookups succeed, so a root that is not a
      // LinearLayout but carries every id throws ClassCastException here, while one missing any id
      // throws the NullPointerException below first.
      return new FragmentTestdetailsBinding((LinearLayout) rootView, CloudButton, Return,
          ReturnTest, Send, TitleLabel, accelerationChart, accelerationDrawable,
          accelerationDrawableWhite, accelerationMinMax, accelerationlink, cancelButton,
          deleteTestButton, distanceChart, distanceDrawable, distanceDrawableWhite, distanceMinMax,
          distancelink, editButton, editDescription, editTitle, empty1, errorTestArrow,
          errorTestIcon, errorTestLayout, errorTestMessage, errorTestTitle, jerkChart,
          jerkDrawable, jerkDrawableWhite, jerkMinMax, jerklink, lastTimeTextView, noiseChart,
          noiseDrawable, noiseDrawableWhite, noiseMinMax, noiselink, outsideLimitsArrow,
          outsideLimitsIcon, outsideLimitsLayout, outsideLimitsMessage, outsideLimitsTitle,
          recordDate, recordDescription, recordTitle, saveTitleButton, speedChart, speedDrawable,
          speedDrawableWhite, speedMinMax, speedlink, withinLimitsArrow, withinLimitsIcon,
          withinLimitsLayout, withinLimitsMessage, withinLimitsTitle);
    }
    // Reached only by a break. getResourceName turns the numeric id into its full
    // package:type/entry name; for example, if editTitle is absent, the first 19 lookups succeed,
    // the 20th breaks, and missingId becomes com.evvotro.evratix:id/editTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here ends bind without an instance, which keeps the rule that no binding exists
    // with a null field; the message names the view rather than a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
