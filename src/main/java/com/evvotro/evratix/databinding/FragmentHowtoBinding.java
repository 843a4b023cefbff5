/*
 * Binds the fragment_howto layout. inflate builds the view tree and hands its root to bind, which
 * looks up nine required child views by id. Once all are found, bind builds a holder whose final
 * public fields give typed access to them. The root must be a ConstraintLayout, and getRoot
 * returns it so a fragment can return it from onCreateView.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvotro.evratix.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * All fields are final and set once, so a binding keeps pointing at the views found when it was
 * made; a new inflate gives a new binding over new views.
 */
public final class FragmentHowtoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonClose2;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final CheckBox checkboxDontShowAgain;

  @NonNull
  public final TextView instructionsBody;

  @NonNull
  public final TextView instructionsBody2;

  /**
   * A view with this id of another type throws ClassCastException during the lookup in bind, not
   * the missing-view exception.
   */
  @NonNull
  public final GifImageView ivInstruction;

  @NonNull
  public final GifImageView ivInstruction2;

  @NonNull
  public final TextView textHowtoPreparation;

  /**
   * Private, so bindings come only from bind, after it has checked that every argument is
   * non-null.
   */
  private FragmentHowtoBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonClose,
      @NonNull Button buttonClose2, @NonNull Button buttonNext,
      @NonNull CheckBox checkboxDontShowAgain, @NonNull TextView instructionsBody,
      @NonNull TextView instructionsBody2, @NonNull GifImageView ivInstruction,
      @NonNull GifImageView ivInstruction2, @NonNull TextView textHowtoPreparation) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonClose2 = buttonClose2;
    this.buttonNext = buttonNext;
    this.checkboxDontShowAgain = checkboxDontShowAgain;
    this.instructionsBody = instructionsBody;
    this.instructionsBody2 = instructionsBody2;
    this.ivInstruction = ivInstruction;
    this.ivInstruction2 = ivInstruction2;
    this.textHowtoPreparation = textHowtoPreparation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object bind received, already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentHowtoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's own
    // layout size attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHowtoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater build layout params for parent's type
    // from the root's attributes without adding the view yet.
    View root = inflater.inflate(R.layout.fragment_howto, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here; because addView
      // runs before bind, a bind failure leaves the view already attached.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every view is required, and the first one missing is reported by its resource name. The ids
   * button_close, button_close2, button_next, checkbox_dont_show_again and text_howto_preparation
   * are snake case while their fields are camel case.
   */
  @NonNull
  public static FragmentHowtoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so if both button_next and ivInstruction2 were absent, id
      // stops at button_next and only that name is reported.
      id = R.id.button_close;
      // The search covers the views below rootView, not rootView itself.
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_close2;
      Button buttonClose2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose2 == null) {
        break missingId;
      }

      id = R.id.button_next;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.checkbox_dont_show_again;
      CheckBox checkboxDontShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDontShowAgain == null) {
        break missingId;
      }

      id = R.id.instructionsBody;
      TextView instructionsBody = ViewBindings.findChildViewById(rootView, id);
      if (instructionsBody == null) {
        break missingId;
      }

      id = R.id.instructionsBody2;
      TextView instructionsBody2 = ViewBindings.findChildViewById(rootView, id);
      if (instructionsBody2 == null) {
        break missingId;
      }

      id = R.id.ivInstruction;
      GifImageView ivInstruction = ViewBindings.findChildViewById(rootView, id);
      if (ivInstruction == null) {
        break missingId;
      }

      id = R.id.ivInstruction2;
      GifImageView ivInstruction2 = ViewBindings.findChildViewById(rootView, id);
      if (ivInstruction2 == null) {
        break missingId;
      }

      id = R.id.text_howto_preparation;
      TextView textHowtoPreparation = ViewBindings.findChildViewById(rootView, id);
      if (textHowtoPreparation == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups succeed, so a root of the wrong type gives
      // ClassCastException here instead of the missing-view exception.
      return new FragmentHowtoBinding((ConstraintLayout) rootView, buttonClose, buttonClose2,
          buttonNext, checkboxDontShowAgain, instructionsBody, instructionsBody2, ivInstruction,
          ivInstruction2, textHowtoPreparation);
    }
    // getResourceName gives the full package:type/entry form, for example
    // com.evvotro.evratix:id/button_next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
