/*
 * Provides the shared behaviour of portfolio table fragments: it sets up the recycler view with a
 * fixed-column table layout manager, routes position clicks to row expansion or contract details,
 * and hosts a PortfolioWebFragment widget inside a table row. The widget fragment is stored on the
 * subscription rather than on the fragment; resetWidget and saveWidget move it in and out, and the
 * m_resetWidget flag tells the row holder to build a new one. An account listener, added in
 * onViewCreatedGuarded and removed in onDestroyGuarded, resets the widget on every account change
 * and unsubscribes when disconnected. The scroll listener reports the first visible row to the
 * subclass through onViewportPositionChanged, but stays silent while suppressed: before the view
 * exists, while paused and after state is saved.
 */
package atws.activity.portfolio;

import account.AccountListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.activity.base.ActivityDelegate;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.LayoutModel;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ExpandedRowData;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableDividerDecoration;
import atws.shared.ui.table.TableListener;
import atws.shared.util.ContractDetailsLauncher;
import atws.shared.util.RequestCodes;
import atws.ui.table.TableListFragment;

import resources.StringResources;

import app.attrs.SubscriptionRegistrar;

import control.AppContext;
import control.AppFeatures;

import java.util.Collections;

import kotlin.Unit;

import cells.CellData;

import text.StringUtils;

import org.json.JSONException;

import portfolio.Position;

import utils.AppLogger;
import utils.TwsLocalBroadcastObserver;

import wb.DataAvailability;

/**
 * Portfolio screen table fragment for any column layout
 */
public abstract class BasePortfolioFragment<BPFS extends BasePortfolioSubscription2<? extends Activity, ? extends BaseQueuedPortfolioPresenter>> extends TableListFragment<BPFS> implements PortfolioTableContext, LayoutModel.LayoutChangeListener, TableListener, ConfigMenuListener {

    /**
     * Set to true when the scroll-up broadcast arrives; nothing in this class clears it.
     */
    public boolean m_scrollToTopRequested;
    /**
     * The widget fragment last attached by a PortfolioWebHolder. It is added to the activity's
     * fragment manager, so onActivityResultGuarded may not find it among the child fragments and
     * forwards results to it separately.
     */
    private PortfolioWebFragment m_finlensWidget;
    /**
     * True after resetWidget and false after saveWidget; while true, attachWebFragment builds a
     * new widget fragment and re-attaches it even if the holder's view is unchanged.
     */
    private boolean m_resetWidget;
    private OneWayScrollPaceableRecyclerView m_recyclerView;
    /**
     * A single instance for the fragment's life; the lifecycle callbacks below only toggle its
     * suppressed flag.
     */
    private final ViewportScrollListener m_onScrollListener = new ViewportScrollListener();
    /**
     * Every account change discards the widget; the subscription is also stopped when the
     * connection state is not connected.
     */
    private final AccountListener m_accountListener = anAccount -> {
        resetWidget();
        if (!states().isConnected()) {
            unsubscribe();
        }
    };
    /**
     * The holder that last attached the widget, told on pause to detach it; the holder clears this
     * field itself in onPaused.
     */
    private PauseListener m_pauseListener = null;
    /**
     * View id of the item view the widget was last added to; -1 means none, so the next attach
     * always adds the widget again.
     */
    private int m_widgetLastViewItemId = -1;

    @Override
    public Activity activity() {
        return getActivity();
    }

    @Override
    public BaseSubscription.SubscriptionContext createSubscriptionKeyImpl(String anId, BaseSubscription.SubscriptionContext aContext, int aPeriod) {
        // By default the key comes from the registrar and depends only on the context, so anId and
        // aPeriod are ignored; subclasses that return false from useStaticSubscriptionKey get the
        // inherited key instead.
        if (useStaticSubscriptionKey()) {
            return SubscriptionRegistrar.instance.keyFor(aContext);
        }
        return super.createSubscriptionKeyImpl(anId, aContext, aPeriod);
    }

    @Override
    public View findViewById(int aViewId) {
        return super.findViewById(aViewId);
    }

