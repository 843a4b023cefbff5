/*
 * Binds the views of the fragment_newtest layout to typed fields so callers can reach them without
 * repeated lookups. Either inflate overload inflates the layout and hands its root to bind. bind
 * looks up thirty-two required children by id in a fixed order and passes them to the private
 * constructor. If any lookup returns null, bind stops at that view and throws a
 * NullPointerException naming its resource, so a returned binding has every field non-null. The
 * binding keeps no other state: its fields are final and are set once.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.evvotro.evratix.R;

/**
 * Instances come only from bind, through the private constructor, so every public field refers to
 * a view found under the same root.
 */
public final class FragmentNewtestBinding implements ViewBinding {
  /**
   * Holds the view bind was given, cast to ConstraintLayout. A root of any other class makes bind
   * fail with a ClassCastException before the constructor runs.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alignment;

  @NonNull
  public final ImageView bgView;

  @NonNull
  public final LinearLayout bottomControlPanel;

  @NonNull
  public final LinearLayout bottomControlPanelOld;

  @NonNull
  public final LinearLayout holdStillLayout;

  @NonNull
  public final Button howToButton;

  @NonNull
  public final ImageView imageBG;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageViewBG2;

  @NonNull
  public final TextView labelMotion;

  @NonNull
  public final TextView labelNoise;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final ProgressBar micCheckerBar;

  @NonNull
  public final ImageView noiseOff;

  @NonNull
  public final ImageView noiseOn;

  @NonNull
  public final TextView offRotation;

  @NonNull
  public final LinearLayout offRotationLayout;

  @NonNull
  public final ImageView phoneView;

  @NonNull
  public final Button startButton;

  @NonNull
  public final ImageView startButtonOld;

  @NonNull
  public final TextView startLabel;

  @NonNull
  public final TextView textHoldStill;

  @NonNull
  public final TextView textHoldStillSecondLine;

  @NonNull
  public final Button textHowTo;

  @NonNull
  public final TextView textRotationAngle;

  @NonNull
  public final LinearLayout toggleLayout;

  /**
   * The motion switch and the motion toggle button below are separate required views, so the
   * layout must contain both ids or bind throws.
   */
  @NonNull
  public final SwitchMaterial toggleMotion;

  /**
   * The ToggleButton fields are looked up independently of the SwitchMaterial fields. A view found
   * under one of these ids says nothing about the other.
   */
  @NonNull
  public final ToggleButton toggleMotionOld;

  @NonNull
  public final SwitchMaterial toggleNoise;

  @NonNull
  public final ToggleButton toggleNoiseOld;

