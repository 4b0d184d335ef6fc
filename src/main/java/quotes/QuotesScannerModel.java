/*
 * Runs scanner requests for one scanner quote page. The constructor stores the page and its id and
 * registers for scanner updates only when the current page is a scanner; otherwise both stay null.
 * When instruments arrive, the listener checks that this page is still current and skips scanner
 * data it already handled. It then parses the data, clears quotes, cancels the previous request
 * and starts a new scanner-quotes request. Results and errors go through updateQuotesInUi, which
 * on the UI thread applies conids only while the page id still matches and shows errors in a
 * dialog. lastPageId and requestId carry state between these callbacks.
 */
package quotes;

import android.app.Activity;
import android.os.Bundle;

import atws.activity.quotes.BaseQuotesFragment;
import atws.shared.util.BaseUIUtil;

import control.AppContext;

import contract.Conid;

import marketdata.Instruments;
import marketdata.Scanner;
import marketdata.ScannerQuotesListener;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import quotedata.QuotePage;

import scanner.ScannerManager;

import text.StringUtils;

import utils.AppLogger;

public class QuotesScannerModel {
  public final QuotesPageSubscription page;
  public final String pageId;

  public final Scanner.Listener scannerListener = new Scanner.Listener() {

    public void onInstruments() {
      QuotePage pt = getPage(QuotesScannerModel.this).pageTracker().currentPage();
      
      // Instruments for a scanner sent from a different page are logged and ignored.
      if (StringUtils.areEqual(pt.id(), QuotesScannerModel.getPageIdOf(QuotesScannerModel.this))) {
        // scanner request sent from this page
        
        String pageRequestId = pt.scannerData();
        // lastPageId holds the last handled scanner data string, so the same data delivered again
        // is ignored until clearLastPageId runs.
        if (StringUtils.areEqual(pageRequestId, getLastPageIdOf(QuotesScannerModel.this))) {
          // already processed
          return;
        }
        // Stored before parsing, so data that fails to parse is not retried either.
        setLastPageIdOf(QuotesScannerModel.this, pageRequestId);

        Instruments instruments = null;
        try {
          // Parses lastPageId, which now equals pageRequestId.
          instruments = Instruments.parse(pt.scannerType(), new JSONObject(getLastPageIdOf(QuotesScannerModel.this)));
        } catch (Exception e) {
          AppLogger.error("QuotesScannerModel.onScannerInstruments", e);
        }
        // On a parse failure the current quotes and the running request stay as they are.
        if (instruments != null) {
          getPage(QuotesScannerModel.this).clearQuotes();
          // The previous request is cancelled before the new id replaces it, so only the newest
          // request id is kept.
          AppContext.instance().cancelScanner(getRequestIdOf(QuotesScannerModel.this));
          setRequestIdOf(QuotesScannerModel.this, AppContext.instance().requestScannerQuotes(instruments, getQuotesListenerOf(QuotesScannerModel.this)));
        }
      } else {
        AppLogger.warn(QuotesScannerModel.class.getSimpleName() + ".onScannerInstruments: current page has been already changed");
      }
    }

    public void onError(final String err) {
      AppLogger.warn(QuotesScannerModel.class.getSimpleName() + ".error:" + err);
      BaseUIUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // updateQuotesInUi posts its own runnable too; the error is passed with an empty conid
          // list.
          updateQuotesInUi(Collections.<Conid>emptyList(), new String[] {err});
        }
      });
    }
  };

  public final ScannerQuotesListener quotesListener = new ScannerQuotesListener() {
    public void onErrors(String[] errors) {
      // Errors arrive with an empty conid list, and quotes arrive with null errors.
      updateQuotesInUi(Collections.<Conid>emptyList(), errors);
    }

    public void onQuotes(List<Conid> conids) {
      updateQuotesInUi(conids, null);
    }
  };

  public String lastPageId;
  public String requestId;

  public QuotesScannerModel(QuotesPageSubscription page) {
    QuotePage pageTracker = page.pageTracker().currentPage();
    if (pageTracker.isScanner()) {
      this.page = page;
      pageId = page.pageTracker().currentPage().id();
      subscribeUpdates();
    } else {
      this.page = null;
      pageId = null;
      AppLogger.warn(QuotesScannerModel.class.getSimpleName() + ": incorrect page type=" + pageTracker.type());
    }
  }

  public void updateQuotesInUi(final List<Conid> conids, final String[] errors) {
    BaseUIUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String pt = getPage(QuotesScannerModel.this).pageTracker().currentPage().id();
        // Results for a page the user has left are logged and dropped, but their errors are still
        // handled below.
        if (StringUtils.areEqual(pt, pageId)) {
          getPage(QuotesScannerModel.this).setScannerQuotes(conids);
        } else {
          AppLogger.log(String.format("QuotesScannerModel.onScannerQuotesInUI: skipped update since Scanner was requested for ID=%s, current ID=%s", pageId, pt));
        }
        
        if (!StringUtils.isEmpty(errors)) {
          // Errors are joined one per line, each followed by a newline. Example: {"a","b"} becomes
          // "a\nb\n".
          StringBuilder rtErrors = new StringBuilder();
          for (String error : errors) {
            rtErrors.append(error).append("\n");
          }
          Activity activity = getPage(QuotesScannerModel.this).activity();
          // Without an attached activity the errors are not shown.
          if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("atws.activity.scanner.rt_errors", rtErrors.toString());
            activity.showDialog(BaseQuotesFragment.SCANNER_ERRORS_DIALOG, bundle);
          }
        }
      }
    });
  }

  public void cancelScanner() {
    AppContext.instance().cancelScanner(requestId);
    // Clearing lastPageId lets the same scanner data be processed again later.
    clearLastPageId();
  }

  public void subscribeUpdates() {
    ScannerManager.instance().addListener(scannerListener);
  }

  public String getPageId() {
    return pageId;
  }

  public void clearLastPageId() {
    lastPageId = null;
  }

  public static QuotesPageSubscription getPage(QuotesScannerModel quotesScannerModel) {
    return quotesScannerModel.page;
  }

  public static String getPageIdOf(QuotesScannerModel quotesScannerModel) {
    return quotesScannerModel.pageId;
  }

  public static String setLastPageIdOf(QuotesScannerModel quotesScannerModel, String s) {
    quotesScannerModel.lastPageId = s;
    return s;
  }

  public static String getLastPageIdOf(QuotesScannerModel quotesScannerModel) {
    return quotesScannerModel.lastPageId;
  }

  public static String setRequestIdOf(QuotesScannerModel quotesScannerModel, String s) {
    quotesScannerModel.requestId = s;
    return s;
  }

  public static String getRequestIdOf(QuotesScannerModel quotesScannerModel) {
    return quotesScannerModel.requestId;
  }

  public static ScannerQuotesListener getQuotesListenerOf(QuotesScannerModel quotesScannerModel) {
    return quotesScannerModel.quotesListener;
  }
}
