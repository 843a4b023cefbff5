/*
 * Holds typed references to the views of the attachment-options popup layout, so callers need no
 * per-view lookups. Each inflate overload inflates that layout and hands its root to bind. bind
 * finds the button row, the two buttons, the six switches and the title beneath the root, then
 * passes them with the root to the private constructor. bind throws at the first id it cannot
 * find, so a binding it returns has every field non-null. The fields are final and set once, and
 * getRoot returns the same root on every call.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.evvotro.evratix.R;

public final class PopupAttachmentOptionsBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the inflated or bound view itself, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind casts the root into this field instead of
   * searching beneath it.
   */
  @NonNull
  public final ConstraintLayout attachmentPopupRoot;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final MaterialButton popupCancelButton;

  @NonNull
  public final MaterialButton popupContinueButton;

  @NonNull
  public final SwitchMaterial popupDataPlots;

  @NonNull
  public final SwitchMaterial popupMotionDataPlots;

  @NonNull
  public final SwitchMaterial popupMotionPlots;

  @NonNull
  public final SwitchMaterial popupNoiseDataPlots;

  @NonNull
  public final SwitchMaterial popupNoisePlots;

  @NonNull
  public final SwitchMaterial popupPdfPlots;

  @NonNull
  public final TextView popupTitle;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null.
   */
  private PopupAttachmentOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout attachmentPopupRoot, @NonNull LinearLayout buttonLayout,
      @NonNull MaterialButton popupCancelButton, @NonNull MaterialButton popupContinueButton,
      @NonNull SwitchMaterial popupDataPlots, @NonNull SwitchMaterial popupMotionDataPlots,
      @NonNull SwitchMaterial popupMotionPlots, @NonNull SwitchMaterial popupNoiseDataPlots,
      @NonNull SwitchMaterial popupNoisePlots, @NonNull SwitchMaterial popupPdfPlots,
      @NonNull TextView popupTitle) {
    this.rootView = rootView;
    this.attachmentPopupRoot = attachmentPopupRoot;
    this.buttonLayout = buttonLayout;
    this.popupCancelButton = popupCancelButton;
    this.popupContinueButton = popupContinueButton;
    this.popupDataPlots = popupDataPlots;
    this.popupMotionDataPlots = popupMotionDataPlots;
    this.popupMotionPlots = popupMotionPlots;
    this.popupNoiseDataPlots = popupNoiseDataPlots;
    this.popupNoisePlots = popupNoisePlots;
    this.popupPdfPlots = popupPdfPlots;
    this.popupTitle = popupTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAttachmentOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAttachmentOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to parent without
    // attaching anything. Attaching is then done by hand below, so bind always receives the
    // layout's own root and not parent.
    View root = inflater.inflate(R.layout.popup_attachment_options, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAttachmentOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // id is assigned before each lookup, so after a break it names exactly the view that was
    // missing, and the views after it are not looked up. For example, if only popupCancelButton is
    // absent, buttonLayout is found, id stays R.id.popupCancelButton, and the exception message
    // names that id.
    missingId: {
      // The root is cast rather than looked up. A root that is not a ConstraintLayout fails here
      // with ClassCastException, before any lookup runs.
      ConstraintLayout attachmentPopupRoot = (ConstraintLayout) rootView;

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.popupCancelButton;
      MaterialButton popupCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (popupCancelButton == null) {
        break missingId;
      }

      id = R.id.popupContinueButton;
      MaterialButton popupContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (popupContinueButton == null) {
        break missingId;
      }

      id = R.id.popupDataPlots;
      SwitchMaterial popupDataPlots = ViewBindings.findChildViewById(rootView, id);
      if (popupDataPlots == null) {
        break missingId;
      }

      id = R.id.popupMotionDataPlots;
      SwitchMaterial popupMotionDataPlots = ViewBindings.findChildViewById(rootView, id);
      if (popupMotionDataPlots == null) {
        break missingId;
      }

      id = R.id.popupMotionPlots;
      SwitchMaterial popupMotionPlots = ViewBindings.findChildViewById(rootView, id);
      if (popupMotionPlots == null) {
        break missingId;
      }

      id = R.id.popupNoiseDataPlots;
      SwitchMaterial popupNoiseDataPlots = ViewBindings.findChildViewById(rootView, id);
      if (popupNoiseDataPlots == null) {
        break missingId;
      }

      id = R.id.popupNoisePlots;
      SwitchMaterial popupNoisePlots = ViewBindings.findChildViewById(rootView, id);
      if (popupNoisePlots == null) {
        break missingId;
      }

      id = R.id.popupPdfPlots;
      SwitchMaterial popupPdfPlots = ViewBindings.findChildViewById(rootView, id);
      if (popupPdfPlots == null) {
        break missingId;
      }

      id = R.id.popupTitle;
      TextView popupTitle = ViewBindings.findChildViewById(rootView, id);
      if (popupTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null.
      return new PopupAttachmentOptionsBinding((ConstraintLayout) rootView, attachmentPopupRoot,
          buttonLayout, popupCancelButton, popupContinueButton, popupDataPlots,
          popupMotionDataPlots, popupMotionPlots, popupNoiseDataPlots, popupNoisePlots,
          popupPdfPlots, popupTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
