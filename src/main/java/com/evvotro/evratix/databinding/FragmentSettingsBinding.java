/*
 * Binds the settings layout to typed references to its views. Both inflate overloads create the
 * views from R.layout.fragment_settings and hand the root to bind. bind looks up every required
 * child by id and passes them all to the private constructor, which stores them in final fields
 * next to the ScrollView root. Lookups run in a fixed order, and the first id that finds nothing
 * ends the call with a NullPointerException that names that id, so a binding object exists only
 * when every listed view was found. Instances share no state, and each call builds a new binding.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.evvotro.evratix.R;

/**
 * Holds one public final reference per bound view, so callers read views straight from the fields,
 * and none of them can be swapped after construction. Each field is filled only from the lookup
 * with the matching R.id constant in bind.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. Its type is ScrollView because bind casts the root it
   * receives to that class.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The capitalised names Units and UnitsSpinner are the same as their resource ids. Changing a
   * field name here without changing the lookup in bind leaves the layout and the binding out of
   * step.
   */
  @NonNull
  public final TextView Units;

  @NonNull
  public final Spinner UnitsSpinner;

  @NonNull
  public final TextView acknowledgement;

  @NonNull
  public final TextView autoNewTestInstructionsLabel;

  /**
   * The LinearLayout fields are bound as containers only. Their child views that have ids are
   * looked up and held separately, not reached through these fields.
   */
  @NonNull
  public final LinearLayout autoNewTestInstructionsLayout;

  @NonNull
  public final SwitchMaterial autoNewTestInstructionsSwitch;

  @NonNull
  public final TextView autoNewTestInstructionsSwitchOff;

  @NonNull
  public final TextView autoNewTestInstructionsSwitchOn;

  @NonNull
  public final TextView autoRecordingLabel;

  @NonNull
  public final LinearLayout autoRecordingLayout;

  @NonNull
  public final SwitchMaterial autoRecordingSwitch;

  @NonNull
  public final TextView autoRecordingSwitchOff;

  @NonNull
  public final TextView autoRecordingSwitchOn;

  /**
   * The SwitchMaterial fields are bound by id like the others. A view with one of these ids that
   * is not a SwitchMaterial makes bind fail on the cast, not through the missing-id path.
   */
  @NonNull
  public final SwitchMaterial dataplots;

  @NonNull
  public final TextView developedText;

  @NonNull
  public final TextView emailAttachmentsLabel;

  @NonNull
  public final LinearLayout emailAttachmentsLayout;

  @NonNull
  public final SwitchMaterial emailAttachmentsSetting;

  @NonNull
  public final Spinner emailAttachmentsSpinner;

  @NonNull
  public final TextView emailAttachmentsSwitchOff;

  @NonNull
  public final TextView emailAttachmentsSwitchOn;

  @NonNull
  public final TextView emailSupport;

  /**
   * empty2, empty3 and empty4 are required just like the other views. Leaving any of them out of
   * the layout makes bind throw, whether or not callers ever read them.
   */
  @NonNull
  public final TextView empty2;

  @NonNull
  public final TextView empty3;

  @NonNull
  public final TextView empty4;

  @NonNull
  public final SwitchMaterial motiondataplots;

  @NonNull
  public final SwitchMaterial motionplots;

  @NonNull
  public final SwitchMaterial noisedataplots;

  @NonNull
  public final SwitchMaterial noiseplots;

  @NonNull
  public final SwitchMaterial pdfplots;

  @NonNull
  public final TextView rateApp;

  @NonNull
  public final TextView savedTestsSectionLabel;

  @NonNull
  public final TextView specifyAttachmentsLabel;

  @NonNull
  public final TextView supportFeedbackLabel;

  @NonNull
  public final TextView tellFriend;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView website;

  /**
   * Private, so the only instances come from bind, which has already checked every argument for
   * null. Many parameters share the type TextView, so swapping two of them still compiles but
   * wires a field to the wrong view. The order here must match the call in bind exactly.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView, @NonNull TextView Units,
      @NonNull Spinner UnitsSpinner, @NonNull TextView acknowledgement,
      @NonNull TextView autoNewTestInstructionsLabel,
      @NonNull LinearLayout autoNewTestInstructionsLayout,
      @NonNull SwitchMaterial autoNewTestInstructionsSwitch,
      @NonNull TextView autoNewTestInstructionsSwitchOff,
      @NonNull TextView autoNewTestInstructionsSwitchOn, @NonNull TextView autoRecordingLabel,
      @NonNull LinearLayout autoRecordingLayout, @NonNull SwitchMaterial autoRecordingSwitch,
      @NonNull TextView autoRecordingSwitchOff, @NonNull TextView autoRecordingSwitchOn,
      @NonNull SwitchMaterial dataplots, @NonNull TextView developedText,
      @NonNull TextView emailAttachmentsLabel, @NonNull LinearLayout emailAttachmentsLayout,
      @NonNull SwitchMaterial emailAttachmentsSetting, @NonNull Spinner emailAttachmentsSpinner,
      @NonNull TextView emailAttachmentsSwitchOff, @NonNull TextView emailAttachmentsSwitchOn,
      @NonNull TextView emailSupport, @NonNull TextView empty2, @NonNull TextView empty3,
      @NonNull TextView empty4, @NonNull SwitchMaterial motiondataplots,
      @NonNull SwitchMaterial motionplots, @NonNull SwitchMaterial noisedataplots,
      @NonNull SwitchMaterial noiseplots, @NonNull SwitchMaterial pdfplots,
      @NonNull TextView rateApp, @NonNull TextView savedTestsSectionLabel,
      @NonNull TextView specifyAttachmentsLabel, @NonNull TextView supportFeedbackLabel,
      @NonNull TextView tellFriend, @NonNull TextView version, @NonNull TextView versionText,
      @NonNull TextView website) {
    // Only copies references: no view is created, changed or attached here.
    this.rootView = rootView;
    this.Units = Units;
    this.UnitsSpinner = UnitsSpinner;
    this.acknowledgement = acknowledgement;
    this.autoNewTestInstructionsLabel = autoNewTestInstructionsLabel;
    this.autoNewTestInstructionsLayout = autoNewTestInstructionsLayout;
    this.autoNewTestInstructionsSwitch = autoNewTestInstructionsSwitch;
    this.autoNewTestInstructionsSwitchOff = autoNewTestInstructionsSwitchOff;
    this.autoNewTestInstructionsSwitchOn = autoNewTestInstructionsSwitchOn;
    this.autoRecordingLabel = autoRecordingLabel;
    this.autoRecordingLayout = autoRecordingLayout;
    this.autoRecordingSwitch = autoRecordingSwitch;
    this.autoRecordingSwitchOff = autoRecordingSwitchOff;
    this.autoRecordingSwitchOn = autoRecordingSwitchOn;
    this.dataplots = dataplots;
    this.developedText = developedText;
    this.emailAttachmentsLabel = emailAttachmentsLabel;
    this.emailAttachmentsLayout = emailAttachmentsLayout;
    this.emailAttachmentsSetting = emailAttachmentsSetting;
    this.emailAttachmentsSpinner = emailAttachmentsSpinner;
    this.emailAttachmentsSwitchOff = emailAttachmentsSwitchOff;
    this.emailAttachmentsSwitchOn = emailAttachmentsSwitchOn;
    this.emailSupport = emailSupport;
    this.empty2 = empty2;
    this.empty3 = empty3;
    this.empty4 = empty4;
    this.motiondataplots = motiondataplots;
    this.motionplots = motionplots;
    this.noisedataplots = noisedataplots;
    this.noiseplots = noiseplots;
    this.pdfplots = pdfplots;
    this.rateApp = rateApp;
    this.savedTestsSectionLabel = savedTestsSectionLabel;
    this.specifyAttachmentsLabel = specifyAttachmentsLabel;
    this.supportFeedbackLabel = supportFeedbackLabel;
    this.tellFriend = tellFriend;
    this.version = version;
    this.versionText = versionText;
    this.website = website;
  }

  /**
   * Returns the same object that was passed to bind, so it is identical to the view the inflater
   * produced or the caller supplied.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. The views come back detached, with no layout params taken from
   * a parent, and the caller must attach the root itself.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, but still passes parent. When parent is non-null,
    // LayoutInflater uses it to build layout params for the root without adding the root as a
    // child. Adding is left to the next step.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // With attachToParent true, parent must be non-null, or addView is called on null and throws
    // before any lookup happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after the optional addView. If an id turns out to be missing, the exception comes after
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Needs a root whose layout holds every listed id, and a root that is a ScrollView. Either
   * returns a complete binding or throws, and never returns null.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup tried most recently. After a break it therefore names the
    // view that was not found, which the code below the block turns into a readable name.
    int id;
    // Labeled block used as a single exit for failures. Every null check breaks out of it, and the
    // return at its end is the only way to leave otherwise, so the code after the block runs only
    // when a view is missing.
    missingId: {
      id = R.id.Units;
      // findChildViewById searches for the id under rootView. The result takes the type of the
      // variable it is assigned to, so a view with this id but of another class throws
      // ClassCastException here instead of producing null.
      TextView Units = ViewBindings.findChildViewById(rootView, id);
      if (Units == null) {
        // Stops at the first absent view. If both acknowledgement and website were missing, only
        // acknowledgement would be reported, because it is checked first.
        break missingId;
      }

      id = R.id.UnitsSpinner;
      Spinner UnitsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (UnitsSpinner == null) {
        break missingId;
      }

      id = R.id.acknowledgement;
      TextView acknowledgement = ViewBindings.findChildViewById(rootView, id);
      if (acknowledgement == null) {
        break missingId;
      }

      id = R.id.autoNewTestInstructionsLabel;
      TextView autoNewTestInstructionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (autoNewTestInstructionsLabel == null) {
        break missingId;
      }

      id = R.id.autoNewTestInstructionsLayout;
      LinearLayout autoNewTestInstructionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoNewTestInstructionsLayout == null) {
        break missingId;
      }

      id = R.id.autoNewTestInstructionsSwitch;
      SwitchMaterial autoNewTestInstructionsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoNewTestInstructionsSwitch == null) {
        break missingId;
      }

      id = R.id.autoNewTestInstructionsSwitchOff;
      TextView autoNewTestInstructionsSwitchOff = ViewBindings.findChildViewById(rootView, id);
      if (autoNewTestInstructionsSwitchOff == null) {
        break missingId;
      }

      id = R.id.autoNewTestInstructionsSwitchOn;
      TextView autoNewTestInstructionsSwitchOn = ViewBindings.findChildViewById(rootView, id);
      if (autoNewTestInstructionsSwitchOn == null) {
        break missingId;
      }

      id = R.id.autoRecordingLabel;
      TextView autoRecordingLabel = ViewBindings.findChildViewById(rootView, id);
      if (autoRecordingLabel == null) {
        break missingId;
      }

      id = R.id.autoRecordingLayout;
      LinearLayout autoRecordingLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoRecordingLayout == null) {
        break missingId;
      }

      id = R.id.autoRecordingSwitch;
      SwitchMaterial autoRecordingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoRecordingSwitch == null) {
        break missingId;
      }

      id = R.id.autoRecordingSwitchOff;
      TextView autoRecordingSwitchOff = ViewBindings.findChildViewById(rootView, id);
      if (autoRecordingSwitchOff == null) {
        break missingId;
      }

      id = R.id.autoRecordingSwitchOn;
      TextView autoRecordingSwitchOn = ViewBindings.findChildViewById(rootView, id);
      if (autoRecordingSwitchOn == null) {
        break missingId;
      }

      id = R.id.dataplots;
      SwitchMaterial dataplots = ViewBindings.findChildViewById(rootView, id);
      if (dataplots == null) {
        break missingId;
      }

      id = R.id.developedText;
      TextView developedText = ViewBindings.findChildViewById(rootView, id);
      if (developedText == null) {
        break missingId;
      }

      id = R.id.emailAttachmentsLabel;
      TextView emailAttachmentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailAttachmentsLabel == null) {
        break missingId;
      }

      id = R.id.emailAttachmentsLayout;
      LinearLayout emailAttachmentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailAttachmentsLayout == null) {
        break missingId;
      }

      id = R.id.emailAttachmentsSetting;
      SwitchMaterial emailAttachmentsSetting = ViewBindings.findChildViewById(rootView, id);
      if (emailAttachmentsSetting == null) {
        break missingId;
      }

      id = R.id.emailAttachmentsSpinner;
      Spinner emailAttachmentsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (emailAttachmentsSpinner == null) {
        break missingId;
      }

      id = R.id.emailAttachmentsSwitchOff;
      TextView emailAttachmentsSwitchOff = ViewBindings.findChildViewById(rootView, id);
      if (emailAttachmentsSwitchOff == null) {
        break missingId;
      }

      id = R.id.emailAttachmentsSwitchOn;
      TextView emailAttachmentsSwitchOn = ViewBindings.findChildViewById(rootView, id);
      if (emailAttachmentsSwitchOn == null) {
        break missingId;
      }

      id = R.id.emailSupport;
      TextView emailSupport = ViewBindings.findChildViewById(rootView, id);
      if (emailSupport == null) {
        break missingId;
      }

      // These lookups follow the same pattern as the ones above. Keep the order in step with the
      // constructor arguments when adding or removing a view, so the report still names the first
      // missing id.
      id = R.id.empty2;
      TextView empty2 = ViewBindings.findChildViewById(rootView, id);
      if (empty2 == null) {
        break missingId;
      }

      id = R.id.empty3;
      TextView empty3 = ViewBindings.findChildViewById(rootView, id);
      if (empty3 == null) {
        break missingId;
      }

      id = R.id.empty4;
      TextView empty4 = ViewBindings.findChildViewById(rootView, id);
      if (empty4 == null) {
        break missingId;
      }

      id = R.id.motiondataplots;
      SwitchMaterial motiondataplots = ViewBindings.findChildViewById(rootView, id);
      if (motiondataplots == null) {
        break missingId;
      }

      id = R.id.motionplots;
      SwitchMaterial motionplots = ViewBindings.findChildViewById(rootView, id);
      if (motionplots == null) {
        break missingId;
      }

      id = R.id.noisedataplots;
      SwitchMaterial noisedataplots = ViewBindings.findChildViewById(rootView, id);
      if (noisedataplots == null) {
        break missingId;
      }

      id = R.id.noiseplots;
      SwitchMaterial noiseplots = ViewBindings.findChildViewById(rootView, id);
      if (noiseplots == null) {
        break missingId;
      }

      id = R.id.pdfplots;
      SwitchMaterial pdfplots = ViewBindings.findChildViewById(rootView, id);
      if (pdfplots == null) {
        break missingId;
      }

      id = R.id.rateApp;
      TextView rateApp = ViewBindings.findChildViewById(rootView, id);
      if (rateApp == null) {
        break missingId;
      }

      id = R.id.savedTestsSectionLabel;
      TextView savedTestsSectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (savedTestsSectionLabel == null) {
        break missingId;
      }

      id = R.id.specifyAttachmentsLabel;
      TextView specifyAttachmentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (specifyAttachmentsLabel == null) {
        break missingId;
      }

      id = R.id.supportFeedbackLabel;
      TextView supportFeedbackLabel = ViewBindings.findChildViewById(rootView, id);
      if (supportFeedbackLabel == null) {
        break missingId;
      }

      id = R.id.tellFriend;
      TextView tellFriend = ViewBindings.findChildViewById(rootView, id);
      if (tellFriend == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Last lookup. Getting past this check means every required view was found, and the
      // constructor call below is reached.
      id = R.id.website;
      TextView website = ViewBindings.findChildViewById(rootView, id);
      if (website == null) {
        break missingId;
      }

      // Casts rootView to ScrollView only after all lookups succeed. A root of another class
      // passes every id check and then fails here with ClassCastException. The arguments follow
      // the constructor's parameter order one for one.
      return new FragmentSettingsBinding((ScrollView) rootView, Units, UnitsSpinner, acknowledgement,
          autoNewTestInstructionsLabel, autoNewTestInstructionsLayout, autoNewTestInstructionsSwitch,
          autoNewTestInstructionsSwitchOff, autoNewTestInstructionsSwitchOn, autoRecordingLabel,
          autoRecordingLayout, autoRecordingSwitch, autoRecordingSwitchOff, autoRecordingSwitchOn,
          dataplots, developedText, emailAttachmentsLabel, emailAttachmentsLayout,
          emailAttachmentsSetting, emailAttachmentsSpinner, emailAttachmentsSwitchOff,
          emailAttachmentsSwitchOn, emailSupport, empty2, empty3, empty4, motiondataplots,
          motionplots, noisedataplots, noiseplots, pdfplots, rateApp, savedTestsSectionLabel,
          specifyAttachmentsLabel, supportFeedbackLabel, tellFriend, version, versionText, website);
    }
    // Turns the numeric id into its full resource name in the form package:id/entry. For example,
    // a missing acknowledgement view yields a name ending in ":id/acknowledgement".
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException whose message is the fixed prefix
    // followed by the resource name. The exception carries no other detail, so this message is the
    // only clue to which view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