  /**
   * Typed as plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View yellowLine;

  private FragmentNewtestBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alignment,
      @NonNull ImageView bgView, @NonNull LinearLayout bottomControlPanel,
      @NonNull LinearLayout bottomControlPanelOld, @NonNull LinearLayout holdStillLayout,
      @NonNull Button howToButton, @NonNull ImageView imageBG, @NonNull ImageView imageView,
      @NonNull ImageView imageView2, @NonNull ImageView imageViewBG2, @NonNull TextView labelMotion,
      @NonNull TextView labelNoise, @NonNull ImageView logoView, @NonNull ProgressBar micCheckerBar,
      @NonNull ImageView noiseOff, @NonNull ImageView noiseOn, @NonNull TextView offRotation,
      @NonNull LinearLayout offRotationLayout, @NonNull ImageView phoneView,
      @NonNull Button startButton, @NonNull ImageView startButtonOld, @NonNull TextView startLabel,
      @NonNull TextView textHoldStill, @NonNull TextView textHoldStillSecondLine,
      @NonNull Button textHowTo, @NonNull TextView textRotationAngle,
      @NonNull LinearLayout toggleLayout, @NonNull SwitchMaterial toggleMotion,
      @NonNull ToggleButton toggleMotionOld, @NonNull SwitchMaterial toggleNoise,
      @NonNull ToggleButton toggleNoiseOld, @NonNull View yellowLine) {
    this.rootView = rootView;
    this.alignment = alignment;
    this.bgView = bgView;
    this.bottomControlPanel = bottomControlPanel;
    this.bottomControlPanelOld = bottomControlPanelOld;
    this.holdStillLayout = holdStillLayout;
    this.howToButton = howToButton;
    this.imageBG = imageBG;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.imageViewBG2 = imageViewBG2;
    this.labelMotion = labelMotion;
    this.labelNoise = labelNoise;
    this.logoView = logoView;
    this.micCheckerBar = micCheckerBar;
    this.noiseOff = noiseOff;
    this.noiseOn = noiseOn;
    this.offRotation = offRotation;
    this.offRotationLayout = offRotationLayout;
    this.phoneView = phoneView;
    this.startButton = startButton;
    this.startButtonOld = startButtonOld;
    this.startLabel = startLabel;
    this.textHoldStill = textHoldStill;
    this.textHoldStillSecondLine = textHoldStillSecondLine;
    this.textHowTo = textHowTo;
    this.textRotationAngle = textRotationAngle;
    this.toggleLayout = toggleLayout;
    this.toggleMotion = toggleMotion;
    this.toggleMotionOld = toggleMotionOld;
    this.toggleNoise = toggleNoise;
    this.toggleNoiseOld = toggleNoiseOld;
    this.yellowLine = yellowLine;
  }

  /**
   * Returns the stored root itself. Attaching it to or detaching it from a container acts on the
   * hierarchy these fields point into.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the XML are not applied and the
   * root is left detached.
   */
  @NonNull
  public static FragmentNewtestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewtestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater returns the inflated root rather than parent. parent is
    // still used to build the root's layout parameters, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_newtest, parent, false);
    // When attachToParent is true the root is added as the last child of parent, which must then
    // be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the ids, not only one from inflate. Each lookup searches
   * below rootView and returns the type of the local it is assigned to, so a view of the wrong
   * class under a correct id fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static FragmentNewtestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is reassigned before each lookup, so the break leaves it holding the id that failed. For
    // example, if alignment and bgView exist but bottomControlPanel does not, id equals
    // R.id.bottomControlPanel when the block ends and no later lookup runs.
    missingId: {
      // Lookups run in field order. Reordering them changes only which id is reported when several
      // views are missing.
      id = R.id.alignment;
      TextView alignment = ViewBindings.findChildViewById(rootView, id);
      if (alignment == null) {
        break missingId;
      }

      id = R.id.bgView;
      ImageView bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.bottomControlPanel;
      LinearLayout bottomControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlPanel == null) {
        break missingId;
      }

