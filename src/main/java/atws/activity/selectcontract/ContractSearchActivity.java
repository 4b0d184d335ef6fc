/*
 * Searches the server's contracts as the user types and opens the one tapped. Each text change
 * trims the field and sends a contractSearch request with the sections' security types; the
 * answer, handled on the UI thread, is kept only while the field still holds that text. show fills
 * m_found and the adapter in the same order, so a tapped position finds its row. open then picks
 * one destination: a result for the caller, a redirect target's screen, order entry, or contract
 * details.
 */
package atws.activity.selectcontract;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import activity.ActivityTracker;
import atws.activity.orders.OrderEditFragment;
import atws.activity.webdrv.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import atws.app.R;
import atws.impact.contractdetails3.ContractDetailsFragment;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.ui.component.Toasts;
import contract.Conid;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import options.OptionChainParams;
import options.OptionWizardParams;
import resources.StringResources;
import search.SearchSections;

/**
 * The contract search: the server's contracts whose symbol or company the field names, of the
 * sections of "atws.search.sections" (else of "atws.search.section"; else of any kind). A tap on
 * one takes it where the intent says: back to the screen that asked for it
 * ("atws.form.selectcontract.returnToParent"), to the screen of "atws.search.redirect", to the order
 * entry on the side of "atws.order.side", else to its contract details.
 */
public class ContractSearchActivity extends QueryContractActivity {
    /**
     * Rows of the last shown answer, each a map of columns such as SYMBOL and CONIDEX; row i is
     * adapter item i.
     */
    private final List<Map<String, String>> m_found = new ArrayList<>();
    private ArrayAdapter<String> m_adapter;
    private EditText m_field;
    private TextView m_message;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.contract_search);
        setTitle(StringResources.getString(R.string.SEARCH_SYMBOLS), 0);
        m_message = findViewById(R.id.search_message);
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView results = findViewById(R.id.search_results);
        results.setAdapter(m_adapter);
        results.setOnItemClickListener((parent, view, position, id) -> open(m_found.get(position)));
        m_field = findViewById(R.id.search_symbol);
        m_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a request; trimming makes "AAPL " and "AAPL" search the same
                // text.
                search(s.toString().trim());
            }
        });
    }

    /**
     * An empty text searches nothing; an answer to a text that the field no longer holds is dropped.
     */
    private void search(String text) {
        // Clearing the field empties the list and the message without a request.
        if (text.isEmpty()) {
            show(new ArrayList<>(), "");
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "contractSearch");
        request.put("text", text);
        request.put("secTypes", secTypes());
        AppContext.instance().sendRequest(request, response -> BaseTwsPlatform.runOnUiThread(() -> {
            // Answers can arrive out of order: typing "A" then "AP" may bring the answer for "A"
            // last, and this check drops it.
            if (text.equals(m_field.getText().toString().trim())) {
                String error = response.data().get("text");
                List<Map<String, String>> rows = response.rows();
                // A text in the answer's data wins as the message; otherwise no rows give the
                // no-match text and some rows give none.
                show(rows, error != null ? error : rows.isEmpty() ? StringResources.format(R.string.SEARCH_NO_MATCH, text) : "");
            }
        }));
    }

    /**
     * The security types of the intent's sections; empty for any.
     */
    private String secTypes() {
        // The array extra wins over the single section; with neither, null is passed on.
        String[] names = getIntent().getStringArrayExtra("atws.search.sections");
        String section = getIntent().getStringExtra("atws.search.section");
        List<String> secTypes = new ArrayList<>();
        // Array names are joined with commas before parsing, so {"A", "B"} is read as "A,B".
        for (SearchSections kind : SearchSections.fromStorageString(names != null ? String.join(",", names) : section)) {
            secTypes.add(kind.getSecType());
        }
        return String.join(",", secTypes);
    }

    private void show(List<Map<String, String>> rows, String message) {
        m_found.clear();
        m_found.addAll(rows);
        m_adapter.clear();
        for (Map<String, String> row : rows) {
            // Each line is symbol, company and type with two spaces between; a missing column
            // shows as "null".
            m_adapter.add(row.get("SYMBOL") + "  " + row.get("COMPANY_NAME") + "  " + row.get("SEC_TYPE"));
        }
        m_message.setText(message);
    }

    private void open(Map<String, String> row) {
        Intent intent = getIntent();
        String conidEx = row.get("CONIDEX");
        ContractDetailsData data = new ContractDetailsData(new ContractDetailsBuilder(conidEx));
        // returnToParent comes first: the caller gets the contract and its own mirror data back
        // unchanged.
        if (intent.getBooleanExtra("atws.form.selectcontract.returnToParent", false)) {
            setResult(RESULT_OK, new Intent().putExtra("atws.form.selectcontract.mirror_data", intent.getStringExtra("atws.form.selectcontract.mirror_data"))
                    .putExtra(ContractDetailsFragment.EXTRA_DATA, data));
            finish();
            return;
        }
        Intent next;
        String redirect = intent.getStringExtra("atws.search.redirect");
        if (redirect != null) {
            // valueOf throws on a name that is not a RedirectTarget constant.
            RedirectTarget target = RedirectTarget.valueOf(redirect);
            next = redirectIntent(target, row);
            // A target with no screen shows the not-available toast and keeps the search open.
            if (next == null) {
                Toasts.showNotAvailable(this, target.titleId);
                return;
            }
        } else if (intent.hasExtra("atws.order.side")) {
            // Order entry gets the side extra, with 'B' as the default getCharExtra falls back to.
            next = new Intent(this, ActivityTracker.getActivityClasses().orderEntryActivity()).putExtra(OrderEditFragment.EXTRA_CONIDEX, conidEx)
                    .putExtra(OrderEditFragment.EXTRA_SIDE, intent.getCharExtra("atws.order.side", 'B'));
        } else {
            next = new Intent(this, ActivityTracker.getActivityClasses().getContractDetailsActivityClass()).putExtra(ContractDetailsFragment.EXTRA_DATA, data);
        }
        // Each opened screen replaces the search, which finishes after starting it.
        startActivity(next);
        finish();
    }

    /**
     * The target's screen on the contract; null where the app has none.
     */
    private Intent redirectIntent(RedirectTarget target, Map<String, String> row) {
        // The numeric conid is taken from CONIDEX; the options screens get it as text and the tax
        // optimizer as a number.
        int conid = Conid.getType(row.get("CONIDEX"));
        switch (target) {
            case OPTIONS:
                return ActivityTracker.getOptionsIntents().createOptionChainIntent(this, new OptionChainParams(Integer.toString(conid), false));
            case OPTIONS_WIZARD:
                return ActivityTracker.getOptionsIntents().createOptionWizardIntent(this, new OptionWizardParams(Integer.toString(conid), null, row.get("SYMBOL")));
            case TAX_OPTIMIZER:
                return TaxOptimizerWebAppActivity.createIntent(this, conid, row.get("SYMBOL"), row.get("COMPANY_NAME"));
            default:
                return null;
        }
    }
}
