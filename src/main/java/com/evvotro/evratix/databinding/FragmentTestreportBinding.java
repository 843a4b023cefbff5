/*
 * Holds direct references to the views of the fragment_testreport layout, whose root is a
 * LinearLayout, so callers reach its text fields, labels, buttons, switch and spinner without
 * searching the tree again. Either inflate overload inflates the layout and hands the new root to
 * bind, and bind can also be called on a root that is already inflated. bind looks up each
 * required child once, in a fixed order, and either returns a binding holding all of them or
 * throws naming the first one it could not find. Instances come only from bind, because the
 * constructor is private.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.evvotro.evratix.R;

public final class FragmentTestreportBinding implements ViewBinding {
  /**
   * The root that bind received, kept as a LinearLayout so getRoot can return it without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final LinearLayout backButtonContainer;

  @NonNull
  public final LinearLayout bottomControlPanel;

  @NonNull
  public final Button buttonSendEmail;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Button deleteAllButton;

  @NonNull
  public final EditText editCountry;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editFirstName;

  @NonNull
  public final EditText editLastName;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final ConstraintLayout fullNameRow;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView labelCountry;

  @NonNull
  public final TextView labelEmail;

  @NonNull
  public final TextView labelFullName;

  @NonNull
  public final TextView labelFullName2;

  @NonNull
  public final TextView labelOccupation;

  @NonNull
  public final TextView labelPhone;

  @NonNull
  public final ConstraintLayout occupationLayout;

  @NonNull
  public final TextView personalData;

  @NonNull
  public final TextView sendmeNews;

  @NonNull
  public final ConstraintLayout sendmeNewsLayout;

  @NonNull
  public final SwitchMaterial sendmeNewsSwitch;

  @NonNull
  public final TextView slideDeleteText;

  @NonNull
  public final Spinner spinnerOccupation;

  /**
   * Not found by id: bind fills it with the root itself, so this field and getRoot() are the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout testReportRoot;

  @NonNull
  public final TextView textLabel;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field of a finished
   * binding is null; each one is final and set exactly once here.
   */
  private FragmentTestreportBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton,
      @NonNull LinearLayout backButtonContainer, @NonNull LinearLayout bottomControlPanel,
      @NonNull Button buttonSendEmail, @NonNull CardView cardView, @NonNull Button deleteAllButton,
      @NonNull EditText editCountry, @NonNull EditText editEmail, @NonNull EditText editFirstName,
      @NonNull EditText editLastName, @NonNull EditText editPhone,
      @NonNull ConstraintLayout fullNameRow, @NonNull ConstraintLayout headerLayout,
      @NonNull TextView labelCountry, @NonNull TextView labelEmail, @NonNull TextView labelFullName,
      @NonNull TextView labelFullName2, @NonNull TextView labelOccupation,
      @NonNull TextView labelPhone, @NonNull ConstraintLayout occupationLayout,
      @NonNull TextView personalData, @NonNull TextView sendmeNews,
      @NonNull ConstraintLayout sendmeNewsLayout, @NonNull SwitchMaterial sendmeNewsSwitch,
      @NonNull TextView slideDeleteText, @NonNull Spinner spinnerOccupation,
      @NonNull LinearLayout testReportRoot, @NonNull TextView textLabel) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backButtonContainer = backButtonContainer;
    this.bottomControlPanel = bottomControlPanel;
    this.buttonSendEmail = buttonSendEmail;
    this.cardView = cardView;
    this.deleteAllButton = deleteAllButton;
    this.editCountry = editCountry;
    this.editEmail = editEmail;
    this.editFirstName = editFirstName;
    this.editLastName = editLastName;
    this.editPhone = editPhone;
    this.fullNameRow = fullNameRow;
    this.headerLayout = headerLayout;
    this.labelCountry = labelCountry;
    this.labelEmail = labelEmail;
    this.labelFullName = labelFullName;
    this.labelFullName2 = labelFullName2;
    this.labelOccupation = labelOccupation;
    this.labelPhone = labelPhone;
    this.occupationLayout = occupationLayout;
    this.personalData = personalData;
    this.sendmeNews = sendmeNews;
    this.sendmeNewsLayout = sendmeNewsLayout;
    this.sendmeNewsSwitch = sendmeNewsSwitch;
    this.slideDeleteText = slideDeleteText;
    this.spinnerOccupation = spinnerOccupation;
    this.testReportRoot = testReportRoot;
    this.textLabel = textLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTestreportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTestreportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because when attaching it returns parent rather
    // than the new view, and bind needs the new view. Passing parent still lets the inflater build
    // layout params suited to it. A true attachToParent therefore needs a non-null parent, since
    // the attach is done by hand with parent.addView.
    View root = inflater.inflate(R.layout.fragment_testreport, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The attach happens before bind, so if a view is missing the root is already inside parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, otherwise a cast below throws ClassCastException.
   * ViewBindings.findChildViewById searches the views below rootView, not rootView itself.
   */
  @NonNull
  public static FragmentTestreportBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the exception below reports.
    int id;
    // Checks run in a fixed order and stop at the first failure, so only one id is ever reported;
    // for example, if both cardView and textLabel are absent, the break happens at cardView and
    // the message names cardView alone.
    missingId: {
      // id is reassigned before every lookup, so at any break it holds the id whose lookup just
      // returned null.
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backButtonContainer;
      LinearLayout backButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (backButtonContainer == null) {
        break missingId;
      }

      id = R.id.bottomControlPanel;
      LinearLayout bottomControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlPanel == null) {
        break missingId;
      }

      id = R.id.buttonSendEmail;
      Button buttonSendEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendEmail == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.deleteAllButton;
      Button deleteAllButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAllButton == null) {
        break missingId;
      }

      id = R.id.editCountry;
      EditText editCountry = ViewBindings.findChildViewById(rootView, id);
      if (editCountry == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.editFirstName;
      EditText editFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editFirstName == null) {
        break missingId;
      }

      id = R.id.editLastName;
      EditText editLastName = ViewBindings.findChildViewById(rootView, id);
      if (editLastName == null) {
        break missingId;
      }

      id = R.id.editPhone;
      EditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.fullNameRow;
      ConstraintLayout fullNameRow = ViewBindings.findChildViewById(rootView, id);
      if (fullNameRow == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.labelCountry;
      TextView labelCountry = ViewBindings.findChildViewById(rootView, id);
      if (labelCountry == null) {
        break missingId;
      }

      id = R.id.labelEmail;
      TextView labelEmail = ViewBindings.findChildViewById(rootView, id);
      if (labelEmail == null) {
        break missingId;
      }

      id = R.id.labelFullName;
      TextView labelFullName = ViewBindings.findChildViewById(rootView, id);
      if (labelFullName == null) {
        break missingId;
      }

      id = R.id.labelFullName2;
      TextView labelFullName2 = ViewBindings.findChildViewById(rootView, id);
      if (labelFullName2 == null) {
        break missingId;
      }

      id = R.id.labelOccupation;
      TextView labelOccupation = ViewBindings.findChildViewById(rootView, id);
      if (labelOccupation == null) {
        break missingId;
      }

      id = R.id.labelPhone;
      TextView labelPhone = ViewBindings.findChildViewById(rootView, id);
      if (labelPhone == null) {
        break missingId;
      }

      id = R.id.occupationLayout;
      ConstraintLayout occupationLayout = ViewBindings.findChildViewById(rootView, id);
      if (occupationLayout == null) {
        break missingId;
      }

      id = R.id.personalData;
      TextView personalData = ViewBindings.findChildViewById(rootView, id);
      if (personalData == null) {
        break missingId;
      }

      id = R.id.sendmeNews;
      TextView sendmeNews = ViewBindings.findChildViewById(rootView, id);
      if (sendmeNews == null) {
        break missingId;
      }

      id = R.id.sendmeNewsLayout;
      ConstraintLayout sendmeNewsLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendmeNewsLayout == null) {
        break missingId;
      }

      id = R.id.sendmeNewsSwitch;
      SwitchMaterial sendmeNewsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sendmeNewsSwitch == null) {
        break missingId;
      }

      id = R.id.slideDeleteText;
      TextView slideDeleteText = ViewBindings.findChildViewById(rootView, id);
      if (slideDeleteText == null) {
        break missingId;
      }

      id = R.id.spinnerOccupation;
      Spinner spinnerOccupation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOccupation == null) {
        break missingId;
      }

      // The root itself becomes testReportRoot, because a lookup by id would search only below the
      // root; this step cannot break out of the block.
      LinearLayout testReportRoot = (LinearLayout) rootView;

      id = R.id.textLabel;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is passed twice, once as the root and
      // once as testReportRoot.
      return new FragmentTestreportBinding((LinearLayout) rootView, backButton,
          backButtonContainer, bottomControlPanel, buttonSendEmail, cardView, deleteAllButton,
          editCountry, editEmail, editFirstName, editLastName, editPhone, fullNameRow, headerLayout,
          labelCountry, labelEmail, labelFullName, labelFullName2, labelOccupation, labelPhone,
          occupationLayout, personalData, sendmeNews, sendmeNewsLayout, sendmeNewsSwitch,
          slideDeleteText, spinnerOccupation, testReportRoot, textLabel);
    }
    // Turns the numeric id into its resource name, e.g. "com.evvotro.evratix:id/editEmail", so
    // the message names the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in an exception instead of a partly filled binding, so a caller either
    // gets every view or no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
