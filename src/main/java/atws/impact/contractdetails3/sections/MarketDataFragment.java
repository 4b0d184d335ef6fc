/*
 * Fills the market-data section of the contract details screen: today's and 52-week price ranges,
 * a volume bar, market cap, volatilities, EPS, P/E and dividend figures. onViewCreatedGuarded
 * looks up each view once and wires the dividend-history button. updateUiFromRecordImpl then runs
 * on each record update and writes a text field only when its value is non-empty, so a value that
 * later turns empty leaves the old text shown. Unknown range ends are passed to the bands as
 * Double.MAX_VALUE, the same value used for a band's absent marker.
 */
package atws.impact.contractdetails3.sections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import atws.app.R;
import atws.impact.contractdetails3.components.HighLowTodayBand;
import atws.impact.dividends.DividendsActivity;
import atws.shared.util.BaseUIUtil;

import resources.StringResources;

import contractdetails.ContractDetailsData;

import control.AppFeatures;
import control.Record;

import contracts.SearchSections;

import text.StringUtils;

import marketdata.MarketDataFlags;
import marketdata.MarketDataFields;

import org.json.JSONException;

import utils.NumberUtils;

public class MarketDataFragment extends BaseMarketDataFragment {

  /**
   * Resolved once when the class loads, not on each update.
   */
  private static final String TODAY = StringResources.getString(R.string.TODAY);
  private static final String WEEKS_52 = StringResources.getString(R.string.IMPACT_WEEKS_52);

  private static final MarketDataFlags MARKET_DATA_SECTION_FLAGS = new MarketDataFlags(
      MarketDataFields.VOLUME,
      MarketDataFields.HIGH,
      MarketDataFields.LOW,
      MarketDataFields.LAST_PRICE,
      MarketDataFields.HISTORICAL_VOLATILITY,
      MarketDataFields.CLOSE,
      MarketDataFields.AVERAGE_VOLUME,
      MarketDataFields.OPEN,
      MarketDataFields.MARKET_CAP,
      MarketDataFields.HIGH_52_WEEKS,
      MarketDataFields.LOW_52_WEEKS,
      MarketDataFields.DIVIDEND_YIELD,
      MarketDataFields.DIVIDEND_AMOUNT,
      MarketDataFields.IMPLIED_VOLATILITY,
      MarketDataFields.EPS,
      MarketDataFields.PE_RATIO
  );

  private TextView m_low;
  private TextView m_high;
  private HighLowTodayBand m_highLowToday;
  private TextView m_low52;
  private TextView m_high52;
  private HighLowTodayBand m_highLow52weeks;

  private TextView m_max;
  private HighLowTodayBand m_volume;

  private TextView m_marketCapValue;

  private TextView m_histVolat;

  private TextView m_eps;
  private TextView m_iv;
  private TextView m_pe;
  private Group m_dividendGroup;
  private TextView m_divYield;
  private Group m_dividendHistoryGroup;
  private View m_dividendHistoryButton;

  @Override
  public boolean isSectionHidden() {
    // Hidden only for combo contracts; every other security type shows this section.
    return secType() == SearchSections.COMBO;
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

    m_low52 = view.findViewById(R.id.low2);
    m_high52 = view.findViewById(R.id.high2);

    m_max = view.findViewById(R.id.max);

    m_marketCapValue = view.findViewById(R.id.marketCap_value);

    m_histVolat = view.findViewById(R.id.histVolat);

    m_eps = view.findViewById(R.id.eps);
    m_iv = view.findViewById(R.id.iv);
    m_pe = view.findViewById(R.id.pe);

    m_dividendGroup = view.findViewById(R.id.dividend_group);
    m_divYield = view.findViewById(R.id.div_yield);

    m_dividendHistoryGroup = view.findViewById(R.id.dividend_history_group);
    m_dividendHistoryButton = view.findViewById(R.id.dividend_history);
    // Opens the dividends screen with the same conid-exchange and contract details data this
    // fragment received. requireArguments throws if the fragment has none, and the start is
    // skipped if the fragment is no longer attached to an activity.
    m_dividendHistoryButton.setOnClickListener(v -> {
      String conidEx = requireArguments().getString("atws.activity.conidExchange");
      ContractDetailsData data = (ContractDetailsData) requireArguments().getSerializable("atws.contractdetails.data");
      Intent intent = new Intent(view.getContext(), DividendsActivity.class)
          .putExtra("atws.activity.conidExchange", conidEx)
          .putExtra("atws.contractdetails.data", data);
      Activity activity = getActivity();
      if (activity != null) {
        activity.startActivity(intent);
      }
    });

    m_highLowToday = view.findViewById(R.id.highLow_today);
    m_highLow52weeks = view.findViewById(R.id.highLow_52weeks);
    m_volume = view.findViewById(R.id.volume);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.contract_details_3_mkt_data;
  }