    @Override
    public BasePortfolioSubscription getBasePortfolioSubscription() {
        return (BasePortfolioSubscription) getSubscription();
    }

    public SwipeRefreshLayout getSwipeRefresh() {
        return (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    }

    public OneWayScrollPaceableRecyclerView initRecyclerView() {
        return initRecyclerView(0);
    }

    @Override
    public void onActivityResultGuarded(int aRequestCode, int aResultCode, Intent aData) {
        // Results go first to every child fragment that is an ActivityDelegate, then to the widget
        // only if it was not among them, so the widget never receives the same result twice.
        boolean hadFinlensFragment = false;
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof ActivityDelegate) {
                ((ActivityDelegate) f).onActivityResultGuarded(aRequestCode, aResultCode, aData);
                if (f == m_finlensWidget) {
                    hadFinlensFragment = true;
                }
            }
        }

        if (!hadFinlensFragment && m_finlensWidget != null) {
            m_finlensWidget.onActivityResultGuarded(aRequestCode, aResultCode, aData);
        }

        // A layout-change result is acted on only when it carries the id of this fragment's
        // current column layout; results for other layouts, or with no data, are ignored.
        if (aData != null && aRequestCode == RequestCodes.LAYOUT_CHANGE && StringUtils.areEqual(aData.getStringExtra("atws.layout_id"), getColumnLayout().getLayoutId())) {
            BasePortfolioSubscription2<?, ?> subscription = getSubscription();
            if (subscription != null) {
                LayoutModel model = subscription.getLayoutModel();
                if (model != null) {
                    model.resetLayout();
                    model.applyLayout();
                }
            }
        }
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing root view is reused, so the layout is inflated only when there is none yet.
        View rootView = rootView();
        if (rootView == null) {
            rootView = inflater.inflate(layoutResId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyGuarded() {
        // Undoes the registration made in onViewCreatedGuarded.
        AppContext.instance().removeAccountListener(m_accountListener);
        super.onDestroyGuarded();
    }

    @Override
    public void onPauseGuarded() {
        // Scroll reports stay off while paused; they are turned back on when the window regains
        // focus or a new view is created.
        onScrollListener().setSuppressed(true);
        if (m_pauseListener != null) {
            m_pauseListener.onPaused();
        }
        super.onPauseGuarded();
    }

    @Override
    public void onPositionClickAction(Position aPosition) {
        openContractDetails(aPosition);
    }

    /**
     * Null and dummy positions are only logged. In compact mode a click always opens contract
     * details. Otherwise a row that can expand and is collapsed expands first, and a click on an
     * expanded or non-expandable row opens details; for example, the first click on a collapsed
     * expandable row expands it and the second opens details.
     */
    @Override
    public void onPositionItemClick(int position, CellData anItem, Position aPosition) {
        if (aPosition == null) {
            logger().err(".onPositionItemClick absent position");
            return;
        }

        if (aPosition.isDummy()) {
            logger().err("onPositionItemClick. Dummy position:" + aPosition.getDisplayName());
            return;
        } else if (AppFeatures.isCompact()) {
            onPositionClickAction(aPosition);
        } else {
            if (anItem.isExpandable() && !anItem.isExpanded()) {
                adapter().toggleExpanded(position);
            } else {
                onPositionClickAction(aPosition);
            }
        }
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        // Reports are suppressed after the state is saved, because scroll events may still arrive
        // while the fragment is stopping.
        m_onScrollListener.setSuppressed(true);
    }

    public ViewportScrollListener onScrollListener() {
        return m_onScrollListener;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        AppContext.instance().addAccountListener(m_accountListener);
        m_onScrollListener.setSuppressed(false);

        // The observer is tied to the view lifecycle, so the broadcast receiver lives only as long
        // as the view. The scroll-up broadcast sets the request flag even when the recycler view
        // is not yet set up, and scrolls smoothly to row 0 only when it exists.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(
                Collections.singletonList("atws.SCROLL_UP_ACTION"),
                (context, intent) -> {
                    OneWayScrollPaceableRecyclerView recyclerView = getRecyclerView();
                    m_scrollToTopRequested = true;
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                    return Unit.INSTANCE;
                }
        ));
    }

