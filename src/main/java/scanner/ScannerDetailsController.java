/*
 * Drives the scanner results screen. It supplies a ScannerQuotesAdapter for the rows and sets the
 * toolbar title from scannerInfo. It also finishes the activity on close. The item click listener
 * either expands a collapsed expandable row or opens the contract details activity for the row.
 * The contract details path copies the row record's details into its contract info and wraps that
 * info in the intent.
 */
package scanner;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import atws.activity.base.BaseActivity;
import atws.shared.util.RequestCodes;

import contractdetails.ContractDetailsData;

import activity.ActivityTracker;

import scannercore.BaseScannerController;
import scannercore.QuoteListFragment;
import scannercore.ScannerResults;

import scanresult.ScannerRow;

import utils.AppLogger;

public class ScannerDetailsController extends BaseScannerController<ScannerQuotesAdapter> {
  @Override
  public void close() {
    this.activity().finish();
  }

  public class ItemClickListener implements AdapterView.OnItemClickListener {
    public ItemClickListener() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int selected, long id) {
      try {
        ScannerQuotesAdapter scannerQuotesAdapter = adapter();
        ScannerRow row = (ScannerRow) scannerQuotesAdapter.getItem(selected);
        // Rows whose contract info reports no details ignore the click entirely.
        if (row.contractInfo().hasDetails()) {
          // A collapsed expandable row is expanded in place; any other row with details opens
          // contract details instead.
          if (row.isExpandable() && !row.isExpanded()) {
            if (row.isExpanded()) {
              scannerQuotesAdapter.collapseAll();
              getTable(ScannerDetailsController.this).getListView().postInvalidate();
            } else {
              // Every row is collapsed and the list redrawn before expanding, so at most one row
              // stays expanded.
              scannerQuotesAdapter.collapseAll();
              getTableAlt(ScannerDetailsController.this).getListView().postInvalidate();
              scannerQuotesAdapter.expand(selected);
            }
          } else {
            openContractDetails(ScannerDetailsController.this, row);
          }
        }
      } catch (Exception e) {
        AppLogger.error(e);
      }
    }
  }

  @Override
  public AdapterView.OnItemClickListener createItemClickListener() {
    return new ItemClickListener();
  }

  @Override
  public void updateTitle() {
    ((BaseActivity) this.fragment.getActivity()).getTwsToolbar().setTitleText(this.scannerInfo.title());
  }

  @Override
  public ScannerQuotesAdapter createAdapter(ScannerResults results) {
    return new ScannerQuotesAdapter(this.activity(), results, this);
  }

  public final void showContractDetails(ScannerRow row) {
    Intent intent = new Intent(this.activity(), ActivityTracker.instance().getContractDetailsActivityClass());
    // The details are copied from the row record into the contract info before it is wrapped, so
    // ContractDetailsData carries them to the details screen.
    row.contractInfo().setDetails(row.record().details());
    intent.putExtra("atws.contractdetails.data", new ContractDetailsData(row.contractInfo()));
    // The result returns to the activity under RequestCodes.CONTRACT_DETAILS.
    this.activity().startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS);
  }

  public static void openContractDetails(ScannerDetailsController scannerDetailsController, ScannerRow row) {
    scannerDetailsController.showContractDetails(row);
  }

  public static QuoteListFragment getTable(ScannerDetailsController scannerDetailsController) {
    return scannerDetailsController.fragment;
  }

  /**
   * Returns the same fragment as getTable.
   */
  public static QuoteListFragment getTableAlt(ScannerDetailsController scannerDetailsController) {
    return scannerDetailsController.fragment;
  }
}
