/*
 * Shows the underlying contract of the current instrument as a card with logo, symbol, last price
 * and change, and opens that contract's details on tap. The fragment creates its subscription
 * before the view is inflated, then builds an UnderlyingPanel over the inflated view. Each record
 * passed to updateFromUnderlyingRecordUi is cached in the UnderlyingSubscription and drawn on the
 * panel. When the subscription is bound to a new fragment instance, it replays the cached record,
 * and the tap handler opens details from that same record. The subscription subscribes to nothing
 * itself; the fields wanted for the underlying come from underlyingMktDataFlags.
 */
package atws.impact.contractdetails3.sections;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActivityDelegate;
import atws.activity.contractdetails.PriceChangePanel;
import atws.app.R;
import atws.shared.activity.base.BaseStatefulSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.logos.CompanyLogoLoader;
import atws.shared.util.BaseUIUtil;

import contracts.ContractDetailsOpener;

import app.attrs.SubscriptionRegistrar;

import control.Record;

import java.util.concurrent.atomic.AtomicBoolean;

import marketdata.MarketDataFields;
import marketdata.MarketDataFlags;

import org.json.JSONException;

public class ContractDetailsUnderlyingFragment extends BaseMarketDataFragment<ContractDetailsUnderlyingFragment.UnderlyingSubscription> {

  /**
   * Returned from underlyingMktDataFlags, not mktDataFlags, so these fields apply to the
   * underlying record.
   */
  private static final MarketDataFlags UNDERLYING_FLAGS = new MarketDataFlags(
      MarketDataFields.SYMBOL,
      MarketDataFields.CONTRACT_DESCRIPTION,
      MarketDataFields.LAST_PRICE,
      MarketDataFields.CHANGE,
      MarketDataFields.CHANGE_PERCENT,
      MarketDataFields.MARKET_DATA_AVAILABILITY);

  /**
   * Held by the fragment rather than the panel, so a panel rebuilt when the view is recreated does
   * not request the logo again.
   */
  private final AtomicBoolean m_logoRequested = new AtomicBoolean(false);
  private UnderlyingPanel m_underlyingPanel;

  @Override
  public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Creating the subscription first means it already exists when the base class inflates the
    // view and when the tap handler looks it up.
    getOrCreateSubscription();
    View contentView = super.onCreateViewGuarded(inflater, container, savedInstanceState);
    return contentView;
  }

  @Override
  public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
    super.onViewCreatedGuarded(view, savedInstanceState);
    m_underlyingPanel = new UnderlyingPanel((ViewGroup) view);
    // The whole section view is the tap target; with no subscription a tap only logs an error.
    view.setOnClickListener(v -> {
      UnderlyingSubscription sub = getSubscription();
      if (sub != null) {
        sub.openContractDetails();
      } else {
        logger().err(".onViewCreatedGuarded can't open contract details due subscription is null");
      }
    });
  }

  @Override
  public MarketDataFlags underlyingMktDataFlags() {
    return UNDERLYING_FLAGS;
  }

  public class UnderlyingPanel extends PriceChangePanel {

    public final ViewGroup container;
    public ImageView logoView;
    public TextView symbolView;
    public TextView lastPriceView;
    public TextView priceChangeView;

    public UnderlyingPanel(ViewGroup container) {
      super(container.getContext());
      this.container = container;
      this.logoView = container.findViewById(R.id.companyLogo);
      this.symbolView = container.findViewById(R.id.symbol);
      this.lastPriceView = container.findViewById(R.id.lastPrice);
      this.priceChangeView = container.findViewById(R.id.priceChange);
    }

    /**
     * Called back by the logo loader. A null bitmap hides the logo view, and layout is requested
     * again because the view's visibility may have changed.
     */
    private void showLogo(Bitmap logo) {
      if (logo != null && logoView != null) {
        logoView.setImageBitmap(BaseUIUtil.scaleToFit(logo, logoView));
      }
      BaseUIUtil.setVisible(logoView, logo != null);
      container.requestLayout();
    }

    // The logo is requested only once per fragment
    public final void requestLogo(Record record) {
      // getAndSet runs last in the condition, so a missing logo view or conid leaves the flag
      // unset and a later update can still request the logo.
      if (logoView != null && record.conid() != null && !m_logoRequested.getAndSet(true)) {
        CompanyLogoLoader.getInstance().load(
            record.conid(),
            CompanyLogoLoader.CompanyLogoType.ORIGINAL,
            logoView.hashCode(),
            this::showLogo);
      }
    }

    public void updateFromRecord(Record record) {
      requestLogo(record);
      updateTextView(symbolView, record.symbol());
      updateTextView(lastPriceView, BaseUIUtil.formatPrice(record.getLastPrice()));
      // The price-change view may be absent from the layout; then an error is logged instead.
      if (priceChangeView != null) {
        updatePriceChange(priceChangeView, record);
      } else {
        ContractDetailsUnderlyingFragment.this.logger()
            .err(".updateFromRecordUi can't update price change. Text field was not initialized");
      }
    }
  }

  @Override
  public void updateFromUnderlyingRecordUi(Record record) {

    // Caching the record in the subscription lets bind replay it later and lets a tap open details
    // even before the panel exists.
    UnderlyingSubscription subscription = getSubscription();
    if (subscription != null) {
      subscription.setRecord(record);
    }
    if (m_underlyingPanel != null) {
      m_underlyingPanel.updateFromRecord(record);
    }
  }

  @Override
  public UnderlyingSubscription createSubscription(BaseSubscription.SubscriptionContext context, Object... args) {
    return new UnderlyingSubscription(context);
  }

  @Override
  public boolean isSectionHidden() {
    return false;
  }

  @Override
  public String loggerName() {
    return "ContractDetailsUnderlyingFragment";
  }

  @Override
  public void updateUiFromRecordImpl(Record record) {
  }

  /**
   * Holds the last underlying record across fragment instances; it has no market data of its own.
   */
  public static class UnderlyingSubscription extends BaseStatefulSubscription {

    public Record underlyingRecord;

    public UnderlyingSubscription(BaseSubscription.SubscriptionContext context) {
      super(context);
      SubscriptionRegistrar.register(this);
    }

    @Override
    public void bind(ActivityDelegate tab) {
      super.bind(tab);
      // Read once into a local, so the null check and the replay use the same record; only tabs
      // that implement UnderlyingRecordConsumer receive it.
      Record cache = underlyingRecord;
      if (cache != null && tab instanceof UnderlyingRecordConsumer) {
        ((UnderlyingRecordConsumer) tab).updateFromUnderlyingRecordUi(cache);
      }
    }

    public void setRecord(Record record) {
      underlyingRecord = record;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
    }

    /**
     * Does nothing when the activity is not a FragmentActivity or no underlying record has arrived
     * yet. Otherwise it opens details by the record's conid-exchange and contract data.
     */
    public void openContractDetails() {
      Activity activity = activity();
      if (!(activity instanceof FragmentActivity)) {
        return;
      }

      Record record = this.underlyingRecord;
      if (record == null) {
        return;
      }

      new ContractDetailsOpener().open(new BaseStatefulSubscription.OpenCallback(), (FragmentActivity) activity,
          record.conidExch(), record.contractData());
    }
  }
}