    /**
     * Only gaining focus re-enables scroll reports; losing focus leaves the flag as it is.
     */
    public void onWindowFocusChanged(final boolean aHasWindowFocus) {
        if (aHasWindowFocus) {
            onScrollListener().setSuppressed(false);
        }
    }

    /**
     * The subscription decides how to open the details; it is handed a callback that opens them
     * through ContractDetailsLauncher for this position.
     */
    public void openContractDetails(Position aPosition) {
        ((BasePortfolioSubscription2<?, ?>) getSubscription()).openContractDetails(aPosition, () -> ContractDetailsLauncher.open(getActivity(), aPosition));
    }

    public void resetHorizontalScroll() {
        // Scrolls back by the current horizontal offset, returning to offset 0; for example an
        // offset of 240 px gives scrollBy(-240, 0). initRecyclerView must have run first.
        m_recyclerView.scrollBy(-m_recyclerView.computeHorizontalScrollOffset(), 0);
    }

    /**
     * Removes the stored widget from the activity with state loss allowed, so it also works after
     * the state has been saved, then tells it to reset. The flag is set and the subscription's
     * widget is cleared even when none was stored, so the next attach creates a new one. Requires
     * a subscription.
     */
    public void resetWidget() {
        BasePortfolioSubscription2<?, ?> s = (BasePortfolioSubscription2<?, ?>) getSubscription();
        PortfolioWebFragment widgetFragment = s.getPortfolioFragment();
        if (widgetFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(widgetFragment).commitAllowingStateLoss();
            widgetFragment.onReset();
        }
        m_resetWidget = true;
        s.setPortfolioFragment(null);
    }

    /**
     * Storing a widget ends any pending reset, so later attaches reuse it while the item view
     * stays the same.
     */
    public void saveWidget(PortfolioWebFragment aFragment) {
        ((BasePortfolioSubscription2<?, ?>) getSubscription()).setPortfolioFragment(aFragment);
        m_resetWidget = false;
    }

    @Override
    public void scrollTo(int position) {
        // Moves directly to the given table row; initRecyclerView must have run first.
        m_recyclerView.scrollToRow(position);
    }

    /**
     * Call to unsubscribe
     */
    public void unsubscribe() {
        BaseSubscription<?> subscription = getSubscription();
        if (subscription != null) {
            subscription.setSubscribed(false);
        }
    }

    @Override
    public OneWayScrollPaceableRecyclerView getRecyclerView() {
        return m_recyclerView;
    }

    /**
     * Takes the recycler view from the base class and fails fast if the layout has none. The
     * layout manager gets the max_scroll dimension and the number of fixed columns; item
     * animations are turned off, and the size is marked fixed.
     */
    public OneWayScrollPaceableRecyclerView initRecyclerView(int fixedColumns) {
        m_recyclerView = (OneWayScrollPaceableRecyclerView) super.getRecyclerView();
        if (m_recyclerView == null) {
            throw new IllegalStateException("Recycler view was not found");
        }

        FixedColumnTableLayoutManager layoutManager = new FixedColumnTableLayoutManager(getContext(), StringResources.getDimenPx(R.dimen.max_scroll), fixedColumns);
        m_recyclerView.setLayoutManager(layoutManager);
        m_recyclerView.setHasFixedSize(true);
        m_recyclerView.setItemAnimator(null);

        if (addDividerItemDecoration()) {
            m_recyclerView.addItemDecoration(new TableDividerDecoration(getContext()));
        }
        return m_recyclerView;
    }

    @Override
    public void onExpandedRowDataUpdate(ExpandedRowData expandedRowData) {
        adapter().updateExpandedRow(expandedRowData);
    }

    /**
     * Subclasses return false to leave out the table divider decoration.
     */
    public boolean addDividerItemDecoration() {
        return true;
    }

    public abstract ColumnLayout getColumnLayout();

    @Override
    public abstract int getViewportRowsCount();

    public abstract int layoutResId();

    @Override
    public int listId() {
        return R.id.portfolio_list;
    }

