/*
 * Gives direct access to the views of the item_saved_test layout, whose root is a CardView: title
 * and date texts, a chevron, four on/off images, a row container and a slide_delete text. inflate
 * builds the view tree and forwards it to bind. bind finds each required child once and returns a
 * binding holding them all, or throws naming the first id it could not find. The root is exposed
 * twice, as getRoot() and as cardView1.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvotro.evratix.R;

public final class ItemSavedTestBinding implements ViewBinding {
  /**
   * Kept as a CardView so getRoot needs no cast; it is the same object as cardView1.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView baselineChevron;

  /**
   * Filled by bind from the root itself rather than by a lookup, so it is always identical to
   * getRoot().
   */
  @NonNull
  public final CardView cardView1;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ImageView recMotionOff;

  @NonNull
  public final ImageView recMotionOn;

  @NonNull
  public final ImageView recNoiseOff;

  @NonNull
  public final ImageView recNoiseOn;

  @NonNull
  public final LinearLayout rowsContainer;

  @NonNull
  public final TextView slideDelete;

  @NonNull
  public final TextView titleTextView;

  /**
   * Instances come only from bind, after every view has been found, so no field of a binding is
   * null.
   */
  private ItemSavedTestBinding(@NonNull CardView rootView, @NonNull ImageView baselineChevron,
      @NonNull CardView cardView1, @NonNull TextView dateTextView, @NonNull ImageView recMotionOff,
      @NonNull ImageView recMotionOn, @NonNull ImageView recNoiseOff, @NonNull ImageView recNoiseOn,
      @NonNull LinearLayout rowsContainer, @NonNull TextView slideDelete,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.baselineChevron = baselineChevron;
    this.cardView1 = cardView1;
    this.dateTextView = dateTextView;
    this.recMotionOff = recMotionOff;
    this.recMotionOn = recMotionOn;
    this.recNoiseOff = recNoiseOff;
    this.recNoiseOn = recNoiseOn;
    this.rowsContainer = rowsContainer;
    this.slideDelete = slideDelete;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSavedTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSavedTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned view is the new card; when attaching, the
    // inflater would return parent instead. A true attachToParent needs a non-null parent, and the
    // card is added before bind runs, so it stays attached even if bind then throws.
    View root = inflater.inflate(R.layout.item_saved_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CardView; otherwise the cast that fills cardView1, which runs right after
   * the chevron lookup, throws ClassCastException.
   */
  @NonNull
  public static ItemSavedTestBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the exception below reports.
    int id;
    missingId: {
      id = R.id.baseline_chevron;
      ImageView baselineChevron = ViewBindings.findChildViewById(rootView, id);
      if (baselineChevron == null) {
        break missingId;
      }

      // Taken straight from the root, because findChildViewById searches only below the root; this
      // step cannot break out.
      CardView cardView1 = (CardView) rootView;

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      // Each of the four images has its own id and its own check, so the message says which image
      // is absent, for example rec_motion_on when only rec_motion_off exists.
      id = R.id.rec_motion_off;
      ImageView recMotionOff = ViewBindings.findChildViewById(rootView, id);
      if (recMotionOff == null) {
        break missingId;
      }

      id = R.id.rec_motion_on;
      ImageView recMotionOn = ViewBindings.findChildViewById(rootView, id);
      if (recMotionOn == null) {
        break missingId;
      }

      id = R.id.rec_noise_off;
      ImageView recNoiseOff = ViewBindings.findChildViewById(rootView, id);
      if (recNoiseOff == null) {
        break missingId;
      }

      id = R.id.rec_noise_on;
      ImageView recNoiseOn = ViewBindings.findChildViewById(rootView, id);
      if (recNoiseOn == null) {
        break missingId;
      }

      id = R.id.rowsContainer;
      LinearLayout rowsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowsContainer == null) {
        break missingId;
      }

      id = R.id.slide_delete;
      TextView slideDelete = ViewBindings.findChildViewById(rootView, id);
      if (slideDelete == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ItemSavedTestBinding((CardView) rootView, baselineChevron, cardView1, dateTextView,
          recMotionOff, recMotionOn, recNoiseOff, recNoiseOn, rowsContainer, slideDelete,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
