/*
 * Drives the portfolio screen end to end under Robolectric against the test server from
 * SessionTestBase. Each test logs in, opens the screen through the "prt" mobile tool, and checks
 * its tabs, table rows, config menu items, editors, sorting, orders page, options page and web
 * page. Controllers registered in m_screens are torn down after each test. rowTexts, orderTexts
 * and texts flatten views into strings so that one assertion compares a whole row. Checks on data
 * that changes after a server call or a setting change poll with await instead of reading once.
 */
package atws.activity.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.deposit.DepositBottomSheetFragment;
import atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment;
import atws.activity.portfolio.edit.PortfolioPagesEditActivity;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.ui.manageitems.ManageItemsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.login.LoginActivity;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.util.MobileTool;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class PortfolioScreenTest extends SessionTestBase {
    /**
     * Controllers that closeScreens must tear down; only screens built through open or added by
     * hand are listed here.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    /**
     * Logs in, waits for a current account, then asks the "prt" tool to open from a throwaway
     * login screen. The assertion requires open to return null, and the screen is then built from
     * the intent the tool started.
     */
    private PortfolioContainerActivity openFromDeepLink() throws InterruptedException {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tool context gives an empty display rule list and the title "prt".
        assertNull(MobileTool.getMobileToolByToolId("prt").open(login, Uri.parse("tws://prt"), new MobileTool.ToolContext() {
            @Override
            public List<String> getDisplayRules() {
                return Collections.emptyList();
            }

            @Override
            public String getTitle() {
                return "prt";
            }
        }));
        // Takes the intent the tool started from the login screen, which carries the deep link's
        // arguments into the portfolio screen.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return open(intent);
    }

    /**
     * setup runs create, start and resume. A null intent, as later tests pass, opens the screen
     * with no deep link, so it must restore the saved page and sort by itself.
     */
    private PortfolioContainerActivity open(Intent intent) {
        ActivityController<PortfolioContainerActivity> controller = Robolectric.buildActivity(PortfolioContainerActivity.class, intent).setup();
        m_screens.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : m_screens) {
            // Each controller was left resumed by setup, so it is taken back down in lifecycle
            // order.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void switchedPageIsSavedAndOpensNextTime() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        assertTrue(activity.switchToPage(PortfolioPageNames.ORDERS, false));
        // The saved tab name is polled, not read once, before a second screen is opened.
        await(() -> "OR".equals(AppSettings.instance.getPortfolioSelectedTabName()));

        androidx.viewpager2.widget.ViewPager2 pager = open(null).findViewById(R.id.pager);
        // Orders is index 3 in the tab order Positions, Options, Balances, Orders, so the new
        // screen restored the saved page.
        assertEquals(3, pager.getCurrentItem());
    }

    /**
     * Six list children are the header row plus five data rows: three stock positions and two cash
     * balances. Waiting for them means callers always get a filled table.
     */
    private PortfolioFragment positionsPage(PortfolioContainerActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.portfolio_list);
        await(() -> list.getChildCount() == 6);
        return (PortfolioFragment) activity.fragment().portfolioFragment();
    }

    /**
     * Searches the activity's config menu items by key. A missing key fails the test with the key
     * in the message instead of returning null.
     */
    private static PageConfigContext<?> item(PortfolioContainerActivity activity, String key) {
        for (PageConfigContext<?> item : activity.configItemsList()) {
            if (key.equals(item.key())) {
                return item;
            }
        }
        throw new AssertionError("no config item " + key);
    }

    @Test
    public void configItemsOpenTheEditorsAndTheTabsEditorRefreshesTheTabs() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        positionsPage(activity);

        // run() performs the item's action, which for ManageMetrics starts ManageItemsActivity;
        // that screen is built from the started intent.
        item(activity, "ManageMetrics").run();
        ViewGroup metrics = (ViewGroup) Robolectric.buildActivity(ManageItemsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .findViewById(android.R.id.content);
        // The editor's first content child holds one row per metric. The rows at 6 and 8 are
        // changed, and the stored metrics are read right away without closing the editor, so each
        // change must be stored at once.
        metrics = (ViewGroup) metrics.getChildAt(0);
        ((android.widget.CheckBox) ((ViewGroup) metrics.getChildAt(6)).getChildAt(0)).setChecked(false); // Delta
        ((ViewGroup) metrics.getChildAt(8)).getChildAt(1).performClick(); // Vega up
        ribbon.RibbonMetrics saved = atws.shared.persistent.UserPersistentStorage.getInstance().getRibbonMetrics("PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY");
        // Visible and hidden keys are joined by a space so that one string checks both lists and
        // their order.
        assertEquals("[MKT_VALUE, MAINT_MARGIN, EXCESS_LIQ, BUYING_POWER, SMA, VEGA, THETA] [DELTA]", saved.visibleKeys + " " + saved.hiddenKeys);

        // the columns chooser offers the table's columns; without last size the table shows three
        RecyclerView list = activity.findViewById(R.id.portfolio_list);
        item(activity, "EditColumns").run();
        // The request intent is kept because the result is later delivered against it.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        ViewGroup boxes = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(WebAppColumnsChooserActivity.class, chooser.intent).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Last size", ((TextView) boxes.getChildAt(2)).getText().toString());
        ((android.widget.CheckBox) boxes.getChildAt(2)).setChecked(false);
        // The result is fed back by hand, with the layout id, because the chooser is never
        // finished.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("atws.layout_id", "portfolio.default"));
        // With Last size off, the MSFT row loses its 100 and reads last 330.00 and P&L 800.00.
        await(() -> list.getChildCount() == 6 && rowTexts(list).get(0).equals("Contract details Last Unrealized P&L"));
        assertEquals("MSFT 330.00 800.00", rowTexts(list).get(1));

        item(activity, "ManageTabs").run();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortfolioPagesEditActivity.class.getName(), editor.getComponent().getClassName());
        // Finishing the editor and idling the main looper lets the container see it close and set
        // tabsRefreshNeeded.
        Robolectric.buildActivity(PortfolioPagesEditActivity.class, editor).setup().get().finish();
        shadowOf(Looper.getMainLooper()).idle();
        PortfolioContainerFragment fragment = activity.fragment();
        assertTrue("editor closed", fragment.getOrCreateSubscription().getTabsRefreshNeeded().get());
        View root = fragment.requireView();
        // The flag stays set until a layout pass, and laying out the root in a 320 by 480 frame
        // runs the rebuild that clears it.
        root.layout(0, 0, 320, 480);
        assertFalse("tabs rebuilt on the next layout", fragment.getOrCreateSubscription().getTabsRefreshNeeded().get());
    }

    @Test
    public void sortIsSavedAndPullToRefreshReloads() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        PortfolioFragment page = positionsPage(activity);
        RecyclerView list = activity.findViewById(R.id.portfolio_list);

        // the header row's titles: a tap sorts by the column, a second tap the other way round
        ViewGroup header = (ViewGroup) list.getChildAt(0);
        assertEquals("Contract details Last Last size Unrealized P&L", rowTexts(list).get(0));
        // Child 3 is the fourth title, Unrealized P&L. The first tap puts BMW first. The second
        // tap reverses the order, so AAPL, at 2000.00, leads.
        header.getChildAt(3).performClick();
        await(() -> rowTexts(list).get(1).startsWith("BMW"));
        header.getChildAt(3).performClick();
        await(() -> rowTexts(list).get(1).startsWith("AAPL"));
        // Only the column is stored here; the direction is checked after reopening.
        assertEquals(uportfolio.PortfolioSorting.UNREALIZED_PL, AppSettings.instance.getPortfolioSorting());

        SwipeRefreshLayout swipe = page.getSwipeRefresh();
        // The refresh listener is read from the private mListener field so that onRefresh can be
        // called directly, as a pull gesture would. setRefreshing(true) comes first so the test
        // can wait for the screen to turn it off.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> !swipe.isRefreshing());

        // A fresh screen with no intent must again show AAPL first, which needs both the column
        // and the second tap's direction to be stored.
        RecyclerView reopened = open(null).findViewById(R.id.portfolio_list);
        await(() -> reopened.getChildCount() == 6);
        assertTrue("the saved sort", rowTexts(reopened).get(1).startsWith("AAPL"));
    }

    @Test
    public void tapOnAPositionOpensItsContractDetailsWithLivePrices() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        positionsPage(activity);
        RecyclerView list = activity.findViewById(R.id.portfolio_list);
        List<String> rows = rowTexts(list);

        // A row's index in rowTexts equals its child index, since both walk getChildCount in
        // order.
        list.getChildAt(rows.indexOf(rows.stream().filter(row -> row.startsWith("MSFT")).findFirst().get())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Registered in m_screens so that closeScreens also takes the details screen down.
        ActivityController<ContractDetailsActivity2> details = Robolectric.buildActivity(ContractDetailsActivity2.class, shadowOf(activity).getNextStartedActivity()).setup();
        m_screens.add(details);
        TextView symbol = details.get().findViewById(R.id.cd_symbol);
        TextView company = details.get().findViewById(R.id.cd_company);
        TextView last = details.get().findViewById(R.id.cd_last);
        assertEquals("MSFT", symbol.getText().toString());
        await(() -> "Microsoft Corp".contentEquals(company.getText()) && "330.00".contentEquals(last.getText()));
        // The expected text is read from the server after movePrices instead of assuming 335.50,
        // then formatted with two decimals in Locale.US.
        server.portfolios().setPrice("272093", 335.50);
        server.movePrices();
        await(() -> !"330.00".contentEquals(last.getText()));
        assertEquals(String.format(java.util.Locale.US, "%.2f", server.portfolios().price("272093")), last.getText().toString());
    }

    @Test
    public void tapOnAForeignCashRowOpensTheConvertSheet() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        PortfolioFragment page = positionsPage(activity);
        RecyclerView list = activity.findViewById(R.id.portfolio_list);
        List<String> rows = rowTexts(list);

        // A stock row opens contract details. The EUR cash row instead shows the convert sheet in
        // the positions fragment's child fragment manager, as checked below.
        list.getChildAt(rows.indexOf(rows.stream().filter(row -> row.startsWith("AAPL")).findFirst().get())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContractDetailsActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        list.getChildAt(rows.indexOf(rows.stream().filter(row -> row.startsWith("EUR")).findFirst().get())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConvertOrCloseCurrencyBottomSheetFragment sheet = (ConvertOrCloseCurrencyBottomSheetFragment)
                page.getChildFragmentManager().findFragmentByTag(ConvertOrCloseCurrencyBottomSheetFragment.TAG);
        assertEquals("EUR", sheet.currency());
    }

    @Test
    public void positionSwitchesReachTheServerAndTheTableFollows() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        positionsPage(activity);
        RecyclerView list = activity.findViewById(R.id.portfolio_list);
        // The EUR balance shows in its own currency. Base-currency values turn -1200.00 into
        // -1296.00, a factor of 1.08, and a second run turns them back.
        assertTrue(rowTexts(list).contains("EUR Market value -1200.00"));

        item(activity, "ShowPositionValuesInBaseCurrency").run();
        await(() -> rowTexts(list).contains("EUR Market value -1296.00"));
        // value() gives the toggle's current state and is read after the table shows the change.
        assertEquals(Boolean.TRUE, item(activity, "ShowPositionValuesInBaseCurrency").value());
        item(activity, "ShowPositionValuesInBaseCurrency").run();
        await(() -> rowTexts(list).contains("EUR Market value -1200.00"));

        // the FX portfolio off, the portfolio leaves out the foreign currency balance
        item(activity, "EnableFxPortfolio").run();
        // Without the FX portfolio the EUR row leaves, so five children remain: the header and
        // four rows.
        await(() -> list.getChildCount() == 5 && !rowTexts(list).contains("EUR Market value -1200.00"));
        assertEquals(Boolean.FALSE, item(activity, "EnableFxPortfolio").value());
        item(activity, "EnableFxPortfolio").run();
        await(() -> rowTexts(list).contains("EUR Market value -1200.00"));

        // Hiding cash rows drops both USD and EUR, leaving the header and three stock rows.
        item(activity, "DisplayCashRows").run();
        await(() -> list.getChildCount() == 4);

        boolean combos = AppSettings.instance.isComboPositionsEnabled();
        // For combo positions only the stored setting is checked, as a flip of whatever it was
        // before.
        item(activity, "DisplayComboPositions").run();
        assertEquals(!combos, AppSettings.instance.isComboPositionsEnabled());
        // The item is only looked up here, so the test fails just if the key is absent.
        item(activity, "ShowZeroPositions");
    }

    @Test
    public void accountButtonsOpenTheirScreens() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        PortfolioFragment page = positionsPage(activity);
        // The header item's layout is inflated with no parent and bound to the activity, so its
        // buttons act on this activity.
        PageConfigContext<?> header = item(activity, "PortfolioConfigHeader");
        View root = activity.getLayoutInflater().inflate(header.layoutId(), null);
        header.binder().bindView(root, activity);

        // the deposit sheet's button opens the deposit page, as withdraw opens its page
        root.findViewById(R.id.depositButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The deposit sheet is in the activity's fragment manager. Its view holds three TextViews,
        // and the one at index 2 is the fund account button.
        ViewGroup deposit = (ViewGroup) ((DepositBottomSheetFragment) activity.getSupportFragmentManager().findFragmentByTag(DepositBottomSheetFragment.TAG)).requireView();
        assertEquals("[Deposit, U1234567, Fund account]", texts(deposit).toString());
        deposit.getChildAt(2).performClick();
        // The fund page is started with the action in the intent's data URI. Withdraw starts a
        // plain ACTION_VIEW intent without a sheet.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("action=TA_FUND_ACCOUNT"));

        root.findViewById(R.id.withdrawButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        root.findViewById(R.id.convertButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The convert button shows the same sheet the EUR row opens, in the positions fragment's
        // child manager.
        assertTrue(page.getChildFragmentManager().findFragmentByTag(ConvertOrCloseCurrencyBottomSheetFragment.TAG) != null);
    }

    @Test
    public void ordersTabListsSortsAndFiltersTheServersOrders() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        activity.switchToPage(PortfolioPageNames.ORDERS, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 is the orders tab. The list is polled until its adapter holds all four of the
        // server's orders.
        PortfolioOrdersFragment orders = (PortfolioOrdersFragment) activity.fragment().fragmentForPosition(3);
        RecyclerView list = orders.requireView().findViewById(R.id.orders_list);
        await(() -> list.getAdapter().getItemCount() == 4);
        // newest first: symbol, what the order does, what is filled
        assertEquals("[MSFT Buy 10 @ 300.00 Filled 0/10, BMW Buy 20 @ 90.00 Filled 0/20, MSFT Sell 5 @ 345.00 Filled 5/5 at 345.00, "
                + "AAPL Buy 10 @ 165.00 Filled 0/10]", orderTexts(list).toString());

        // Each sort type's row sits at its enum ordinal in page_items_container, so the rows
        // follow PortfolioOrdersSortType's declaration order.
        PortfolioOrdersSortDialog sheet = orders.showSortDialog();
        ViewGroup sorts = sheet.findViewById(R.id.page_items_container);
        View statusSort = sorts.getChildAt(atws.shared.orders.PortfolioOrdersSortType.ORDER_STATUS.ordinal());
        statusSort.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the chosen sort is checked", ((android.widget.RadioButton) statusSort.findViewById(R.id.item_radio_button)).isChecked());
        assertEquals(atws.shared.orders.PortfolioOrdersSortType.ORDER_STATUS, AppSettings.instance.getPortfolioOrdersSortType());
        await(() -> orderTexts(list).get(0).startsWith("BMW"));
        // MSFT Buy, at 0/10, ends up last, so it is the cancelled order. BMW keeps its lead over
        // AAPL from the newest-first list, and the filled MSFT Sell sits between them.
        assertEquals("working orders first, then filled, then cancelled",
                "[BMW, AAPL, MSFT Sell, MSFT Buy]", symbolsAndSides(list).toString());

        sheet = orders.showSortDialog();
        ((ViewGroup) sheet.findViewById(R.id.page_items_container)).getChildAt(atws.shared.orders.PortfolioOrdersSortType.SELLS_BUYS.ordinal()).performClick();
        await(() -> orderTexts(list).get(0).startsWith("MSFT Sell"));
        assertEquals("buys keep the newest-first order", "[MSFT Sell, MSFT Buy, BMW, AAPL]", symbolsAndSides(list).toString());

        sheet = orders.showSortDialog();
        ViewGroup switches = sheet.findViewById(R.id.container_additional_settings);
        // Child 1 of the extra settings turns off cancelled orders, which hides MSFT Buy and
        // leaves 3 orders. The change is stored in UserPersistentStorage.
        switches.getChildAt(1).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(atws.shared.persistent.UserPersistentStorage.getInstance().isShowCancelledOrders());
    }

    @Test
    public void closingAllPositionsAfterTheConfirmationRefreshesTheBalancesPage() throws Exception {
        // Points the WEBAPPS base URL at the test server, so the balances page loads from it with
        // the account as a query parameter.
        AppSettings.instance.setBaseUrl("WEBAPPS", "http://127.0.0.1:" + server.port() + "/webapps");
        PortfolioContainerActivity activity = openFromDeepLink();
        activity.switchToPage(PortfolioPageNames.BALANCES, false);
        shadowOf(Looper.getMainLooper()).idle();
        PortfolioWebFragment balances = (PortfolioWebFragment) activity.fragment().fragmentForPosition(2);
        android.webkit.WebView web = balances.webView();
        assertEquals("http://127.0.0.1:" + server.port() + "/webapps/balances?account=U1234567", shadowOf(web).getLastLoadedUrl());
        // The page-finished callback is fired by hand because Robolectric's WebView loads nothing.
        // The later refresh script is checked on this same view.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        activity.switchToPage(PortfolioPageNames.POSITIONS, false);
        shadowOf(Looper.getMainLooper()).idle();
        positionsPage(activity);
        PageConfigContext<?> header = item(activity, "PortfolioConfigHeader");
        View root = activity.getLayoutInflater().inflate(header.layoutId(), null);
        header.binder().bindView(root, activity);
        // The close screen is started for a result, and its request intent is kept so that the
        // result can be delivered back below.
        root.findViewById(R.id.closePositionsButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<CloseAllPositionsActivity> close = Robolectric.buildActivity(CloseAllPositionsActivity.class, started.intent).setup();
        m_screens.add(close);
        ViewGroup content = (ViewGroup) ((ViewGroup) close.get().findViewById(android.R.id.content)).getChildAt(0);
        // Five children: a title, one row per stock position with its quantity (BMW short 20), and
        // the close-all button at index 4.
        await(() -> content.getChildCount() == 5);
        assertEquals("[Close positions, AAPL 100, MSFT 40, BMW -20, Close all positions]", texts(content).toString());
        content.getChildAt(4).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> close.get().isFinishing());
        // After confirmation, every STK position the server keeps for the account must have a zero
        // quantity.
        for (java.util.Map<String, String> position : server.portfolios().positions("U1234567", false)) {
            assertFalse(position.toString(), "STK".equals(position.get("SEC_TYPE")) && portfolio.PortfolioUtils.isNotZero(position.get("POSITION")));
        }
        // the closed positions leave the table; with zero positions shown they are there, of no P&L
        RecyclerView list = activity.findViewById(R.id.portfolio_list);
        // A price push refreshes the table, which then keeps three children: the header and the
        // two cash rows. Turning on zero positions brings AAPL back with a row ending 0.00.
        server.movePrices();
        await(() -> list.getChildCount() == 3 && rowTexts(list).stream().noneMatch(row -> row.matches("(AAPL|MSFT|BMW) .*")));
        item(activity, "ShowZeroPositions").run();
        await(() -> rowTexts(list).stream().anyMatch(row -> row.matches("AAPL .* 0\\.00")));

        // the portfolio changed: the web page refreshes
        shadowOf(activity).receiveResult(started.intent, shadowOf(close.get()).getResultCode(), null);
        activity.switchToPage(PortfolioPageNames.BALANCES, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("{\"action\":\"refresh\"}"));
    }

    @Test
    public void optionsPageListsTheAccountsOptionsAndATapExercises() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        activity.switchToPage(PortfolioPageNames.OPTIONS, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the options page, whose root view holds one child per option row.
        ViewGroup options = (ViewGroup) activity.fragment().fragmentForPosition(1).requireView();
        await(() -> options.getChildCount() == 2);
        // AAPL at 170 is above the call's strike, MSFT at 330 above the put's
        assertEquals("[AAPL 160.00 Call, 2, in the money, MSFT 300.00 Put, 1]", texts(options).toString());
        // The MSFT put, with strike 300 under the price of 330, only raises a toast when tapped.
        options.getChildAt(1).performClick();
        assertEquals("Exercise is not available.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every direct child must be a TextView; any other child fails the test with a
     * ClassCastException.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * RecyclerView attaches rows only during layout, so the list is laid out first. Each row is
     * then joined from its symbol, description and filled texts, as in "MSFT Buy 10 @ 300.00
     * Filled 0/10".
     */
    private static List<String> orderTexts(RecyclerView list) {
        // tall enough for every row
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text_symbol)).getText() + " " + ((TextView) row.findViewById(R.id.text_description)).getText()
                    + " " + ((TextView) row.findViewById(R.id.text_filled_last_price)).getText());
        }
        return rows;
    }

    /**
     * Keeps only the symbol, except for MSFT, the one symbol with two orders, which keeps
     * parts[1], the first word of its description (Buy or Sell).
     */
    private static List<String> symbolsAndSides(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (String row : orderTexts(list)) {
            String[] parts = row.split(" ");
            rows.add("MSFT".equals(parts[0]) ? parts[0] + " " + parts[1] : parts[0]);
        }
        return rows;
    }

    /**
     * One string per list child, built from its visible TextViews in depth-first order. trim drops
     * the final space.
     */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getChildAt(i), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        // Only the TextView's own visibility is checked. A hidden TextView is skipped, so columns
        // turned off leave no text, but a visible one inside a hidden group is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void deepLinkOpensTheTabbedPortfolioWithTheServersPositions() throws Exception {
        PortfolioContainerActivity activity = openFromDeepLink();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText());
        }
        assertEquals("[Positions, Options, Balances, Orders]", titles.toString());
        // the orders badge counts the working orders, and the account chooser lists the account
        TextView badge = tabs.getTabAt(3).getCustomView().findViewById(R.id.counter);
        // Two of the four orders are working: BMW and AAPL. MSFT Sell is filled and MSFT Buy is
        // cancelled.
        await(() -> "2".contentEquals(badge.getText()));
        android.widget.Spinner accounts = activity.findViewById(R.id.acc_spinner);
        assertEquals("U1234567", accounts.getSelectedItem().toString());

        RecyclerView list = activity.findViewById(R.id.portfolio_list);
        await(() -> list.getChildCount() == 6);
        // the header, then symbol, last price, last size, unrealized P&L; sorted by symbol,
        // descending by default; then the cash balances
        List<String> rows = rowTexts(list);
        // Descending by symbol, MSFT is row 1, BMW row 2 and AAPL row 3, and the USD balance comes
        // at row 4.
        assertEquals("MSFT 330.00 100 800.00", rows.get(1));
        assertEquals("AAPL 170.00 100 2000.00", rows.get(3));
        assertTrue(rows.get(4), rows.get(4).startsWith("USD"));

        // The AAPL row is polled until it differs. Its price prefix is then formatted from the
        // server's price after the move, in Locale.US with two decimals.
        server.portfolios().setPrice("265598", 180.00);
        server.movePrices();
        await(() -> !rowTexts(list).get(3).equals("AAPL 170.00 100 2000.00"));
        String aapl = rowTexts(list).get(3);
        assertTrue(aapl, aapl.startsWith(String.format(java.util.Locale.US, "AAPL %.2f", server.portfolios().price("265598"))));
    }
}
