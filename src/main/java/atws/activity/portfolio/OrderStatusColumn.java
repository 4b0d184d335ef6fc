/*
 * Column for order rows. Its holder shows a tinted status icon, an indent gap for child orders,
 * the symbol, contract details, extra order info, the external position holder, the order time,
 * fill progress with a price, and a description. bind reads everything again from the OrderRow and
 * its OrderData on every call. A row without OrderData returns early and leaves the previous
 * content. The date formatters and the GMT calendar are static, so all holders share them.
 */
package atws.activity.portfolio;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import atws.app.R;
import atws.shared.activity.liveorders.StatusView;
import atws.shared.activity.orders.OrderTexts;
import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.Column;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.util.BaseUIUtil;

import control.ContractType;

import display.Dimensions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import marketdata.MarketDataFields;

import model.TableRow;

import orderrow.OrderRow;

import orders.OrderData;

import resources.StringResources;

import text.StringUtils;

import utils.AppLogger;
import utils.DeviceInfo;

public class OrderStatusColumn extends Column implements ColumnSpec {

    public OrderStatusColumn() {
        // No sort field, an empty header string, and -1 where other columns pass a cell view id.
        super(100, 3, -1, new String[]{""});
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{MarketDataFields.ORDER_STATUS};
    }

    @Override
    public CellHolder createCellHolder(View parentView) {
        return new OrderRowHolder(parentView);
    }

    public static class OrderRowHolder extends CellHolder {

        /**
         * Parses 12-character order times laid out as two-digit year, month, day, hour, minute and
         * second. The initializer block makes them read as GMT whatever the device zone.
         */
        public static final SimpleDateFormat orderTimeParser =
                new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH) {{
                    setTimeZone(TimeZone.getTimeZone("GMT"));
                }};

        /**
         * Month abbreviation and day in the device's default locale, fixed when the class loads.
         */
        public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

        /**
         * The short time style uses the default locale and default time zone, so the time shown is
         * device-local.
         */
        public static final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

        /**
         * One calendar shared by all holders; each bind overwrites its time with setTime.
         */
        public static final Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        public final ImageView statusIcon;

        public final View childOrderGap;

        public final TextView symbolText;

        public final TextView contractDetailsText;

        public final TextView addInfoText;

        public final TextView timeText;

        public final TextView descriptionText;

        public final TextView filledPriceText;

        public final int primaryTextColor;

        public final TextView extPosHolderText;

        public OrderRowHolder(View parent) {
            super(parent);
            this.statusIcon = parent.findViewById(R.id.view_status);
            this.childOrderGap = parent.findViewById(R.id.child_order_gap);
            this.symbolText = BaseUIUtil.findTextView(parent, R.id.text_symbol);
            this.contractDetailsText = BaseUIUtil.findTextView(parent, R.id.text_contract_details);
            this.addInfoText = BaseUIUtil.findTextView(parent, R.id.text_add_info);
            this.timeText = BaseUIUtil.findTextView(parent, R.id.text_time);
            this.descriptionText = BaseUIUtil.findTextView(parent, R.id.text_description);
            this.filledPriceText = BaseUIUtil.findTextView(parent, R.id.text_filled_last_price);
            this.primaryTextColor = BaseUIUtil.getThemeColor(parent, R.attr.primary_text);
            this.extPosHolderText = BaseUIUtil.findTextView(parent, R.id.ext_pos_holder);
        }

