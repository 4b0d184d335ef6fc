/*
 * Runs a customer identity check that asks for a PIN and shows the outcome. When the controller is
 * built with a null bundle, it asks for a PIN. The entered PIN goes to the model's verify call,
 * together with three values from the launching intent's parameter bundle. The model reports back
 * through onVerificationResult, which hides progress and shows either the error or a success
 * alert. Pressing that alert's button finishes the activity and removes it from recents.
 * attachModelListener and detachModelListener point the model's callbacks at this controller, and
 * lookupModel fetches the model from model storage by this controller's id.
 */
package lorvavia.customer;

import android.os.Bundle;

import atws.activity.lorvavia.LorvaViaActivity;
import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.app.R;

import ibkeymodel.CustomerVerificationModel;
import ibkeymodel.SecurityUtils;

import resources.StringResources;

public class LorvaViaCustomerVerificationController extends LorvaViaFragmentController<CustomerVerificationModel> implements CustomerVerificationModel.Listener {
  public LorvaViaCustomerVerificationController(final Bundle b, final LorvaViaActivity lorvaViaActivity, final int n) {
    super(b, lorvaViaActivity, n);
    // The PIN prompt is requested only when the bundle passed in is null; with a non-null bundle
    // no prompt is started here.
    if (b == null) {
      this.requestPin(4, true, 0, R.string.LORVAVIA_CUSTVER_PIN_TITLE, R.string.LORVAVIA_CUSTVER_VERIFY);
    }
  }
  
  @Override
  public void attachModelListener() {
    this.model().setListener(this);
  }
  
  @Override
  public String modelTag() {
    return CustomerVerificationModel.TAG;
  }
  
  @Override
  public void detachModelListener() {
    this.model().setListener(null);
  }

  @Override
  public CustomerVerificationModel lookupModel() {
    return this.modelStorage().get(this.modelId());
  }
  
  // 7 is the id of the "identity verified" alert shown by showVerifiedAlert()
  @Override
  public void onAlertButtonClicked(final int n) {
    if (n == 7) {
      this.lorvaViaActivity().finishAndRemoveFromRecentsList();
      return;
    }
    super.onAlertButtonClicked(n);
  }
  
  @Override
  public void onVerificationResult(final SecurityUtils.VerificationResult result) {
    // A null result returns early, so any progress view stays on screen.
    if (result == null) {
      return;
    }
    // Progress is dismissed before either the error or the success alert is shown.
    this.dismissProgress();
    if (result.isError()) {
      this.showError(result.errorMessage());
      return;
    }
    this.showVerifiedAlert();
  }

  public final void showVerifiedAlert() {
    this.showAlert(7, StringResources.getString(R.string.YOUR_IDENTITY_HAS_BEEN_VERIFIED), StringResources.getString(R.string.CUSTOMER_VERIFIED_DETAILS), LorvaViaAlertFragment.successImage(this.lorvaViaActivity()), R.string.DONE, 0);
  }

  @Override
  public void onRequestPinResult(final int n, final int n2, final String s) {
    // The PIN is used only when no progress view exists; otherwise it is ignored with a warning,
    // so repeated taps start no second verify call.
    if (this.noProgressShown()) {
      final Bundle bundleExtra = this.lorvaViaActivity().getIntent().getBundleExtra("atws.customer_verification.params");
      this.logger.debug("onRequestPinResult() bundle=" + (bundleExtra != null ? bundleExtra.keySet() : null));
      final String string = bundleExtra.getString("custVerifyCode");
      final String string2 = bundleExtra.getString("timestampForHash");
      final String string3 = bundleExtra.getString("userId");
      // Only "***" or null is logged for the verify code, never its value.
      this.logger.debug(" custVerifyCode=" + (string != null ? "***" : null) + "; timestampForHash=" + string2 + "; userId=" + string3);
      // s is the entered PIN; verify receives it followed by the code, timestamp and user id, in
      // that order.
      this.model().verify(s, string, string2, string3);
      return;
    }
    this.logger.warning("LorvaViaCustomerVerificationController.onRequestPinResult() ignored - progressFragment exist. fast clicks?");
  }
}
