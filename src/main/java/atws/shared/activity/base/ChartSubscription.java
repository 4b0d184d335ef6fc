/*
 * Connects a chart view to the record that is the subscription subject and keeps it fed with
 * time-series data and live orders. buildChartKey turns the record's chart spec and the stored
 * settings into a ChartKey, and subscribeToChart hands that key to the TimeSeriesManager with
 * timeSeriesProcessor as listener. Data and errors come back through the processor, which keeps
 * only results for its current key, stores them in m_data and m_text, and draws through
 * ChartBitmapRenderer, either inline or on a ChartBitmapThread. An orders-model listener copies
 * orders into ordersCopy and reposts an order sync plus a redraw. bind or bindDelegate must set
 * m_callback before paint output goes anywhere, and many state changes run in runnables posted to
 * AppHandler.
 */
package atws.shared.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import account.Account;
import atws.activity.base.ActivityDelegate;
import atws.shared.app.AppHandler;
import atws.shared.chart.ChartBitmapRenderer;
import atws.shared.chart.ChartBitmapThread;
import atws.shared.chart.ChartCache;
import atws.shared.chart.ChartPaintCallback;
import atws.shared.chart.ChartPaintRequest;
import atws.shared.chart.ChartRenderType;
import atws.shared.chart.ChartSettings;
import atws.shared.chart.ChartTraderLine;
import atws.shared.chart.ChartView;
import atws.shared.chart.ChartViewController;
import atws.shared.persistent.AppSettings;

import resources.StringResources;

import control.AppContext;
import control.AppFeatures;
import control.LineKind;
import control.PriceRule;
import control.Record;
import control.RecordRow;

import fa.StudyConfigCallback;

import g8.ChartKey;
import g8.ChartSeries;
import g8.ChartSpec;
import g8.ChartType;
import g8.StudyConfigs;

import contract.Conid;

import history.ChartData;
import history.SourceWidget;
import history.TimeSeriesListener;
import history.TimeSeriesManager;
import history.TimeSeriesPan;

import m.OrderCollection;

import m5.DimensionIds;
import resources.StringIds;

import text.StringUtils;

import utils.AppLogger;
import utils.OrdersSnapshot;