        @Override
        public void bind(TableRow portfolioRow) {
            // The cast assumes every row bound here is an OrderRow.
            OrderRow orderRow = (OrderRow) portfolioRow;
            OrderData orderBundle = orderRow.getOrderData();
            if (orderBundle == null) {
                return;
            }

            ColorStateList color;
            int icon;

            // Three cases: COLOR_CANCELLED gives no tint and the cancelled icon; COLOR_FILLED
            // gives the theme's primary text color and the filled icon; any other value is used
            // directly as the tint with the pending icon.
            int statusColor = orderRow.getStatusColor();

            if (statusColor == StatusView.COLOR_CANCELLED) {
                color = null;
                icon = R.drawable.ic_order_status_cancelled;
            } else if (statusColor == StatusView.COLOR_FILLED) {
                color = ColorStateList.valueOf(primaryTextColor);
                icon = R.drawable.ic_order_status_filled;
            } else {
                color = ColorStateList.valueOf(statusColor);
                icon = R.drawable.ic_order_status_pending;
            }
            ImageViewCompat.setImageTintList(statusIcon, color);
            statusIcon.setImageResource(icon);

            // An indent of 0 hides the gap. Any other value is converted by Dimensions.toPixels,
            // for example 16 becomes toPixels(16), set as the gap width, and the gap is shown.
            int iconWidth = orderRow.getIndentWidth();
            if (iconWidth == 0) {
                childOrderGap.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = childOrderGap.getLayoutParams();
                lp.width = Dimensions.toPixels(iconWidth);
                childOrderGap.setLayoutParams(lp);
                childOrderGap.setVisibility(View.VISIBLE);
            }

            String symbolStr = PortfolioRowTexts.getSymbol(orderRow);
            symbolText.setText(symbolStr);

            String contractDetailsStr = OrderTexts.getContractDetails(orderRow);
            // The contract details line is removed from layout when the text is empty, so rows
            // without details take less height.
            if (StringUtils.isNotEmpty(contractDetailsStr)) {
                contractDetailsText.setText(contractDetailsStr);
                contractDetailsText.setVisibility(View.VISIBLE);
            } else {
                contractDetailsText.setVisibility(View.GONE);
            }

            CharSequence addInfo = BaseUIUtil.getOrderAddInfo(getContext(), orderBundle);
            addInfoText.setText(addInfo);

            BaseUIUtil.setExtPosHolder(extPosHolderText, orderBundle.getExtPosHolder());

            String orderTime = orderBundle.getOrderTime();
            String dateStr = "";
            String timeStr = "";
            Date orderDate = null;

            // Only 12-character strings are parsed. Any other length, or a ParseException, logs a
            // warning and leaves orderDate null, so the time text becomes empty.
            if (StringUtils.isNotEmpty(orderTime)) {
                int len = orderTime.length();
                if (len == 12) {
                    try {
                        orderDate = orderTimeParser.parse(orderTime);
                        dateStr = dateFormat.format(orderDate);
                        timeStr = timeFormat.format(orderDate);
                    } catch (ParseException dateParseException) {
                        AppLogger.warn("unable to parse order time '" + orderTime + "'");
                    }
                } else {
                    AppLogger.warn("unsupported order time len=" + len);
                }
            }

            if (orderDate != null) {
                // Year and day-of-year are compared in GMT. An order from the current GMT day
                // shows the short time, and an older order shows the "MMM dd" date.
                gmtCalendar.setTime(orderDate);
                Calendar nowGmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                boolean sameDay = gmtCalendar.get(Calendar.YEAR) == nowGmt.get(Calendar.YEAR)
                        && gmtCalendar.get(Calendar.DAY_OF_YEAR) == nowGmt.get(Calendar.DAY_OF_YEAR);
                String result = sameDay ? timeStr : dateStr;
                timeText.setText(result);
            } else {
                timeText.setText("");
            }

            // This FILLED_WITH_VALUE text, built from the filled and total sizes, is the fallback.
            // It stays unless a price is added below.
            String filled = OrderTexts.formatFilled(orderBundle.getFilledSize(), orderBundle.getTotalSize());
            String value = StringResources.format(R.string.FILLED_WITH_VALUE, filled);

            // A missing contract type code falls back to ContractType.DEFAULT before the priced
            // and quoted checks.
            ContractType market = ContractType.DEFAULT;
            Character typeCode = orderRow.getContractTypeCode();
            if (typeCode != null) {
                market = ContractType.fromCode(typeCode);
            }

            // For priced or quoted contracts, average-price order types show the average price and
            // other types show the last fill price. Each is used only when not empty; otherwise
            // the plain filled text remains.
            if (market.isPriced() || market.isQuoted()) {
                if (orders.OrderTypes.isAvgPriceType(orderRow.getOrderType())) {
                    String avg = orderBundle.getAvgPrice();
                    if (StringUtils.isNotEmpty(avg)) {
                        value = StringResources.format(R.string.FILLED_AVG_PRICE, filled, avg);
                    }
                } else {
                    String filledLast = orderBundle.getLastFillPrice();
                    if (StringUtils.isNotEmpty(filledLast)) {
                        value = StringResources.format(R.string.FILLED_LAST_PRICE, filled,
                                StringUtils.notNull(filledLast));
                    }
                }
            }

            filledPriceText.setText(value);

            // notNull keeps a missing description from reaching formatDescription as null; the
            // contract type is passed along with the text.
            descriptionText.setText(DeviceInfo.formatDescription(descriptionText.getContext(),
                    StringUtils.notNull(orderRow.getDescription()), market));
        }
    }

}
