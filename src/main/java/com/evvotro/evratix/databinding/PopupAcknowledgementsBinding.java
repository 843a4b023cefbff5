/*
 * Holds the views of the popup_acknowledgements layout: a LinearLayout root containing a bottom
 * control panel, a close button, an ExpandableListView and a third_party_libraries text. The
 * inflate overloads build the tree and hand it to bind. bind looks up the four children in order
 * and returns a binding only when all of them are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvotro.evratix.R;

public final class PopupAcknowledgementsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomControlPanel;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ExpandableListView expandableListView;

  @NonNull
  public final TextView thirdPartyLibraries;

  private PopupAcknowledgementsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomControlPanel, @NonNull Button closeButton,
      @NonNull ExpandableListView expandableListView, @NonNull TextView thirdPartyLibraries) {
    this.rootView = rootView;
    this.bottomControlPanel = bottomControlPanel;
    this.closeButton = closeButton;
    this.expandableListView = expandableListView;
    this.thirdPartyLibraries = thirdPartyLibraries;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so bind receives the popup's own root and not parent; a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_acknowledgements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAcknowledgementsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the exception below reports.
    int id;
    // Lookups run in the order written, so if both close_button and third_party_libraries are
    // absent, only close_button is reported.
    missingId: {
      id = R.id.bottomControlPanel;
      LinearLayout bottomControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlPanel == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.expandableListView;
      ExpandableListView expandableListView = ViewBindings.findChildViewById(rootView, id);
      if (expandableListView == null) {
        break missingId;
      }

      id = R.id.third_party_libraries;
      TextView thirdPartyLibraries = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyLibraries == null) {
        break missingId;
      }

      // Reached only after all four lookups succeeded; the cast needs the root to be a
      // LinearLayout, or it throws ClassCastException.
      return new PopupAcknowledgementsBinding((LinearLayout) rootView, bottomControlPanel,
          closeButton, expandableListView, thirdPartyLibraries);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
