/*
 * Wires the deposit, withdraw, close-positions and convert buttons of a portfolio page
 * configuration view to actions on the fragment's activity. bindView gives each image button and
 * its text button the same handler, and every action runs only while the fragment has an activity.
 * Deposit and convert open bottom sheets, withdraw opens a browser page or shows a toast, and
 * close positions starts an activity or shows a toast. Each handler then dismisses the
 * configuration dialog through Configurable; withdraw dismisses it even when no activity is
 * attached.
 */
package atws.activity.portfolio

import android.app.Activity
import android.view.View
import android.widget.Toast
import atws.activity.base.BaseActivity
import atws.activity.closeallpositions.CloseAllPositionsActivity
import atws.activity.deposit.DepositBottomSheetFragment
import atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment
import atws.app.R
import atws.shared.activity.configmenu.Configurable
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.util.ValueConsumer
import browser.BrowserLauncher
import atws.shared.app.FeatureFlags
import resources.StringResources

class PortfolioPageConfigActions(private val fragment: BasePortfolioFragment<*>) : PageConfigContext.ViewBinder {

    /**
     * When the fragment has no activity, the action is skipped without any feedback to the user.
     */
    private fun runOnActivity(action: ValueConsumer<Activity>) {
        fragment.activity?.let { action.accept(it) }
    }

    /**
     * Each button lookup is null-safe, so a layout without one of these IDs leaves that button
     * unbound.
     */
    override fun bindView(root: View, configurationActions: Configurable) {
        fun onDepositClicked(configurationActions: Configurable, v: View) {
            runOnActivity {
                showDepositSheet(configurationActions, it)
            }
        }

        fun onWithdrawClicked(configurationActions: Configurable, v: View) {
            runOnActivity {
                startWithdraw(it)
            }
            // Dismissal sits outside runOnActivity, so unlike the other handlers it happens even
            // when the fragment has no activity.
            configurationActions.dismissPageConfigurationDialog()
        }

        fun onClosePositionsClicked(configurationActions: Configurable, v: View) {
            runOnActivity {
                startClosePositions(configurationActions, it)
            }
        }

        fun onConvertClicked(configurationActions: Configurable, v: View) {
            runOnActivity {
                showConvertSheet(configurationActions, it)
            }
        }

        // Deposit.
        root.findViewById<View>(R.id.depositImageButton)?.setOnClickListener { onDepositClicked(configurationActions, it) }
        root.findViewById<View>(R.id.depositButton)?.setOnClickListener { onDepositClicked(configurationActions, it) }

        // Withdraw.
        root.findViewById<View>(R.id.withdrawImageButton)?.setOnClickListener { onWithdrawClicked(configurationActions, it) }
        root.findViewById<View>(R.id.withdrawButton)?.setOnClickListener { onWithdrawClicked(configurationActions, it) }

        // Close positions.
        root.findViewById<View>(R.id.closePositionsImageButton)?.setOnClickListener { onClosePositionsClicked(configurationActions, it) }
        root.findViewById<View>(R.id.closePositionsButton)?.setOnClickListener { onClosePositionsClicked(configurationActions, it) }

        // Convert.
        root.findViewById<View>(R.id.convertImageButton)?.setOnClickListener { onConvertClicked(configurationActions, it) }
        root.findViewById<View>(R.id.convertButton)?.setOnClickListener { onConvertClicked(configurationActions, it) }
    }

    /**
     * The sheet is shown first, and the configuration dialog is closed afterwards.
     */
    private fun showDepositSheet(configurationActions: Configurable, activity: Activity) {
        DepositBottomSheetFragment.show(activity)
        configurationActions.dismissPageConfigurationDialog()
    }

    /**
     * When withdraw is available, the page keyed account_withdraw opens through BrowserLauncher.
     * Otherwise a long toast inserts the WITHDRAW string into the
     * FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT message.
     */
    private fun startWithdraw(activity: Activity) {
        if (FeatureFlags.isWithdrawAvailable()) {
            BrowserLauncher.launchPage(activity, "account_withdraw")
        } else {
            Toast.makeText(
                activity,
                StringResources.getFormattedString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, StringResources.getString(R.string.WITHDRAW)),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Two checks run in order, the feature flag first and then account selection. Only when both
     * pass does CloseAllPositionsActivity start, and each failed check shows its own toast.
     */
    private fun startClosePositions(configurationActions: Configurable, activity: Activity) {
        if (FeatureFlags.isClosePositionsAvailable()) {
            if (FeatureFlags.isAccountSelected()) {
                // The host activity must be a BaseActivity, otherwise this cast throws.
                CloseAllPositionsActivity.startActivity(activity as BaseActivity<*>)
            } else {
                Toast.makeText(
                    activity,
                    R.string.CLOSE_POSITIONS_PLEASE_SELECT_ACCOUNT_WARNING,
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(
                activity,
                StringResources.getFormattedString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, StringResources.getString(R.string.CLOSE_POSITIONS)),
                Toast.LENGTH_LONG
            ).show()
        }

        // Runs after all three branches, so the dialog closes whether or not the action started.
        configurationActions.dismissPageConfigurationDialog()
    }

    /**
     * Uses the fragment's childFragmentManager, so the sheet is attached to this fragment rather
     * than to the activity's manager.
     */
    private fun showConvertSheet(configurationActions: Configurable, activity: Activity) {
        ConvertOrCloseCurrencyBottomSheetFragment.show(
            fragment.childFragmentManager,
            activity,
            "clspcsh"
        )
        configurationActions.dismissPageConfigurationDialog()
    }
}
