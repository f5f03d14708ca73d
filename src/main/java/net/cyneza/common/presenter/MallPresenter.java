/*
 * Backs the mall screen: it loads the category list, then loads and pages wares per category
 * position. Each position's fetched pages are merged into one Page cached in mWaresMap, so
 * returning to a category shows its cached wares without a request. All ware requests go through
 * the one shared mWaresWithCategory, reconfigured with page, size and category before each send.
 */
package net.cyneza.common.presenter;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.cyneza.common.contract.IMall;
import net.cyneza.common.model.Api;
import net.cyneza.common.model.CategoryImpl;
import net.cyneza.common.model.Page;
import net.cyneza.common.model.WaresWithCategoryImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.Category;
import net.cyneza.common.model.bean.Ware;
import net.cyneza.common.util.L;

public class MallPresenter extends BasePresenter<IMall.View>
    implements IMall.Presenter {

  private IMall.View mView;
  private Api.IWaresWithCategory mWaresWithCategory = new WaresWithCategoryImpl();

  private List<Category> mCategories = new ArrayList<>(20);
  /**
   * Keyed by category position, not category id; each value accumulates every page loaded so far
   * for that position.
   */
  private SparseArray<Page<List<Ware>, Map<String, String>>> mWaresMap = new SparseArray<>();
  /** The position whose wares the view shows; a reply for another position only fills the cache. */
  private int mShownPosition = -1;

  @Override public void onCreate(IMall.View view) {
    mView = view;
    // 加载商品分类
    doLoadCategory();
  }

  @Override public void onDestroy() {
    mView = null;
    super.onDestroy();
  }

  @Override public void doLoadCategory() {
    new CategoryImpl()
        .send(
            new WeakListener<List<Category>, IMall.View>(mView) {
              // A failed category load shows the network failure view; no retry is made here.
              @Override public void onFailure(IMall.View view, int code, String msg) {
                super.onFailure(view, code, msg);
                if(view != null) {
                  view.showNetworkFailView();
                }
              }

              @Override public void onSuccess(IMall.View view, List<Category> result) {
                // Replaces the contents in place, so the view is handed the same list object on
                // every load.
                mCategories.clear();
                mCategories.addAll(result);
                view.showCategories(mCategories);

                // The first category is checked only when one exists; an empty result leaves
                // nothing checked.
                if(!result.isEmpty()) {
                  view.setCategoryChecked(0);
                }
              }
            });

  }

  @Override public void toLoadWares(int position, String categoryId) {
    L.i("toLoadWares, position = "+position+", categoryId = "+categoryId);
    // Recorded before the cache lookup, so a late reply for the previously shown position is
    // cached but not drawn over this one.
    mShownPosition = position;
    Page<List<Ware>, Map<String, String>> page = mWaresMap.get(position);
    if(page != null) {
      mView.refreshWares(page.getData());
    } else {
      realLoadWares(position, categoryId, 0, false);
    }
  }

  @Override public void toLoadMore(int position, String categoryId) {
    // Loads nothing while this position's first page is still on its way, since the grid then
    // shows another category's wares.
    Page<List<Ware>, Map<String, String>> page = mWaresMap.get(position);
    if(page == null) {
      return;
    }
    // The first load asks for page 0. Example: current 2 and total 5 request page 3; current 5 and
    // total 5 request nothing.
    int pageIndex = page.getCurrent();
    if(pageIndex < page.getTotal()) {
      realLoadWares(position, categoryId, pageIndex+1, true);
    }
  }

  @Override public void toRefresh(int position, String categoryId) {
    // Clears the cache for every position, not only this one, so other categories are fetched
    // again when next shown.
    mWaresMap.clear();
    mShownPosition = position;
    // The grid is emptied at once rather than showing stale wares while page 0 reloads.
    mView.refreshWares(Collections.<Ware>emptyList());
    realLoadWares(position, categoryId, 0, false);
  }

  private void realLoadWares(final int position, String categoryId, int pageIndex, final boolean loadMore) {
    mWaresWithCategory
        .setPage(pageIndex)
        .setPageSize(10)
        .setCategoryId(categoryId)
        .send(
            new WeakListener<Page<List<Ware>, Map<String, String>>, IMall.View>(mView) {
              @Override public void onFailure(IMall.View view, int code, String msg) {
                super.onFailure(view, code, msg);
                if(view != null) {
                  view.showProgressView(false);
                  view.showNetworkFailView();
                }
              }

              @Override public void onStart(IMall.View view) {
                super.onStart(view);
                // Only first-page loads show the progress view; onFinish hides it in both cases.
                if(!loadMore) {
                  if(view != null)
                    view.showProgressView(true);
                }
              }

              @Override public void onSuccess(
                  IMall.View view, Page<List<Ware>, Map<String, String>> result) {
                if(loadMore) {
                  // Merges into the cached page, mutating its data list in place so the view's
                  // list grows. A refresh since the request cleared the cache and reloads page 0,
                  // so this later page is dropped.
                  Page<List<Ware>, Map<String, String>> page = mWaresMap.get(position);
                  if(page == null) {
                    return;
                  }
                  page.setCurrent(result.getCurrent());
                  page.setSize(result.getSize());
                  page.setTotal(result.getTotal());
                  page.setExtra(result.getExtra());
                  page.getData().addAll(result.getData());
                } else {
                  // A first page replaces any page already cached for the position.
                  mWaresMap.put(position, result);
                }
                // Example: the user moves from position 1 to 2 while position 1 is loading; the
                // reply is cached under 1 and the grid keeps showing 2.
                if(position == mShownPosition) {
                  view.refreshWares(mWaresMap.get(position).getData());
                }
              }

              @Override public void onFinish(IMall.View view) {
                super.onFinish(view);
                if(view != null)
                  view.showProgressView(false);
              }
            });
  }
}