  @Override
  public void updateUiFromRecordImpl(Record record) {

    String marketCap = record.marketCap();
    if (StringUtils.isNotEmpty(marketCap)) {
      m_marketCapValue.setText(marketCap);
    }

    String iv = record.historicalVolatility();
    if (StringUtils.isNotEmpty(iv)) {
      m_histVolat.setText(iv);
    }

    // Price range High
    String high1p = record.high();
    // Both ends keep Double.MAX_VALUE when the record lacks them; for example, high "12.50" with
    // an empty low gives band ends (MAX_VALUE, 12.5).
    double low1 = Double.MAX_VALUE, high1 = Double.MAX_VALUE;
    if (StringUtils.isNotEmpty(high1p)) {
      m_high.setText(high1p);
      high1 = parsePrice(high1p);
    }

    // Price range Low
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

    // The band spans low to high and runs from open to last, with last and open as labeled
    // markers; a label is null when its price text is empty. The false flag is passed for both
    // price bands.
    m_highLowToday.update(
        low1, high1,
        open, last,
        last, lastLabel,
        open, openLabel,
        false,
        TODAY);

    // The 52-week band runs from the close to today's last price, with the last as its marker. It
    // has no labels, and its second marker is absent.
    double last52Close = parsePrice(record.close());

    // Price range on 52 Weeks High
    String high52p = record.high52Weeks();
    double low52 = Double.MAX_VALUE, high52 = Double.MAX_VALUE;
    if (StringUtils.isNotEmpty(high52p)) {
      m_high52.setText(high52p);
      high52 = parsePrice(high52p);
    }
    // Price range on 52 Weeks Low
    String low52p = record.low52Weeks();
    if (StringUtils.isNotEmpty(low52p)) {
      m_low52.setText(low52p);
      low52 = parsePrice(low52p);
    }

    m_highLow52weeks.update(
        low52, high52,
        last52Close,
        last,
        last,
        null,
        Double.MAX_VALUE,
        null,
        false,
        WEEKS_52);

    // Volume
    String volumep = record.volume();
    Double volume0 = null;

    // Stays empty when the record has no volume, though the bar is drawn only when a volume was
    // parsed.
    String volume0Label = "";
    if (StringUtils.isNotEmpty(volumep)) {
      volume0 = NumberUtils.parseDouble(volumep);
      volume0Label = StringResources.formatString(R.string.IMPACT_VOLUME_0, volumep);
    }

    Double maxVolume = null;

    String volp = record.averageVolume();
    if (StringUtils.isNotEmpty(volp)) {
      Double vol60 = NumberUtils.parseDouble(volp);
      if (vol60 != null) {
        // The scale maximum is twice the average volume
        maxVolume = (vol60) * 2.0;
      }
    }
    // The bar's maximum is the larger of today's volume and twice the average volume, and m_max
    // shows it. For example, an average of 1,000 and a volume of 1,500 give a maximum of 2,000,
    // shown through formatNumber. A volume of 2,500 gives a maximum of 2,500 and shows the raw
    // volume text. If either number is missing, both the bar and m_max keep their previous state.
    if (volume0 != null && maxVolume != null) {
      double v1;
      if (volume0 < maxVolume) {
        v1 = maxVolume;
        volumep = NumberUtils.formatNumber(maxVolume, null);
      } else {
        v1 = volume0;
      }
      m_max.setText(volumep);
      // The bar starts at zero and fills to today's volume with no markers, labeled with the
      // formatted volume; this is the only band given true.
      m_volume.update(0, v1,
          0, volume0,
          Double.MAX_VALUE,
          null,
          Double.MAX_VALUE,
          null,
          true,
          volume0Label);
    }

    String eps = record.eps();
    if (StringUtils.isNotEmpty(eps)) {
      m_eps.setText(eps);
    }

    String iv2 = record.impliedVolatility();
    if (StringUtils.isNotEmpty(iv2)) {
      m_iv.setText(iv2);
    }

    String pe = record.peRatio();
    if (StringUtils.isNotEmpty(pe)) {
      m_pe.setText(pe);
    }

    String divYield = record.dividendYield();
    String divAmount = record.dividendAmount();

    // The row needs a dividend-bearing security type and both amount and yield, and the history
    // link inside it also needs the feature flag. Otherwise both groups are hidden, so a record
    // that loses either value hides a row shown earlier.
    if (SearchSections.hasDividends(secType())
        && StringUtils.isNotEmpty(divYield)
        && StringUtils.isNotEmpty(divAmount)) {
      // For example, amount "0.24" and yield "1.5%" display as "0.24 / 1.5%".
      m_divYield.setText(divAmount + " / " + divYield);
      m_dividendGroup.setVisibility(View.VISIBLE);
      BaseUIUtil.setVisible(m_dividendHistoryGroup, AppFeatures.dividendHistoryAvailable());
    } else {
      m_dividendHistoryGroup.setVisibility(View.GONE);
      m_dividendGroup.setVisibility(View.GONE);
    }
  }

  @Override
  public String loggerName() {
    return "MarketDataFragment";
  }
}