    @Override
    public boolean needMarketDataAvailabilityUpdates() {
        return true;
    }

    public abstract void onViewportPositionChanged(int aPos);

    @Override
    public void showDataAvailabilityDialog(String anHtml, DataAvailability aDataAvailability) {
    }

    /**
     * Subclasses return false to build the subscription key from the id and period instead of the
     * registrar.
     */
    public boolean useStaticSubscriptionKey() {
        return true;
    }

    @Override
    public abstract void viewportSynch(boolean aFull);

    /**
     * Told when the fragment pauses, so an attached widget can be detached.
     */
    public interface PauseListener {
        void onPaused();
    }

    /**
     * Row holder that hosts the widget fragment. Each holder's item view gets a freshly generated
     * id, so the fragment can be added to it as a container with an id distinct from other views.
     */
    public class PortfolioWebHolder extends RecyclerView.ViewHolder implements PauseListener {

        public PortfolioWebHolder(View itemView) {
            super(itemView);

            View pageHolder = itemView;
            pageHolder.setId(View.generateViewId());
        }

        /**
         * Unregisters itself and removes the widget from the activity; the last view id goes back
         * to -1, so the next attach adds it again. The widget stays stored on the subscription.
         */
        @Override
        public void onPaused() {
            m_pauseListener = null;

            if (m_finlensWidget != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(m_finlensWidget).commitAllowingStateLoss();
                m_widgetLastViewItemId = -1;
            }
        }

        public void attachWebFragment() {
            PortfolioWebFragment fragment = ((BasePortfolioSubscription2<?, ?>) getSubscription()).getPortfolioFragment();
            // Work is done only after a reset or while the fragment is visible.
            if (m_resetWidget || isVisible()) {
                // re-attach only after a reset or when the holder's item view has changed
                if ((m_widgetLastViewItemId != itemView.getId() && !m_resetWidget) || m_resetWidget) {
                    // A new instance is created after a reset or when the subscription holds none;
                    // if reflection fails, the error is logged and nothing is attached.
                    if (m_resetWidget || fragment == null) {
                        try {
                            fragment = PortfolioWebFragment.class.newInstance();
                        } catch (Exception e) {
                            AppLogger.error("WebAppViewHolder.attachFragment can't instantiate fragment for class: " + PortfolioWebFragment.class);
                            return;
                        }
                    }

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        int id = itemView.getId();
                        // Removing first and committing at once detaches the fragment from any
                        // earlier container before it is added to this view's id in the same pass.
                        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                        activity.getSupportFragmentManager().beginTransaction().add(id, fragment).commitNowAllowingStateLoss();

                        // Marks this as the current widget, stores it on the subscription (which
                        // clears the reset flag), remembers the container id, and registers the
                        // holder for pause.
                        m_finlensWidget = fragment;
                        saveWidget(m_finlensWidget);

                        m_widgetLastViewItemId = id;
                        m_pauseListener = this;
                    }
                }
            }
        }
    }

    /**
     * Scroll listener for AbsListView. During a fling, reports are held back and a single report
     * is sent when scrolling comes to rest.
     */
    public class ViewportScrollListener implements AbsListView.OnScrollListener {
        public int scrollState;
        public boolean pendingScroll;

        // suppressed until the view is created
        public boolean suppressed = true;

        public void setSuppressed(boolean isSuppressed) {
            suppressed = isSuppressed;
        }

        public final void reportViewportPosition(int firstVisibleItem) {
            onViewportPositionChanged(firstVisibleItem);
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (suppressed) {
                return;
            }

            // A scroll during a fling only marks a report as pending; any other state reports the
            // first visible item at once.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                pendingScroll = true;
            } else {
                pendingScroll = false;
                reportViewportPosition(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView listView, int newScrollState) {
            scrollState = newScrollState;
            // When a fling ends in the idle state, the pending report uses the list's current
            // first visible position, not a stale one from the fling.
            if (pendingScroll && newScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                pendingScroll = false;
                reportViewportPosition(listView.getFirstVisiblePosition());
            }
        }
    }
}
