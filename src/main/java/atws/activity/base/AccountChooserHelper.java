/*
 * Builds and maintains the account chooser inside a fragment's layout. It is shown only when the
 * app's allocation settings allow it for the primary chooser mode. bindView is the entry point: it
 * finds the container, creates the selection listener, then calls setupChooser. setupChooser
 * creates the chooser once, configures its view and moves its selection to the app's current
 * account through syncSelection. When the allocation feature is on, a change subscription reruns
 * setupChooser on the UI thread, and release later removes that subscription and the tooltip
 * helper.
 */
package atws.activity.base;

import account.Account;
import account.AllocationChangeListener;
import account.AllocationDataHolder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import atws.shared.account.ExpandableAllocationDisplayMode;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.AccountChooserController;
import atws.shared.util.BaseUIUtil;

import control.AppContext;

import java.util.Collections;
import java.util.List;

import m5.ThemeAttrs;

import o5.TooltipHelper;

import resources.ViewIds;

public class AccountChooserHelper {

    /**
     * Fixed at construction and passed to the chooser view on every setupChooser run.
     */
    public final boolean respectPrivacyMode;

    public TooltipHelper tooltipHelper;
    public LinearLayout container;
    public AccountChooserController chooser;
    public SharedBaseFragment fragment;

    public AdapterView.OnItemSelectedListener itemSelectedListener;
    public AllocationChangeListener allocationLogic;

    public AccountChooserHelper(SharedBaseFragment fragment_, boolean respectPrivacyMode_) {
        fragment = fragment_;
        respectPrivacyMode = respectPrivacyMode_;
    }

    public void setupChooser() {
        // The same empty list is the argument of the visibility check and the allowed-allocation
        // list given to the view, so one value decides both whether the chooser appears and what
        // it restricts.
        final List<String> selectedAllocations = Collections.emptyList();

        if (AppContext.instance().allocationSettings().showChooser(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER, selectedAllocations)) {
            // The controller is created and attached only once; later calls, such as those from
            // allocation changes, only reconfigure the existing view. container must already be
            // set by bindView.
            if (chooser == null) {
                FragmentActivity activity = fragment.getActivity();
                chooser = AccountChooserController.create(activity, fragment.accountSelectorLayout(), false, true, BaseUIUtil.resolveAttribute(activity, ThemeAttrs.accountChooserAttr), true);
                chooser.attachTo(container);
            }

            AccountChoicerView view = chooser.view();
            view.showAllocations(130L);
            view.changeAccount(true);
            view.respectPrivacyMode(respectPrivacyMode);

            // An explicit account is chosen only when more than one allocation group exists; a
            // null or invalid current account falls back to Account.DEFAULT.
            if (AllocationDataHolder.allocationGroups(130L).size() > 1) {
                Account selectedAccount = AppContext.instance().currentAccount();
                view.selectedAccount(selectedAccount == null || !selectedAccount.isValid() ? Account.DEFAULT : selectedAccount);
            }
            view.allocationDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT);
            view.allowedAllocIds(selectedAllocations);
            // itemSelectedListener must exist before this call, which is why bindView creates it
            // before calling setupChooser.
            view.setOnItemSelectedListener(itemSelectedListener);
            syncSelection();
        }
    }

    public void bindView(View rootView) {
        container = (LinearLayout) rootView.findViewById(ViewIds.accountChooserContainer);

        itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries may be Account objects or other items whose string form is looked up as
                // an account; a failed lookup skips the tooltip but still refreshes the watermark.
                Object item = chooser.view().getItemAtPosition(position);
                Account account;
                if (item instanceof Account) {
                    account = (Account) item;
                } else {
                    account = AllocationDataHolder.findAccount(item.toString());
                }
                if (account != null) {
                    tooltipHelper.onAccountSelected(account);
                }

                fragment.setWatermark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        setupChooser();
        tooltipHelper = new TooltipHelper(rootView, null);

        // Without the allocation feature no subscription is made and allocationLogic stays null,
        // which release checks for.
        if (AppContext.instance().allocationFeature().isEnabled()) {
            allocationLogic = new AllocationChangeListener("AccountChooserLogic") {

                private void reload() {
                    setupChooser();
                }

                @Override
                public void onAllocationsChanged() {
                    // Change notifications may arrive off the UI thread, so the rebuild is posted
                    // there.
                    BaseTwsPlatform.runOnUiThread(this::reload);
                }
            };
            allocationLogic.subscribe();
        } else {
            allocationLogic = null;
        }
    }

    public void onResume() {
        if (chooser != null) {
            chooser.onResume();
        }
    }

    public void onPause() {
        if (chooser != null) {
            chooser.onPause();
        }
    }

    public void release() {
        if (tooltipHelper != null) {
            tooltipHelper.release();
        }
        if (allocationLogic != null) {
            allocationLogic.unsubscribe();
        }
    }

    /**
     * Requires chooser to be non-null, which setupChooser ensures before calling it. It refreshes
     * the adapter and, if there is a current account, moves the selection to the first entry equal
     * to it; with no match the selection stays on position 0.
     */
    public final void syncSelection() {
        AccountChoicerView chooserView = chooser.view();
        Account selectedItem = AppContext.instance().currentAccount();
        chooserView.updateAdapter();
        if (selectedItem != null) {
            // The listener is detached while the selection resets to position 0, so the reset does
            // not fire onItemSelected. It is reattached before the matching setSelection, which
            // may then notify it.
            chooserView.setOnItemSelectedListener(null);
            chooserView.setSelected(false);
            chooserView.setSelection(0, false);
            chooserView.setOnItemSelectedListener(itemSelectedListener);

            int entriesCnt = chooserView.getCount();
            for (int i = 0; i < entriesCnt; i++) {
                Object entry = chooserView.getItemAtPosition(i);
                if (entry.equals(selectedItem)) {
                    chooserView.setSelection(i);
                    break;
                }
            }
        }
        chooserView.updateAdapterSelection();
    }
}