import y5.OrdersModel;
import y5.OrdersSubscription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChartSubscription<T extends Activity> extends ChartSubscriptionBase<T, Conid, Record> implements ChartPaintCallback{
    /**
     * Resolved once when the class loads; shown in place of a chart whenever the data has no bars.
     */
    public static final String loadingText = StringResources.getString(StringIds.LOADING_TEXT);
    public static boolean debugEnabled = false;
    /**
     * When true, drawChartData renders on a new ChartBitmapThread; when false, the paint request
     * goes through onChartPaint on the handler.
     */
    public static boolean threadedPaint = false;
    public final ChartHost host;
    public final boolean fullScreen;
    public final ChartViewController chartView;
    /**
     * Registered on chartView in bindActivity and removed in resetChartState, so drag events only
     * reach the callback while bound.
     */
    public final ChartViewController.Listener lineListener;
    /**
     * Starts from the string resources and is replaced with the bound activity's dimension in
     * bindActivity. It feeds both the bar-count computation and the bitmap thread.
     */
    public int iconSize = (int) StringResources.getDimension(DimensionIds.ICON_SIZE);
    /**
     * One listener instance serves every key. Its key is the current key: incoming data, errors,
     * messages and paint requests are compared against it, and anything for another key is
     * dropped.
     */
    public final TimeSeriesDataProcessor timeSeriesProcessor = new TimeSeriesDataProcessor();
    /**
     * The last study-config wait started by applyStudyConfig; a new one is created only when this
     * is null or reports isPending.
     */
    public ChartSubscription<T>.Subscriber m_orderRequest;
    public Bundle m_extras = new Bundle();
    /**
     * Latest data accepted for the current key; null while new data is being requested, after an
     * error with no current key, and after unsubscribe.
     */
    public ChartData m_data;
    public ChartPaintCallback m_callback;
    public ChartBitmapThread m_bitmapThread;
    /**
     * Message painted instead of a chart, such as the loading or requested text or an error; set
     * to null once data for the current key arrives.
     */
    public String m_text;
    /**
     * Size used for the last redraw of an unchanged key; resetChartState zeroes both fields, so
     * the next same-key subscribe sees a size change and redraws.
     */
    public int m_lastHeight;
    public int m_lastWidth;
    public OrdersModel m_ordersModel;
    public Runnable m_ordersListener;
    /**
     * Set only when subscribe itself started the orders subscription, so unsubscribe stops only a
     * subscription this object started.
     */
    public boolean m_ordersListening;

    /**
     * Written by the orders listener and read by syncWithOrdersModel inside handler runnables;
     * volatile so each read sees the latest snapshot.
     */
    public volatile OrdersSnapshot ordersCopy;

    /**
     * Implemented by activities that receive chart paints; bind takes the paint callback from it
     * and bindActivity asks it whether to resubscribe right away.
     */
    public interface ChartActivity {
        ChartPaintCallback getChartPaintCallback();

        void updateChartSize();

        /**
         * Returns if the initial chart subscription
         * should be made in bindInt method.
         */
        boolean subscribeInBind();
    }

    /**
     * Lets an ActivityDelegate supply the paint callback in bindDelegate, in the same way a
     * ChartActivity does in bind.
     */
    public interface ChartPaintProvider {
        ChartPaintCallback getChartPaintCallback();
    }

    public ChartSubscription(ChartHost host, boolean fullScreen, ChartView.Mode mode) {
        // Creates a fresh controller for the given mode and then runs the full constructor.
        this(host, fullScreen, new ChartViewController(mode));
    }
    
    public ChartSubscription(ChartHost host, boolean fullScreen, ChartViewController chartView) {
        this.host = host;
        this.fullScreen = fullScreen;

        // On every drag the current data is redrawn first, so the moved line shows before the
        // callback handles the event.
        lineListener = new ChartViewController.Listener() {
            @Override
            public void onLineDragged(ChartTraderLine line, MotionEvent event) {
                drawChartData(m_data);
                if (line != null && m_callback != null) {
                    // Order lines reach the callback only when they carry an order; lines of any
                    // other kind are always forwarded.
                    if (line.getType() != LineKind.ORDER || line.getOrder() != null) {
                        m_callback.onTraderLineEvent(line, event);
                    }
                }
            }
        };

        this.chartView = chartView;
        // Called last because it reads the mode from chartView, which is assigned just above.
        updateChartEnabled();
    }

    public static AppContext getAppContext() {
        return AppContext.instance();
    }

    /**
     * Returns null unless a symbol is given, the server allows studies and chart studies are on in
     * the settings; buildChartKey uses the result as the key's extras.
     */
    public static List<String> getSymbolNames(String symbol) {
        return symbol != null && getAppContext().serverFeatures().isStudiesAllowed() && AppSettings.instance.isChartStudies()
                ? StudyConfigs.getStudyNames(symbol) : null;
    }

    public ChartViewController getChartSurface() {
        return chartView;
    }

    public OrdersModel getOrdersModel() {
        return m_ordersModel;
    }

    /**
     * Only ChartActivity parents are bound; for any other parent the callback and the line
     * listener stay unchanged.
     */
    @Override
    public void bind(T parent) {
        if (parent instanceof ChartActivity) {
            ChartActivity chartActivity = (ChartActivity) parent;
            m_callback =  chartActivity.getChartPaintCallback();
            bindActivity(parent);
        }
    }

    @Override
    public void bindDelegate(ActivityDelegate host) {
        if (host instanceof ChartPaintProvider) {
            ChartPaintProvider chartActivity = (ChartPaintProvider) host;
            m_callback = chartActivity.getChartPaintCallback();
            bindActivity(host.getActivity());
        }
    }

    @Override
    public void unbind(T parent) {
        // Drops the callback and the line listener, so later paints and drags go nowhere until the
        // next bind.
        resetChartState();
    }

    @Override
    public void unbindDelegate(ActivityDelegate delegate) {
        resetChartState();
        super.unbindDelegate(delegate);
    }

    /**
     * Refreshes iconSize from the activity resources, registers the drag listener, re-evaluates
     * whether orders show on the chart, and resubscribes only when a ChartActivity asks for it. A
     * null activity only logs a warning.
     */
    public final void bindActivity(Activity activity) {
        if (activity != null) {
            iconSize = (int) activity.getResources().getDimension(DimensionIds.ICON_SIZE);
            chartView.addListener(lineListener);
            updateChartEnabled();
            if (activity instanceof ChartActivity ? ((ChartActivity) activity).subscribeInBind() : false) {
                resubscribeChart();
            }
        } else {
            AppLogger.warn("ChartSubscription.bindInt: activity is null");
        }
    }

    @Override
    public void subscribe() {
        // The record is handed to the view before any key is built from it.
        chartView.setRecord(getRecord());
        OrdersSubscription subscription = m_ordersModel;
        // An orders subscription that is already running is left as it is, and m_ordersListening
        // stays unchanged.
        if (subscription != null && !subscription.isSubscribed()) {
            m_ordersModel.subscribe();
            m_ordersListening = true;
        }
        resubscribeChart();
        requestAlerts();
    }

    /**
     * Drops the current chart key and the cached time series, then subscribes again.
     */
    public void restartChart() {
        // The processor key is cleared before the manager reset, so the resubscription starts with
        // no current key.
        timeSeriesProcessor.setKey(null, fullScreen);
        getAppContext().getTimeSeriesManager().reset();
        resubscribeChart();
    }

    /**
     * Tracks one wait for study configs to load. m_ready is set when the hourglass gives up,
     * m_canceled once the wait has ended by running the work or by abandoning it, and isPending
     * reports either so applyStudyConfig can start a new wait.
     */
    public class Subscriber {

        public LoadingHourglassState m_subscription;
        public boolean m_ready;
        public boolean m_canceled;

        /**
         * Passed to the hourglass; marks the request when the hourglass fires it.
         */
        public Runnable m_timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Once set, the whenLoaded callback logs an error and skips the queued work.
                m_ready = true;
            }
        };

        /**
         * Dismisses the hourglass and hides the study dialog.
         */
        public final Runnable m_waitingHourglassCallback = new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated posts harmless; the study dialog is hidden only
                // when an hourglass was actually shown.
                if (m_subscription != null) {
                    m_subscription.cancelAndStop();
                    m_subscription = null;
                    host.hideStudyDialog();
                }
            }
        };
        public TimerState m_delayStarter;

        /**
         * Stops the delay timer at once, so an hourglass not yet shown never appears, and posts
         * dismissal of any hourglass already shown to the handler.
         */
        public void cancel() {
            if (m_delayStarter != null) {
                m_delayStarter.cancelAndStop();
                m_delayStarter = null;
            }

            AppHandler.getInstance().post(m_waitingHourglassCallback);  //dismiss hourglass
        }

        /**
         * True once the wait no longer blocks a new one: it either timed out or finished.
         */
        public boolean isPending() {
            return m_ready || m_canceled;
        }

        /**
         * When configs are already loaded, the work runs at once. Otherwise three things are set
         * up: a study callback that cancels on disconnect, a delay timer that shows the hourglass
         * after 300 ms, and a whenLoaded hook that cancels both and runs the work. For example,
         * configs loading 100 ms later cancel the timer before any hourglass appears.
         */
        public void subscribeWhenReady(final Runnable runnable) {
            if (StudyConfigs.isLoaded()) {
                runnable.run(); //study configs are already loaded
                m_canceled = true;
                return;
            }

            final StudyConfigCallback callback = new StudyConfigCallback() {
                @Override
                public void onStudyConfigReady() {
                    // Removes itself first, so it acts at most once. If the app is not ready at
                    // that point, the wait is cancelled and marked finished.
                    AppContext.instance().removeStudyCallback(this);
                    if (!AppContext.instance().isReady()) {
                        AppLogger.warn("Disconnected while waiting Studies config. cancel and dismiss");
                        cancel();
                        m_canceled = true;
                    }
                }
            };
            AppContext.instance().addStudyCallback(callback);
            m_delayStarter = new ChartSubscription<T>.TimerState(host) {
                @Override
                public void onTimeout() {
                    // Runs from the timer task; the hourglass gets m_timeoutRunnable as its
                    // long-wait callback, which sets m_ready.
                    m_subscription = ChartSubscription.this.new LoadingHourglassState(host, true, m_timeoutRunnable);
                    m_subscription.refreshHourglass();
                }

                @Override
                public String toString() {
                    return "ChartSubscription.TimerState";
                }
            };
            m_delayStarter.resetTimer();
            StudyConfigs.whenLoaded(new Runnable() {
                @Override
                public void run() {
                    // Detaches the disconnect callback and cancels the timer and hourglass before
                    // running the work, so neither fires after the configs are applied.
                    AppContext.instance().removeStudyCallback(callback);
                    cancel();

                    if (m_ready) {
                        AppLogger.error("got StudyConfig but request already canceled");
                    } else {
                        runnable.run();
                    }
                    // Marked finished whether or not the work ran, so the next applyStudyConfig
                    // can start again.
                    m_canceled = true;
                }
            });
        }
    }

    /**
     * Only a thread that is still alive is cancelled, interrupted and cleared; a thread that
     * already ended stays in the field until the next threaded draw replaces it.
     */
    public final void stopBitmapThread() {
        if (m_bitmapThread != null && m_bitmapThread.isAlive()) {
            m_bitmapThread.cancel();
            m_bitmapThread.interrupt();
            m_bitmapThread = null;
        }    
    }
    
    public final void requestAlerts() {
        Account acct = getAppContext().currentAccount();
        if (acct != null) {            
            // Symbol and description are read only for the debug log line; the request itself
            // needs only the account.
            String shortSymbol = getRecord().getShortSymbol();
            String contractDescription1 = getRecord().getContractDescription1();
            if (ChartViewController.isDebugLogging()) {
                AppLogger.log("requestAlerts" + "  shortSymbol=" + shortSymbol + "; contractDescription1=" + contractDescription1 + " ...");
            }
            chartView.requestAlerts(acct);
        }
    }

    /**
     * Needs a record and a buildable key. In tradingView mode no time series is requested, but the
     * view is still refreshed.
     */
    public void resubscribeChart() {
        if (getRecord() != null) {
            ChartKey key = buildChartKey();
            if (key != null) {
                if (chartView.getMode() != ChartView.Mode.tradingView) {
                    subscribeToChart(key, false);
                }
                chartView.refresh();
            }
        }
    }

    public void subscribeToChart(final ChartKey chartKey, boolean updateSettings) {
        // An empty conid ends the call; a null conid passes this check.
        if (chartKey.getConid() != null && chartKey.getConid().isEmpty()) {
            return;
        }

        if (updateSettings) {
            saveChartKey(chartKey);
        }

        final AppHandler worker = AppHandler.getInstance();
        if (worker != null) {
            // The decision runs on the handler. A pan always subscribes. An unchanged key whose
            // data is already cached only redraws when the size or type changed. Any other key
            // clears the state and requests new data.
            worker.post(new Runnable() {
                @Override
                public void run() {
                    // Both are 0 when no callback is bound, which the redraw branch below treats
                    // as no drawable area.
                    int width = getChartWidth();
                    int height = getChartHeight();

                    if (AppContext.isVerboseLogging()) {
                        AppLogger.debug("Subscribe to chart:", true);
                    }

                    ChartKey oldKey = timeSeriesProcessor.getKey();
                    // Uses the same bar count as the subscription itself, so the cache check
                    // matches what would be requested.
                    boolean cached = getAppContext().getTimeSeriesManager().hasChart(chartKey, barCountFor(chartKey), SourceWidget.QUOTE_DETAILS);

                    if (chartKey.getPan().isPan()) {
                        subscribeTimeSeries();
                    } else if (StringUtils.areEqual(chartKey, oldKey) && cached) {// check if chart must be redrawn because of image size change
                        if (AppContext.isVerboseLogging()) {
                            AppLogger.debug("Chart keys are equal:" + chartKey.getLogString(), true);
                        }

                        if (m_callback != null) {
                            if (m_data != null || m_text != null) {
                                // Example: the same key arrives first at 0x0 and then at 480x320
                                // after layout; the width differs, so the stored size is updated
                                // and the chart is redrawn.
                                if (m_lastHeight != height || m_lastWidth != width || chartKey.getType() != oldKey.getType()) {
                                    timeSeriesProcessor.setKey(chartKey, fullScreen);
                                    if (AppContext.isVerboseLogging()) {
                                        if (m_lastWidth != width) {
                                            AppLogger.debug("Chart width changed form:" + m_lastWidth + " to:" + width, true);
                                        } else if (m_lastHeight != height) {
                                            AppLogger.debug("Chart height changed form:" + m_lastHeight + " to:" + height, true);
                                        } else {
                                            AppLogger.debug("Chart bitmap is empty", true);
                                        }
                                    }

                                    // Stops any bitmap still being rendered for the old size, so
                                    // it cannot overwrite the new one.
                                    stopBitmapThread();

                                    m_lastWidth = width;
                                    m_lastHeight = height;
                                    if (m_data != null) {
                                        // Data with no bars, or a zero width or height, shows the
                                        // loading text instead of a bitmap.
                                        if (m_data.getBarCount() > 0 && m_lastWidth > 0 && m_lastHeight > 0) {
                                            drawChartData(m_data);
                                        } else {
                                            m_text = loadingText;
                                        }
                                    }
                                    if (m_text != null) {
                                        sendCurrentChartDefault();
                                    }
                                }
                            }
                        } else if (AppContext.isVerboseLogging()) {
                            AppLogger.debug("Delegate is null", true);
                        }
                    } else {   // request new data
                        if (AppContext.isVerboseLogging()) {
                            AppLogger.debug("New chart data requested for period:" + chartKey.getLogString(), true);
                        }

                        // The key is set before subscribing, so data arriving for this key is
                        // accepted and results for earlier keys are dropped.
                        timeSeriesProcessor.setKey(chartKey, fullScreen);
                        stopBitmapThread();
                        m_text = StringResources.formatString(StringIds.CHART_DATA_REQUESTED, chartKey.getLabel());
                        m_data = null;
                        // Sends the requested text with the reload flag set while the new data
                        // loads.
                        sendCurrentChartFlag(true);

                        subscribeTimeSeries();
                    }
                }

                private void subscribeTimeSeries() {
                    // Makes the next accepted data reset the chart view once.
                    timeSeriesProcessor.markPendingOrders();
                    TimeSeriesManager timeSeriesManager = getAppContext().getTimeSeriesManager();
                    int barCount = barCountFor(chartKey);
                    timeSeriesManager.subscribeChart(chartKey, barCount, SourceWidget.QUOTE_DETAILS, timeSeriesProcessor);
                }

                // The bar count comes from ChartBitmapRenderer.render for this activity, icon size
                // and key, and is used both for the cache check and for the subscription.
                private int barCountFor(final ChartKey chartKey) {

                    return ChartBitmapRenderer.render(host.activity(), iconSize, chartKey);
                }
            });
        } else {
            AppLogger.warn("subscribeToChart ignored. worker is null");
        }
    }

    public List<String> getTimeSeriesKeys(ChartKey key) {
        return getRecord().listTimeSeriesKeys(key);
    }

    public void redrawChartData() {
        drawChartData(m_data);
    }

    public void updateTimePeriod(String newPeriod) {
        updateTimeSeriesKey(newPeriod, false);
    }

    public void panBackward() {
        updateTimeSeriesKey(null, true);
    }

    /**
     * Returns the entry whose length in minutes is closest to currentPeriod. Example: "3h" (180)
     * against ["1h","4h","1d"] (60, 240, 1440) gives differences 120, 60 and 1260, so "4h" is
     * returned. A single entry is returned without parsing, and an empty list throws.
     */
    public static String findNearestBarSize(String currentPeriod, List<String> availableSizes) {
        if (availableSizes.size() == 1) {
            return availableSizes.get(0);
        } else if (availableSizes.size() == 0) {
            throw new IllegalArgumentException("No allowed sizes for bar chart");
        } else {
            Integer oldSizeMin = parseTimePeriodMinutes(currentPeriod);
            // An unparsable current period counts as 0 minutes, so the smallest parsable size
            // wins.
            if (oldSizeMin == null) {
                oldSizeMin = 0;
            }

            Map<Integer, String> sizesMap = new HashMap<Integer, String>();
            for (String e : availableSizes) {
                // Entries are lowercased only for parsing, and the map keeps the original
                // spelling. Entries with equal minutes, such as "60min" and "1h", collapse to the
                // later one in the list.
                Integer minutes = parseTimePeriodMinutes(e.toLowerCase());
                if (minutes != null) {
                    sizesMap.put(minutes, e);
                }
            }

            Integer min = null;
            int diff = Integer.MAX_VALUE;

            for (int size : sizesMap.keySet()) {
                int sizeDiff = Math.abs(oldSizeMin - size);
                // The comparison is strict, so on equal distances the size met first in HashMap
                // order is kept. When no entry parses, min stays null and the lookup returns null.
                if (sizeDiff < diff) {
                    min = size;
                    diff = sizeDiff;
                }
            }

            return sizesMap.get(min);
        }
    }

    /**
     * Handles three cases: a pan keeps the key's bar size and period and pans backward; a key with
     * a bar size takes keyString as its new bar size; any other key takes it as its new period.
     * The result is saved to the settings and subscribed.
     */
    public final void updateTimeSeriesKey(String keyString, boolean isPan) {
        ChartKey chartKey = buildChartKey();
        if (chartKey != null) {
            TimeSeriesPan pan = TimeSeriesPan.NONE;
            String timeSeriesKey;
            String barSizeString;
            if (isPan) {
                pan = TimeSeriesPan.BACKWARD;
                barSizeString = chartKey.getBarSize();
                timeSeriesKey = chartKey.getPeriod();
            } else if (chartKey.getBarSize() != null) {
                barSizeString = keyString;
                timeSeriesKey = null;
            } else {
                barSizeString = null;
                timeSeriesKey = keyString;
            }

            // Nothing is subscribed when neither a period nor a bar size ends up set.
            if (StringUtils.isEmpty(timeSeriesKey) && StringUtils.isEmpty(barSizeString)) {
                AppLogger.warn("TimeSeries & Bar Size selector failed to select proper value:" + keyString);
            } else {
                saveTimePeriod(timeSeriesKey);
                ChartKey newChartKey = chartKey.withPan(timeSeriesKey, barSizeString, pan);
                subscribeToChart(newChartKey, true);
            }
        } else {
            AppLogger.warn("updateTimeSeriesKey() getTimeSeriesKey returns null");
        }
    }

    /**
     * Writes the same value as both the full-chart default and the current period; an empty or
     * null period changes neither.
     */
    public void saveTimePeriod(String timePeriod) {
        if (StringUtils.isNotEmpty(timePeriod)) {
            AppSettings.instance.setDefaultFullChartPeriod(timePeriod);
            AppSettings.instance.setChartPeriod(timePeriod);
        }
    }

    /**
     * Period and bar size are stored as alternatives: saving one clears the other. If a key has
     * both, the bar size wins because it is written last. The type is always stored.
     */
    public void saveChartKey(final ChartKey chartKey) {
        String timePeriod = chartKey.getPeriod();
        if (StringUtils.isNotEmpty(timePeriod)) {
            AppSettings.instance.setChartPeriodChanger("SUBSCRIPTION_CHANGER");
            AppSettings.instance.setChartPeriod(timePeriod);
            AppSettings.instance.setChartBarSize(null);
        }
        String barSizeStr = chartKey.getBarSize();
        if (StringUtils.isNotEmpty(barSizeStr)) {
            AppSettings.instance.setChartBarSize(barSizeStr);
            AppSettings.instance.setChartPeriod(null);
        }

        AppSettings.instance.setChartType(chartKey.getType().getName());
    }

    /**
     * Switches between the primary and the bar chart and subscribes to the new key.
     * Returns the new chart type or null if no key can be built.
     */
    public ChartType toggleChartType() {
        ChartKey chartKey = buildChartKey();
        if (chartKey != null) {
            ChartType currentType = chartKey.getType();
            // Primary becomes bar; every other type becomes primary.
            ChartType newType = ChartType.PRIMARY;
            if (currentType == newType) {
                newType = ChartType.BAR;
            }
            RecordRow rec = getRecord();
            String symbol = rec.getSymbol();
            ChartSpec spec = rec.getChartSpec();
            String chartSymbol = spec.normalizeKey(symbol);
            String timePeriod = chartKey.getPeriod();
            // A bar chart that cannot show the current period moves to the nearest bar size the
            // spec offers.
            if (newType == ChartType.BAR && !spec.isBarSizeSupported(symbol, timePeriod)) {
                String nearest = findNearestBarSize(timePeriod, spec.getBarSizes(symbol));
                if (!StringUtils.isEmpty(nearest)) {
                    AppLogger.debug("bar chart does not support selected line timePeriod=" + timePeriod
                            + "; switching to nearest supported " + nearest, true);
                    timePeriod = nearest;
                }
            }
            // Volume values are requested only when the view mode wants volume for the new type.
            subscribeToChart(chartKey.withType(newType, timePeriod, chartSymbol,
                    chartView.getMode().wantVolume(newType) ? spec.getVolumeSpec(symbol).getValues() : null), true);
            return newType;
        }
        return null;
    }

    public final void updateChartEnabled() {
        // Orders show on the chart only when the server feature is on and either the live-orders
        // setting is enabled or the mode is one of the three listed exit modes.
        boolean live = AppContext.instance().serverFeatures().isFeatureOn();
        ChartView.Mode mode = chartView.getMode();
        boolean exit = mode == ChartView.Mode.lorreVik || mode == ChartView.Mode.lorreVikNoParabola
                || mode == ChartView.Mode.postTradeExperience;
        applyChartEnabled(live && (AppSettings.instance.isShowLiveOrders() || exit));
    }

    public void applyChartEnabled(boolean enable) {
        chartView.setEnabled(enable);

        // The orders sync is posted to the handler, where other chart state changes also run.
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                syncOrdersNow();
            }
        });
    }

    private void syncOrdersNow() {
        syncWithOrdersModel();
    }

    /**
     * Needs a price rule, which exists only once m_data is set, plus an orders model and a
     * snapshot; when any of them is missing, the step is logged and skipped. The data's min and
     * max values bound the order lines.
     */
    public final void syncWithOrdersModel() {
        OrdersSnapshot snapshot = ordersCopy;
        PriceRule priceRule = getPriceRule();
        if (priceRule != null) {
            if (m_ordersModel != null) {
                if (snapshot != null) {
                    chartView.syncOrders(snapshot, priceRule, m_data.getMinValue(), m_data.getMaxValue());
                } else {
                    AppLogger.error("syncWithOrdersModel() no ordersCopy - ignore");
                }
            } else {
                AppLogger.error("syncWithOrdersModel() no ordersModel ignore");
            }
        } else {
            AppLogger.error("syncWithOrdersModel() no priceRule - ignore");
        }
    }

    public PriceRule getPriceRule() {
        // Reads m_data once into a local, so a concurrent change cannot split the null check from
        // the use.
        ChartSeries data = m_data;
        if (data != null) {
            return data.getContractDetails().getPriceRule();
        }
        return null;
    }

    public void bindOrdersModel(OrdersModel ordersModel) {
        // Detaches the listener from any previously bound model before switching models.
        removeOrdersListener();

        m_ordersModel = ordersModel;
        m_ordersListener = new Runnable() {
            @Override
            public void run() {
                ChartData data = m_data;

                final OrderCollection orders = m_ordersModel.getOrders();
                boolean repaint = data != null;

                if (ChartViewController.isDebugLogging()) {
                    AppLogger.log("orders changed (num=" + orders.size() + ") - chart repaint? m_data=" + data);
                }
                // The snapshot is taken even without data, so the sync that runs when data arrives
                // can use it.
                ordersCopy = new OrdersSnapshot(orders);

                // A redraw is posted only when data already exists; without data there is nothing
                // to draw orders on.
                if (repaint) {
                    AppHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            syncWithOrdersModel();
                            drawChartData(m_data);
                        }
                    });
                }
            }
        };

        ordersModel.addListener(m_ordersListener);
    }

    public void detachOrdersModel() {
        removeOrdersListener();
    }

    /**
     * Only detaches the listener; m_ordersModel and m_ordersListener keep their values.
     */
    public final void removeOrdersListener() {
        Runnable listener = m_ordersListener;
        if (listener != null) {
            OrdersModel ordersModel = m_ordersModel;
            if (ordersModel != null) {
                ordersModel.removeListener(listener);
            }
        }
    }

    /**
     * Waits for the study configs, stores them in the settings and then runs the callback.
     */
    public void applyStudyConfig(final Runnable callback) {
        ChartSubscription<T>.Subscriber request = m_orderRequest;
        // While an earlier wait is still running, the call does nothing and the given callback is
        // never run.
        if (request == null || request.isPending()) {
            (m_orderRequest = new Subscriber()).subscribeWhenReady(new Runnable() {
                @Override
                public void run() {
                    AppSettings.instance.setStudyIds(StudyConfigs.studyIds);
                    AppSettings.instance.setStudyParams(StudyConfigs.studyParams);
                    // The chart cache is cleared after the new study settings are stored, so later
                    // renders use them.
                    ChartCache.clear();
                    callback.run();
                }
            });
        }
    }

    public Bundle getExtras() {
        return m_extras;
    }

    public void setExtras(Bundle extras) {
        m_extras = extras;
    }

    /**
     * Delivers the message without changing m_text or m_data.
     */
    public final void notifyDelegateMessage(ChartKey timeSeriesKey, String message) {
        if (getRecord() != null) {
            deliverChartMessage(timeSeriesKey, message, false);
        } else {
            AppLogger.error("notifyDelegateMessage ignored null params");
        }
    }

    /**
     * Sends the stored m_text; a null key sends nothing, and the snapshot argument becomes the
     * request's reload flag.
     */
    public final void sendChartToDelegate(ChartKey timeSeriesKey, boolean snapshot) {
        if (getRecord() != null) {
            if (timeSeriesKey != null) {
                deliverChartMessage(timeSeriesKey, m_text, snapshot);
            }
        } else {
            AppLogger.error("notifyDelegateMessage ignored null params");
        }    
    }
    
    public final void sendCurrentChartDefault() {
        sendCurrentChartFlag(false);
    }    
    
    public final void sendCurrentChartFlag(boolean reloadAll) {
        sendChartToDelegate(buildChartKey(), reloadAll);
    }

    /**
     * Nothing is delivered when no callback is bound.
     */
    public final void deliverChartMessage(ChartKey key, String message, boolean reloadAll) {
        if (m_callback != null) {
            m_callback.onChartPaint(key, new ChartPaintRequest(message, reloadAll));
        }
    }

    /**
     * Volumes come from the processor's current key, not from the data. prepare runs before the
     * bar count is read; data with no bars is replaced by the loading text. A null key or null
     * data draws nothing.
     */
    public final void drawChartData(ChartData data) {
        ChartKey key = timeSeriesProcessor.getKey();
        if (key != null && data != null) {
            String[] volumes = key.getVolumes();
            boolean hasVolumes = volumes != null && volumes.length > 0;
            data.prepare();
            ChartPaintRequest paintRequest;
            if (data.getBarCount() > 0) {
                Record record = getRecord();
                ChartBitmapRenderer renderer = new ChartBitmapRenderer(data, hasVolumes, key.getType(), false, chartView, record);
                paintRequest = new ChartPaintRequest.DataRequest(renderer, hasVolumes, fullScreen, true, chartView.getMode());
                // The snapshot flag on the request follows the data's request status.
                paintRequest.setSnapshot(data.getRequestStatus() == TimeSeriesManager.RequestStatus.SNAPSHOT);
            } else {
                String message = m_text = loadingText;
                paintRequest = new ChartPaintRequest(message);
            }
            if (threadedPaint) {
                (m_bitmapThread = new ChartBitmapThread(this, data, (Conid) getSubject(), paintRequest, iconSize)).start();
                if (AppContext.isVerboseLogging()) {
                    AppLogger.debug("Bitmap thread started:" + key.getConid() + " " + data.getDescription(), true);
                }
            } else {
                // The inline path is keyed by the data's own key, so onChartPaint drops it when
                // that key is no longer current.
                onChartPaint(data.getKey(), paintRequest);
                if (AppContext.isVerboseLogging()) {
                    AppLogger.debug("Will use realtime chart painting:" + key.getConid() + " " + data.getDescription(), true);
                }
            }
        }
    }

    /**
     * The listener registered with TimeSeriesManager. Each callback is posted to the handler and
     * is ignored unless its key equals the current key. equals and hashCode compare only the key
     * and fullScreen.
     */
    public class TimeSeriesDataProcessor implements TimeSeriesListener {

        public volatile ChartKey key;
        public volatile boolean fullScreen;
        /**
         * Starts true, so the first data after creation, like the first after each
         * subscribeTimeSeries call, resets the view.
         */
        public boolean m_pendingOrdersSync = true;

        @Override
        public void onChartData(final ChartKey timeSeriesKey, final ChartData chartData) {
            AppHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.areEqual(key, timeSeriesKey)) {
                        m_data = chartData;
                        if (m_data != null) {
                            if (ChartViewController.isDebugLogging()) {
                                AppLogger.log("got chart data, " + (ordersCopy == null ? "ordersCopy==null" : "orders num=" + ordersCopy.size()));
                            }
                            // Orders are synced before any drawing, so the first bitmap already
                            // includes them.
                            if (m_ordersModel != null) {
                                syncWithOrdersModel();
                            }
                            if (m_pendingOrdersSync) {
                                // Runs once per subscription; later updates for the same key keep
                                // the user's view.
                                chartView.resetView();
                                m_pendingOrdersSync = false;
                            }
                        }

                        m_text = null;

                        if (m_callback != null) {
                            stopBitmapThread();
                            int barCount = m_data.getBarCount();
                            AppLogger.log("got " + barCount + " chart bars");

                            // A series with no bars shows the loading message through
                            // onChartMessage, which posts again and rechecks the key.
                            if (barCount > 0) {
                                drawChartData(m_data);
                            } else {
                                onChartMessage(loadingText, timeSeriesKey);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onChartError(final ChartKey requestedKey, final ChartKey currentKey, final String error) {
            AppHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.areEqual(key, requestedKey)) {
                        // With no current key there is nothing left to show, so the data is
                        // cleared and the error replaces it. Otherwise the error is sent for
                        // currentKey and the stored state is kept.
                        if (currentKey == null) {
                            m_data = null;
                            m_text = error;
                            sendChartToDelegate(key, false);
                        } else {
                            notifyDelegateMessage(currentKey, error);
                        }
                    }
                }
            });
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TimeSeriesDataProcessor that = (TimeSeriesDataProcessor) o;

            return !(!StringUtils.areEqual(key, that.key) || fullScreen != that.fullScreen);

        }

        public ChartKey getKey() {
            return key;
        }

        public void markPendingOrders() {
            m_pendingOrdersSync = true;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals; for example fullScreen true with a key hash h gives
            // 31 + h, and a null key gives 31.
            int result = fullScreen ? 1 : 0;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "TimeSeriesDataProcessor[#" + System.identityHashCode(this) + " " + hashCode() + "; fullScreen=" + fullScreen + "; m_key=" + key + "]";
        }

        /**
         * Both fields are volatile but written one after the other, so a reader may briefly see
         * the new key with the old fullScreen value.
         */
        public void setKey(ChartKey key, boolean fullScreen) {
            this.key = key;
            this.fullScreen = fullScreen;
        }
    }

    public final String defaultBarSize() {
        // The default applies only when no chart period is stored.
        return AppFeatures.isDailyDefault() ? "1d" : "2h";
    }

    /**
     * Returns null without a record. The type starts as primary for single-series symbols and
     * secondary otherwise; a stored type name overrides it when ChartType.fromName returns a type.
     * The key then gets either a period or a bar size, never both, plus volumes, annotations,
     * extras and the snapshot flag allowed by the mode, settings and spec.
     */
    public ChartKey buildChartKey() {
        RecordRow rec = getRecord();
        if (rec == null) {
            return null;
        }

        String symbol = rec.getSymbol();
        ChartSpec spec = rec.getChartSpec();

        ChartType type;

        //single-series symbols default to the primary chart, others to the secondary one
        if (spec.isSingleSeries(symbol)) {
            type = ChartType.PRIMARY;
        } else {
            type = ChartType.SECONDARY;
        }

        //a stored chart type overrides the default
        String storedTypeName = AppSettings.instance.getChartType();
        ChartType storedType;
        if (storedTypeName != null) {
            storedType = ChartType.fromName(storedTypeName);
        } else {
            storedType = type;
        }
        if (storedType != null) {
            type = storedType;
        }

        ChartView.Mode mode = chartView.getMode();
        boolean wantExtras = mode.wantExtras();
        boolean wantVolume = mode.wantVolume(type);
        String storedTimePeriod = AppSettings.instance.getChartPeriodOrDefault(defaultBarSize());
        String storedBarSizeStr = AppSettings.instance.getChartBarSize();

        boolean useSnapshot = AppSettings.instance.isChartOrth();
        // The snapshot setting is ignored for specs without snapshot support.
        if (useSnapshot && !spec.hasSnapshotSupport()) {
            useSnapshot = false;
        }

        boolean wantIndicators = AppSettings.instance.isChartIndicators();
        boolean wantAnnotations = AppSettings.instance.isChartAnnotations();

        String chartSymbol = spec.normalizeKey(symbol);

        List<String> extras = null;
        if (spec.hasSubgroups(chartSymbol) && wantExtras) {
            extras = getSymbolNames(symbol);
        }

        List<String> timePeriods = spec.getTimePeriods(symbol);
        List<String> curSizes = spec.getSupportedBarSizes(symbol);

        boolean canHaveSingleSeries = spec.isSingleSeries(symbol);
        // Within the single-series branch this is true only when the spec lists more than one time
        // period.
        boolean multiSecondary = timePeriods.size() > 1 || !canHaveSingleSeries;

        String newTimePeriod;
        String newBarSize;

        // The period branch runs for single-series symbols unless several time periods exist and a
        // bar size is stored. Example: periods ["1d","1w"] with "1w" stored as bar size takes the
        // bar-size branch, which keeps "1w" and switches a primary type to secondary.
        if (canHaveSingleSeries && (!multiSecondary || !StringUtils.isNotEmpty(storedBarSizeStr))) {
            List<String> sizesToUse;
            if (type != ChartType.PRIMARY) {
                sizesToUse = spec.getBarSizes(symbol);
            } else {
                sizesToUse = curSizes;
            }

            if (StringUtils.isEmpty(storedTimePeriod)) {
                // With no stored period, the last entry of the list is used.
                newTimePeriod = sizesToUse.get(sizesToUse.size() - 1);
            } else if (!sizesToUse.contains(storedTimePeriod)) {
                newTimePeriod = findNearestBarSize(storedTimePeriod, sizesToUse);
            } else {
                newTimePeriod = storedTimePeriod;
            }

            //the stored type is kept only if a bar chart is supported for the period
            if (!(multiSecondary && spec.isBarSizeSupported(symbol, newTimePeriod))) {
                type = ChartType.PRIMARY;
            }
            newBarSize = null;
        } else {
            if (type == ChartType.PRIMARY) {
                type = ChartType.SECONDARY;
            }

            // A bar size that is missing or not in the list is replaced by its nearest listed
            // entry.
            if (StringUtils.isEmpty(storedBarSizeStr) || !timePeriods.contains(storedBarSizeStr)) {
                newBarSize = findNearestBarSize(storedBarSizeStr, timePeriods);
            } else {
                newBarSize = storedBarSizeStr;
            }
            newTimePeriod = null;
        }

        // Volumes need both the indicators setting and a mode that wants volume for the chosen
        // type; annotations need the annotations setting and a mode that wants extras.
        String[] volumes = wantIndicators && wantVolume ? spec.getVolumeSpec(symbol).getValues() : null;
        String[] annotations = wantAnnotations && wantExtras ? spec.getExtrasSpec().getValues() : null;
        ChartKey key = new ChartKey((Conid) getSubject(), chartSymbol, newTimePeriod, newBarSize, type, volumes, annotations, extras, useSnapshot, ChartSettings.forSymbol(symbol), TimeSeriesPan.NONE);        
        return key;
    }

    /**
     * Converts a period string to minutes by its suffix, e.g. "2h" gives 120 and "1d" gives 1440;
     * "m" (a month of 30 days) multiplies by 43200 and "y" (365 days) by 525600. An unknown suffix, an empty number part or a
     * non-numeric number part yields null, and a null argument throws.
     */
    public static Integer parseTimePeriodMinutes(String timePeriod) {
        // Suffixes are checked in order, so "5min" ends at the minute case and never reaches the
        // month case. Matching is case-sensitive, so "1H" yields null, and a signed number part
        // such as "-1d" gives -1440. The product is plain int arithmetic, so a count above 4085
        // years wraps.
        Integer multiplicator = null;
        String numberString = null;
        if (timePeriod.endsWith("min")) {
            multiplicator = 1;
            numberString = timePeriod.substring(0, timePeriod.indexOf("min"));
        } else if (timePeriod.endsWith("h")) {
            multiplicator = 60;
            numberString = timePeriod.substring(0, timePeriod.indexOf("h"));
        } else if (timePeriod.endsWith("d")) {
            multiplicator = 60 * 24;
            numberString = timePeriod.substring(0, timePeriod.indexOf("d"));
        } else if (timePeriod.endsWith("w")) {
            multiplicator = 60 * 24 * 7;
            numberString = timePeriod.substring(0, timePeriod.indexOf("w"));
        } else if (timePeriod.endsWith("m")) {
            multiplicator = 60 * 24 * 30;
            numberString = timePeriod.substring(0, timePeriod.indexOf("m"));
        } else if (timePeriod.endsWith("y")) {
            multiplicator = 60 * 24 * 365;
            numberString = timePeriod.substring(0, timePeriod.indexOf("y"));
        }

        if (StringUtils.isNotEmpty(numberString)) {
            try {
                return Integer.parseInt(numberString) * multiplicator;
            } catch (NumberFormatException err) {
                AppLogger.error("Can't parse string to number. String: " + numberString);
            }
        }
        return null;
    }

    @Override
    public ChartRenderType getChartType() {
        // Without a callback the default render type is used.
        return m_callback != null ? m_callback.getChartType() : ChartRenderType.DEFAULT;
    }

    @Override
    public void onChartPaint(final ChartKey timeSeriesKey, final ChartPaintRequest paintRequest) {
        // Posted to the handler. A request for a key that is no longer current is dropped;
        // otherwise its message becomes m_text and the request is painted.
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.areEqual(timeSeriesKey, timeSeriesProcessor.getKey())) {
                    m_text = paintRequest.getMessage();
                    paintChartNow(paintRequest);
                }
            }
        });
    }

    @Override
    public void onChartMessage(final String message, final ChartKey timeSeriesKey) {
        // Posted to the handler and ignored for any key that is not current; the message becomes
        // m_text and is sent for the key rebuilt from the record.
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.areEqual(timeSeriesKey, timeSeriesProcessor.getKey())) {
                    m_text = message;
                    sendCurrentChartDefault();
                }
            }
        });
    }

    @Override
    public void unsubscribe(Conid orderId) {
        // Clearing the key on the handler makes results still arriving for the old subscription
        // get dropped.
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stopBitmapThread();
                getAppContext().getTimeSeriesManager().unsubscribeChart(timeSeriesProcessor);
                timeSeriesProcessor.setKey(null, fullScreen);
                m_text = null;
                m_data = null;
            }
        });

        // The view is released at once, without waiting for the posted cleanup.
        releaseChartView();

        // The orders subscription is stopped only when subscribe started it.
        if (m_ordersListening) {
            OrdersSubscription subscription = m_ordersModel;
            if (subscription != null && subscription.isSubscribed()) {
                m_ordersModel.unsubscribe();
                m_ordersListening = false;
            }
        }
    }

    public final void releaseChartView() {
        chartView.release();
    }

    public final void resetChartState() {
        // Zeroing the stored size makes the next subscribe with an unchanged key count as a size
        // change and redraw.
        chartView.removeListener(lineListener);
        m_callback = null;
        m_lastHeight = 0;
        m_lastWidth = 0;
    }

    @Override
    public boolean acceptsChart(Conid orderId) {
        // With no callback, every chart is accepted.
        return m_callback == null || m_callback.acceptsChart(orderId);
    }

    @Override
    public int getChartWidth() {
        // Both size getters return 0 without a callback; subscribeToChart records that size and
        // draws nothing while it is zero.
        return m_callback != null ? m_callback.getChartWidth() : 0;
    }

    @Override
    public int getChartHeight() {
        return m_callback != null ? m_callback.getChartHeight() : 0;
    }

    /**
     * Paints under the processor's current key, not the key of the data that produced the request.
     */
    public final void paintChartNow(ChartPaintRequest paintRequest) {
        if (m_callback != null) {
            m_callback.onChartPaint(timeSeriesProcessor.getKey(), paintRequest);
        }
    }

    @Override
    public void onTraderLineEvent(ChartTraderLine line, MotionEvent motionEvent) {
    }

    /**
     * The hourglass shown when study configs take too long; refreshHourglass hands it to the
     * host's dismiss handling.
     */
    public class LoadingHourglassState extends HostBase.Hourglass {

        public LoadingHourglassState(HostBase host, boolean barsVisible, Runnable onLongWaitCallback) {
            host.super(barsVisible, onLongWaitCallback);
        }

        @Override
        public String toString() {
            return "ChartSubscription.LoadingHourglassState";
        }

        public void refreshHourglass() {
            dismiss();
        }
    }

    /**
     * A host state whose onStart starts a new Timer that calls onTimeout after 300 ms;
     * cancelAndStop cancels that timer and clears the field.
     */
    public abstract class TimerState extends HostBase.State {
        public Timer timer;

        public TimerState(HostBase host) {
            host.super();
        }

        @Override
        public boolean cancelAndStop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return super.cancelAndStop();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onStart() {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    //cancelAndStop clears the timer
                    if (timer != null) {
                        // A timer cancelled between scheduling and firing has been set to null, so
                        // its onTimeout is skipped.
                        onTimeout();
                    }
                }
            };

            timer = new Timer("TimerState");
            timer.schedule(timerTask, 300L);
        }

        public abstract void onTimeout();

        public void resetTimer() {
            // Hands the state to the host's dismiss handling, as
            // LoadingHourglassState.refreshHourglass does.
            dismiss();
        }
    }
}
