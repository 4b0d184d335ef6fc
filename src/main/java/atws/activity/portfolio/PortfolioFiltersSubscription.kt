/*
 * Keeps a PortfolioFiltersState for a portfolio screen's filter and sort controls, and replaces it
 * with an updated copy on each user action. subscribe adds refreshListener to dataModel, and
 * unsubscribe and onUnbind remove it. Each notification rebuilds sortEnabled from dataModel's
 * readiness and settings. The show-filled and show-cancelled flags are read from and written to
 * UserPersistentStorage, and default to true when no storage is current. getUiState returns the
 * current snapshot, and getStateFlow returns the holder itself for observers.
 */
package atws.activity.portfolio

import androidx.fragment.app.FragmentActivity
import atws.activity.base.ActivityDelegate
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import ga.Conid
import k1.ActivitySubscription

internal class PortfolioFiltersSubscription<T : FragmentActivity>(rowId: Conid?, key: BaseSubscription.SubscriptionKey) : ActivitySubscription<T>(rowId, key) {
    private lateinit var refreshListener: Runnable
    /**
     * Built by makeInitialState during construction, so both order flags reflect storage at the
     * moment the subscription is created.
     */
    private var state: cb.n_2<PortfolioFiltersState> = cb.v_2.a(makeInitialState())

    init {
        // The same Runnable instance is passed to addListener and to both removeListener calls, so
        // removal matches the one that was added.
        refreshListener = Runnable { refreshState(this@PortfolioFiltersSubscription) }
    }

    fun changeOrdering() {
        val prev = state.value
        state.value = prev.copy(ordering = PortfolioOrdering())
    }

    fun clearNotice() {
        state.value.updateNotice(null)
    }

    fun getUiState(): PortfolioFiltersState = state.value

    fun getStateFlow(): cb.c_2<PortfolioFiltersState> = state

    override fun onUnbind(delegate: ActivityDelegate<*>?) {
        // Detaches refreshListener from dataModel before the base unbind runs, the same step
        // unsubscribe takes.
        dataModel.removeListener(refreshListener)
        super.onUnbind(delegate)
    }

    fun isShowCancelledEnabled(): Boolean {
        // With no current UserPersistentStorage this returns true, so cancelled orders are shown
        // by default.
        return UserPersistentStorage.current()?.showCancelledOrders() ?: true
    }

    fun isShowFilledEnabled(): Boolean {
        return UserPersistentStorage.current()?.showFilledOrders() ?: true
    }

    fun clearAlert() {
        state.value.updateAlert(null)
    }

    private fun refreshState(self: PortfolioFiltersSubscription<T>) {
        val prev = self.state.value
        // Sorting is enabled only when both checks pass; for example, a ready model whose settings
        // report disabled gives sortEnabled false.
        val canExpand = self.dataModel.isReady() && self.dataModel.settings().isEnabled()

        val updated = prev.copy(
            sortEnabled = canExpand,
            placeholder = PortfolioPlaceholder()
        )
        state.value = updated
    }

    fun clearPendingAction() {
        val prev = state.value
        val nothing = null
        prev.updatePendingAction(nothing)
    }

    fun setOrdersFilter(isActive: Boolean) {
        val prev = state.value
        state.value = prev.copy(
            ordersFilter = isActive,
            pendingAction = PortfolioConstants()
        )
    }

    fun toggleShowCancelled() {
        // With no storage the state is left untouched; otherwise the stored flag is flipped and
        // the copy gets the same value, so a stored true becomes false in both places.
        val storage = UserPersistentStorage.current() ?: return
        val newVal = storage.showCancelledOrders().not()
        storage.setShowCancelledOrders(newVal)
        val curr = state.value
        state.value = curr.copy(showCancelled = newVal)
    }

    fun toggleShowFilled() {
        val storage = UserPersistentStorage.current() ?: return
        val newVal = storage.showFilledOrders().not()
        storage.setShowFilledOrders(newVal)
        val curr = state.value
        state.value = curr.copy(showFilled = newVal)
    }

    fun changeSortType() {
        val curr = state.value
        state.value = curr.copy(sortLayout = PortfolioLayoutConstants())
    }

    override fun subscribe() {
        super.subscribe()
        val watcher = refreshListener
        // The listener is attached only after the base subscribe has completed.
        dataModel.addListener(watcher)
    }

    override fun unsubscribe() {
        super.unsubscribe()
        dataModel.removeListener(refreshListener)
    }

    fun resetPendingEvent() {
        state.value.updatePendingEvent(null)
    }

    /**
     * Re-reads both flags from storage and leaves every other field of the current state
     * unchanged.
     */
    fun resetFilters() {
        val curr = state.value
        val sc = isShowCancelledEnabled()
        val sf = isShowFilledEnabled()
        state.value = curr.copy(showCancelled = sc, showFilled = sf)
    }

    /**
     * The last two arguments come from storage; the six leading ones start as false or null.
     */
    private fun makeInitialState(): PortfolioFiltersState {
        return PortfolioFiltersState(false, false, null, null, null, null,
            isShowCancelledEnabled(), isShowFilledEnabled())
    }
}
