/*
 * Lists the scanners that a ScannersListSubscription loads and starts a ScannerActivity for the
 * one tapped, passing the search field's text with it. onTableChanged refills m_scanners and the
 * adapter's titles together, so a tapped position finds the same scanner in both. bindTable and
 * unbindTable attach or remove the adapter, and the subscription drives the loading and error
 * views through the ListHost methods.
 */
package atws.activity.scanners;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseListSubscription;
import atws.shared.activity.base.BaseSubscription;
import scanner.ScannersListSubscription;
import scannercore.ScannerInfo;
import scannercore.ScannerList;

/**
 * The list of scanners, with a symbol to find in the results of the one run.
 */
public class ScannersListFragment extends BaseFragment<ScannersListSubscription> implements BaseListSubscription.ListHost {
    private ArrayAdapter<String> m_adapter;
    /**
     * Empty until the first table change; each change replaces the whole list.
     */
    private List<ScannerInfo> m_scanners = List.of();

    @Override
    public ScannersListSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        // The subscription is made first, then given a ScannerList that refers back to it.
        ScannersListSubscription subscription = new ScannersListSubscription(null, key);
        subscription.setScanners(new ScannerList(subscription));
        return subscription;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scanners_list, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // The adapter exists only once the view does, so onTableChanged skips the refill before
        // then.
        m_adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.scanners_list)).setOnItemClickListener((parent, item, position, id) -> {
            // The position indexes m_scanners, which holds the scanners in the adapter's order.
            ScannerInfo scanner = m_scanners.get(position);
            // The search text is read at tap time; an empty field passes an empty string.
            startActivity(new Intent(getActivity(), ScannerActivity.class).putExtra(ScannerActivity.EXTRA_CODE, scanner.code())
                    .putExtra(ScannerActivity.EXTRA_TITLE, scanner.title())
                    .putExtra(ScannerActivity.EXTRA_SEARCH, ((EditText) view.findViewById(R.id.scanners_search)).getText().toString()));
        });
    }

    public void bindTable() {
        ((ListView) findViewById(R.id.scanners_list)).setAdapter(m_adapter);
    }

    public void unbindTable() {
        ((ListView) findViewById(R.id.scanners_list)).setAdapter(null);
    }

    @Override
    public void onTableChanged() {
        ScannersListSubscription subscription = getSubscription();
        // Any missing part skips the refill, but the loading indicator is still hidden below.
        if (subscription != null && subscription.scanners() != null && m_adapter != null) {
            m_scanners = subscription.scanners().scanners();
            m_adapter.clear();
            for (ScannerInfo scanner : m_scanners) {
                m_adapter.add(scanner.title());
            }
        }
        showLoading(false);
    }

    @Override
    public void showLoading(boolean loading) {
        // The view may be gone when the subscription calls, so a missing one is skipped.
        View progress = findViewById(R.id.scanners_loading);
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showError(String message) {
        TextView error = (TextView) findViewById(R.id.scanners_error);
        if (error != null) {
            error.setText(message);
            error.setVisibility(View.VISIBLE);
        }
    }
}