      id = R.id.bottomControlPanelOld;
      LinearLayout bottomControlPanelOld = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlPanelOld == null) {
        break missingId;
      }

      id = R.id.holdStillLayout;
      LinearLayout holdStillLayout = ViewBindings.findChildViewById(rootView, id);
      if (holdStillLayout == null) {
        break missingId;
      }

      id = R.id.howToButton;
      Button howToButton = ViewBindings.findChildViewById(rootView, id);
      if (howToButton == null) {
        break missingId;
      }

      id = R.id.imageBG;
      ImageView imageBG = ViewBindings.findChildViewById(rootView, id);
      if (imageBG == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageViewBG2;
      ImageView imageViewBG2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBG2 == null) {
        break missingId;
      }

      id = R.id.labelMotion;
      TextView labelMotion = ViewBindings.findChildViewById(rootView, id);
      if (labelMotion == null) {
        break missingId;
      }

      id = R.id.labelNoise;
      TextView labelNoise = ViewBindings.findChildViewById(rootView, id);
      if (labelNoise == null) {
        break missingId;
      }

      id = R.id.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.micCheckerBar;
      ProgressBar micCheckerBar = ViewBindings.findChildViewById(rootView, id);
      if (micCheckerBar == null) {
        break missingId;
      }

      id = R.id.noiseOff;
      ImageView noiseOff = ViewBindings.findChildViewById(rootView, id);
      if (noiseOff == null) {
        break missingId;
      }

      id = R.id.noiseOn;
      ImageView noiseOn = ViewBindings.findChildViewById(rootView, id);
      if (noiseOn == null) {
        break missingId;
      }

      id = R.id.offRotation;
      TextView offRotation = ViewBindings.findChildViewById(rootView, id);
      if (offRotation == null) {
        break missingId;
      }

      id = R.id.offRotationLayout;
      LinearLayout offRotationLayout = ViewBindings.findChildViewById(rootView, id);
      if (offRotationLayout == null) {
        break missingId;
      }

      id = R.id.phoneView;
      ImageView phoneView = ViewBindings.findChildViewById(rootView, id);
      if (phoneView == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.startButtonOld;
      ImageView startButtonOld = ViewBindings.findChildViewById(rootView, id);
      if (startButtonOld == null) {
        break missingId;
      }

      id = R.id.startLabel;
      TextView startLabel = ViewBindings.findChildViewById(rootView, id);
      if (startLabel == null) {
        break missingId;
      }

      id = R.id.textHoldStill;
      TextView textHoldStill = ViewBindings.findChildViewById(rootView, id);
      if (textHoldStill == null) {
        break missingId;
      }

      id = R.id.textHoldStillSecondLine;
      TextView textHoldStillSecondLine = ViewBindings.findChildViewById(rootView, id);
      if (textHoldStillSecondLine == null) {
        break missingId;
      }

      id = R.id.textHowTo;
      Button textHowTo = ViewBindings.findChildViewById(rootView, id);
      if (textHowTo == null) {
        break missingId;
      }

      id = R.id.textRotationAngle;
      TextView textRotationAngle = ViewBindings.findChildViewById(rootView, id);
      if (textRotationAngle == null) {
        break missingId;
      }

      id = R.id.toggleLayout;
      LinearLayout toggleLayout = ViewBindings.findChildViewById(rootView, id);
      if (toggleLayout == null) {
        break missingId;
      }

      id = R.id.toggleMotion;
      SwitchMaterial toggleMotion = ViewBindings.findChildViewById(rootView, id);
      if (toggleMotion == null) {
        break missingId;
      }

      id = R.id.toggleMotionOld;
      ToggleButton toggleMotionOld = ViewBindings.findChildViewById(rootView, id);
      if (toggleMotionOld == null) {
        break missingId;
      }

      id = R.id.toggleNoise;
      SwitchMaterial toggleNoise = ViewBindings.findChildViewById(rootView, id);
      if (toggleNoise == null) {
        break missingId;
      }

      id = R.id.toggleNoiseOld;
      ToggleButton toggleNoiseOld = ViewBindings.findChildViewById(rootView, id);
      if (toggleNoiseOld == null) {
        break missingId;
      }

      id = R.id.yellowLine;
      View yellowLine = ViewBindings.findChildViewById(rootView, id);
      if (yellowLine == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups succeeded. The cast here is the last way bind can
      // fail.
      return new FragmentNewtestBinding((ConstraintLayout) rootView, alignment, bgView,
          bottomControlPanel, bottomControlPanelOld, holdStillLayout, howToButton, imageBG,
          imageView, imageView2, imageViewBG2, labelMotion, labelNoise, logoView, micCheckerBar,
          noiseOff, noiseOn, offRotation, offRotationLayout, phoneView, startButton, startButtonOld,
          startLabel, textHoldStill, textHoldStillSecondLine, textHowTo, textRotationAngle,
          toggleLayout, toggleMotion, toggleMotionOld, toggleNoise, toggleNoiseOld, yellowLine);
    }
    // getResourceName gives the full package:type/entry form, so the message names the exact id
    // that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
