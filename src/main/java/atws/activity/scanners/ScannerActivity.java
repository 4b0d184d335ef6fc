/*
 * Hosts one ScannerFragment built from the launching intent's extras and shows the scanner
 * request's failures in an error strip. requestFail fills and shows the strip and makes a tap on
 * it resubscribe; resubscribed hides the strip again. Binding and unbinding the table pass
 * straight to the fragment, and a destroy while finishing tells the fragment's subscription that
 * the activity is gone.
 */
package atws.activity.scanners;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;

/**
 * One scanner's results. A failure of its request shows; a tap on it runs the scanner again.
 */
public class ScannerActivity extends BaseSingleFragmentActivity<ScannerFragment> {
    public static final String EXTRA_CODE = "atws.scanner.code";
    public static final String EXTRA_TITLE = "atws.scanner.title";
    public static final String EXTRA_SEARCH = "atws.scanner.search";

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The container type is set before super.onCreateGuarded so that the base creation sees
        // it.
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public ScannerFragment createFragment() {
        ScannerFragment fragment = new ScannerFragment();
        // The fragment reads the scanner code, title and search text from these extras, so they
        // are passed through unchanged.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public void bindTable() {
        fragment().bindTable();
    }

    public void unbindTable() {
        fragment().unbindTable();
    }

    public void resubscribed() {
        findViewById(R.id.scanner_error).setVisibility(View.GONE);
    }

    public void requestFail(String[] errors) {
        TextView error = findViewById(R.id.scanner_error);
        // The errors show one per line; an empty array leaves the strip visible with no text.
        error.setText(String.join("\n", Arrays.asList(errors)));
        error.setVisibility(View.VISIBLE);
        error.setOnClickListener(view -> fragment().getSubscription().onResubscribe());
    }

    @Override
    public void onDestroyGuarded() {
        // Only a finishing activity tells the subscription; a destroy while not finishing, as on
        // rotation, skips this call.
        if (isFinishing() && fragment() != null && fragment().getSubscription() != null) {
            fragment().getSubscription().onActivityDestroyed(this);
        }
    }
}
