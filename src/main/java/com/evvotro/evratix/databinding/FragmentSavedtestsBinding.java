/*
 * Holds typed references to the views of the fragment_savedtests layout, whose root is a
 * ConstraintLayout. Both inflate overloads inflate the layout and pass the root to bind. bind
 * looks up six required children by id in a fixed order and throws on the first one that is
 * absent; only a full set reaches the private constructor. getRoot hands the root back for the
 * host to display.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvotro.evratix.R;

public final class FragmentSavedtestsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomControlPanel;

  @NonNull
  public final Button deleteAllButton;

  /**
   * The binding only stores this reference and sets no adapter on it.
   */
  @NonNull
  public final RecyclerView recyclerViewSavedTests;

  @NonNull
  public final TextView slideDeleteText;

  @NonNull
  public final Button startNewTestButton;

  /**
   * Declared as a plain View, so a view of any class with this id satisfies the lookup in bind.
   */
  @NonNull
  public final View yellowLine;

  private FragmentSavedtestsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomControlPanel, @NonNull Button deleteAllButton,
      @NonNull RecyclerView recyclerViewSavedTests, @NonNull TextView slideDeleteText,
      @NonNull Button startNewTestButton, @NonNull View yellowLine) {
    this.rootView = rootView;
    this.bottomControlPanel = bottomControlPanel;
    this.deleteAllButton = deleteAllButton;
    this.recyclerViewSavedTests = recyclerViewSavedTests;
    this.slideDeleteText = slideDeleteText;
    this.startNewTestButton = startNewTestButton;
    this.yellowLine = yellowLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSavedtestsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSavedtestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the result is the layout root. Attaching is left to addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_savedtests, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSavedtestsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // If both bottomControlPanel and yellowLine are absent, the break here reports
      // bottomControlPanel, since it is checked first.
      id = R.id.bottomControlPanel;
      LinearLayout bottomControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlPanel == null) {
        break missingId;
      }

      id = R.id.deleteAllButton;
      Button deleteAllButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAllButton == null) {
        break missingId;
      }

      id = R.id.recyclerViewSavedTests;
      RecyclerView recyclerViewSavedTests = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSavedTests == null) {
        break missingId;
      }

      id = R.id.slideDeleteText;
      TextView slideDeleteText = ViewBindings.findChildViewById(rootView, id);
      if (slideDeleteText == null) {
        break missingId;
      }

      id = R.id.startNewTestButton;
      Button startNewTestButton = ViewBindings.findChildViewById(rootView, id);
      if (startNewTestButton == null) {
        break missingId;
      }

      id = R.id.yellowLine;
      View yellowLine = ViewBindings.findChildViewById(rootView, id);
      if (yellowLine == null) {
        break missingId;
      }

      // Casting to ConstraintLayout means a root of another class throws ClassCastException even
      // when all six children are found.
      return new FragmentSavedtestsBinding((ConstraintLayout) rootView, bottomControlPanel,
          deleteAllButton, recyclerViewSavedTests, slideDeleteText, startNewTestButton, yellowLine);
    }
    // The message carries the full resource name, for example
    // "com.evvotro.evratix:id/yellowLine".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; the views after it are not looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
