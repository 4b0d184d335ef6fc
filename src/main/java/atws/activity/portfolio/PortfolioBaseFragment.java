/*
 * Ties the queued portfolio presenter to a PortfolioPresenter, which must be set through
 * setPresenter before lifecycle, selection or loading calls arrive, because those calls use it
 * without null checks. onShow is forwarded to it, destroy follows the base cleanup, and unbind
 * happens whenever the table model is detached. Viewport sync requests go to the attached
 * PortfolioTableView, if there is one.
 */
package atws.activity.portfolio;

import atws.activity.base.BaseActivity;
import atws.shared.ui.table.TableBase;
import atws.shared.ui.table.TableModel;

import portfoliotable.PortfolioRow;
import portfoliotable.PortfolioView;

import presenters.PortfolioPresenter;

public abstract class PortfolioBaseFragment<RowType extends PortfolioRow> extends BaseQueuedPortfolioPresenter<RowType> implements PortfolioView {
    public PortfolioPresenter presenter;

    public PortfolioBaseFragment(PortfolioRecyclerAdapter<RowType> adapter) {
        super(adapter);
    }

    @Override
    public void onData() {
        BaseActivity.notifyOnData();
    }

    @Override
    public void onShow() {
        presenter.onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base has cleared pending tasks, so queued wrappers are already dropped
        // when the presenter is destroyed.
        presenter.destroy();
    }

    @Override
    public void setTableModel(TableModel<RowType> model) {
        super.setTableModel(model);
        if (model == null) {
            presenter.unbind();
        }
    }

    @Override
    public void syncViewport(boolean viaNativeCallback) {
        // The cast assumes the attached model is a PortfolioTableView; with no model the sync is
        // skipped.
        PortfolioTableView reciclerAdapter = (PortfolioTableView)getTableModel();
        if (reciclerAdapter != null) {
            reciclerAdapter.requestViewportSynch(viaNativeCallback);
        }
    }

    public PortfolioPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(PortfolioPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public TableBase getTable() {
        return this;
    }

    public void setRowSelected(int id, boolean selected) {
        presenter.selectRow(id, selected);
    }

    public void showLoading() {
        getPresenter().setLoading(true);
    }

    public void reload() {
        getPresenter().reload();
    }
}
