/*
 * Fills the option-only market-data section: bid, ask, today's volume, IV percentile and a
 * high-low band for today. It is hidden for every security type other than options.
 * onViewCreatedGuarded looks up the views once. updateUiFromRecordImpl runs on each record update
 * and, as in MarketDataFragment, writes text only for non-empty values and passes missing band
 * ends as Double.MAX_VALUE.
 */
package atws.impact.contractdetails3.sections;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.impact.contractdetails3.components.HighLowTodayBand;

import resources.StringResources;

import control.Record;

import contracts.SearchSections;

import text.StringUtils;

import marketdata.MarketDataFlags;
import marketdata.MarketDataFields;

import org.json.JSONException;

public class MarketOptDataFragment extends BaseMarketDataFragment {

  private static final String TODAY = StringResources.getString(R.string.TODAY);

  private static final MarketDataFlags MARKET_DATA_SECTION_FLAGS = new MarketDataFlags(
      MarketDataFields.OPEN,
      MarketDataFields.ASK,
      MarketDataFields.BID,
      MarketDataFields.VOLUME,
      MarketDataFields.LOW,
      MarketDataFields.HIGH,
      MarketDataFields.LAST_PRICE,
      MarketDataFields.IV_PERCENTILE
  );



  private TextView m_ivPercentile;

  private TextView m_volumeToday;
  private TextView m_ask;
  private TextView m_bid;

  private HighLowTodayBand m_highLowToday;

  private TextView m_high;

  private TextView m_low;

  @Override
  public boolean isSectionHidden() {
    // Shown only for options; every other security type hides this section.
    return secType() != SearchSections.OPTION;
  }

  @Override
  public MarketDataFlags mktDataFlags() {
    return MARKET_DATA_SECTION_FLAGS;
  }

  @Override
  public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
    super.onViewCreatedGuarded(view, savedInstanceState);
    m_low = view.findViewById(R.id.low);
    m_high = view.findViewById(R.id.high);
    m_ivPercentile = view.findViewById(R.id.iv_percentile_value);
    m_volumeToday = view.findViewById(R.id.volume_today_value);
    m_ask = view.findViewById(R.id.ask_value);
    m_bid = view.findViewById(R.id.bid_value);
    m_highLowToday = view.findViewById(R.id.highLow_today);
  }

  @Override
  public void updateUiFromRecordImpl(Record record) {

    // A field with an empty value leaves its previous text in place rather than clearing it.
    String ask = record.askPrice();
    if (StringUtils.isNotEmpty(ask)) {
      m_ask.setText(ask);
    }

    String bid = record.bidPrice();
    if (StringUtils.isNotEmpty(bid)) {
      m_bid.setText(bid);
    }

    String high1p = record.high();
    // Both ends keep Double.MAX_VALUE when the record lacks them; for example, only low "1.05"
    // gives band ends (1.05, MAX_VALUE).
    double low1 = Double.MAX_VALUE, high1 = Double.MAX_VALUE;
    if (StringUtils.isNotEmpty(high1p)) {
      m_high.setText(high1p);
      high1 = parsePrice(high1p);
    }

    String low1p = record.low();
    if (StringUtils.isNotEmpty(low1p)) {
      m_low.setText(low1p);
      low1 = parsePrice(low1p);
    }

    String openp = record.open();
    String lastp = record.getLastPrice();
    double open = parsePrice(openp);
    double last = parsePrice(lastp);

    String lastLabel = StringUtils.isNotEmpty(lastp) ? StringResources.formatString(R.string.IMPACT_LAST_0, lastp) : null;
    String openLabel = StringUtils.isNotEmpty(openp) ? StringResources.formatString(R.string.IMPACT_OPEN_0, openp) : null;

    // The band runs from open to last, with last and open as labeled markers; a label is null when
    // its price text is empty, and TODAY is the band's caption.
    m_highLowToday.update(
        low1, high1,
        open, last,
        last, lastLabel,
        open, openLabel,
        false,
        TODAY
    );

    String volToday = record.volume();
    if (StringUtils.isNotEmpty(volToday)) {
      m_volumeToday.setText(volToday);
    }

    // The percentile text is shown exactly as the record formats it.
    String ivPercentile = record.impliedVolPercentile();
    if (StringUtils.isNotEmpty(ivPercentile)) {
      m_ivPercentile.setText(ivPercentile);
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.contract_details_3_mkt_data_option;
  }

  @Override
  public String loggerName() {
    return "MarketOptDataFragment";
  }
}
