/*
 * Binds the views of the fragment_preparation layout. inflate inflates it and passes the root to
 * bind, which looks up five required children by id and builds the binding through the private
 * constructor. The first child not found ends the lookups, and bind throws a NullPointerException
 * naming its resource, so a returned binding has all five fields set.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvotro.evratix.R;

import pl.droidsonroids.gif.GifImageView;

public final class FragmentPreparationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView instructionsBody;

  @NonNull
  public final TextView instructionsTitle;

  /**
   * Requires the GIF-capable image view class. A plain ImageView under this id fails the typed
   * lookup with a ClassCastException.
   */
  @NonNull
  public final GifImageView ivInstruction;

  @NonNull
  public final TextView textHowtoPreparation;

  private FragmentPreparationBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull TextView instructionsBody,
      @NonNull TextView instructionsTitle, @NonNull GifImageView ivInstruction,
      @NonNull TextView textHowtoPreparation) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.instructionsBody = instructionsBody;
    this.instructionsTitle = instructionsTitle;
    this.ivInstruction = ivInstruction;
    this.textHowtoPreparation = textHowtoPreparation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreparationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreparationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root instead of parent. Attaching happens on
    // the next line only when requested.
    View root = inflater.inflate(R.layout.fragment_preparation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreparationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.instructionsBody;
      TextView instructionsBody = ViewBindings.findChildViewById(rootView, id);
      if (instructionsBody == null) {
        break missingId;
      }

      id = R.id.instructionsTitle;
      TextView instructionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (instructionsTitle == null) {
        break missingId;
      }

      id = R.id.ivInstruction;
      GifImageView ivInstruction = ViewBindings.findChildViewById(rootView, id);
      if (ivInstruction == null) {
        break missingId;
      }

      // This id is written with underscores while the field name is camel case. Renaming the field
      // does not change which resource is searched.
      id = R.id.text_howto_preparation;
      TextView textHowtoPreparation = ViewBindings.findChildViewById(rootView, id);
      if (textHowtoPreparation == null) {
        break missingId;
      }

      // Casts the given root to ConstraintLayout, so bind needs a root of that class as well as
      // all five children.
      return new FragmentPreparationBinding((ConstraintLayout) rootView, cardView,
          instructionsBody, instructionsTitle, ivInstruction, textHowtoPreparation);
    }
    // id still holds the failed lookup's id, which getResourceName expands into the full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
