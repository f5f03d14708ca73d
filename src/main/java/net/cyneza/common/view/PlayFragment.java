/*
 * Shows a list of play items and, on a tap, records an analytics event for four known identifiers
 * and then opens the item's URL in WebActivity if it is an HTTP URL. onCreateView builds the list,
 * its adapter and the network-failure view. The presenter is attached later, in onViewCreated, so
 * these views already exist when it calls showPlayItems or showNetworkFailedView. Loaded items are
 * copied into mItems, the same list the adapter was built on, and notifyDataSetChanged then
 * redraws the rows. The reload button on the failure view asks the presenter to load again.
 */
package net.cyneza.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.cyneza.common.R;
import net.cyneza.common.contract.IPlay;
import net.cyneza.common.model.ApiService;
import net.cyneza.common.model.bean.PlayItem;
import net.cyneza.common.presenter.PlayPresenter;
import net.cyneza.common.util.LVAdapter;
import net.cyneza.common.util.LVHolder;
import net.cyneza.common.util.Utils;

public class PlayFragment extends BaseFragment implements IPlay.View {

  private IPlay.Presenter mPresenter = new PlayPresenter();

  private ListView                        mListView;
  private LVAdapter<PlayItem>             mAdapter;
  /**
   * Backing list for the adapter and for click lookups. It is cleared and refilled in place, never
   * replaced, and the click listener indexes into it by row position.
   */
  private List<PlayItem>                  mItems = new ArrayList<>(20);

  private View                            mNetworkFailedView;
  private Button                          mReloadButton;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    View root = inflater.inflate(R.layout.fragment_play, container, false);

    // Define a listView and its adapter.
    mListView = (ListView) root.findViewById(R.id.lv_play_items);
    mAdapter  = new LVAdapter<PlayItem>(mItems, R.layout.adapter_play_item) {
      @Override
      public void bindView(LVHolder holder, PlayItem item) {
        ImageView iv_icon = holder.getView(R.id.iv_play_icon);
        ApiService.display(iv_icon, item.getIcon());
        holder.setText(R.id.tv_play_name, item.getName())
            .setText(R.id.tv_play_description, item.getDescription());
      }
    };
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into mItems, so the rows must stay in
        // mItems order.
        PlayItem item = mItems.get(position);
        // An identifier that matches no case records no event, but the URL is still opened below.
        // A null identifier would throw NullPointerException, because a switch on a String
        // dereferences it.
        switch (item.getIdent()) {
            case "wanZhuan_newbie":
                MobclickAgent.onEvent(getActivity(), "play_newbie");
                break;
            case "wanZhuan_bfg":
                MobclickAgent.onEvent(getActivity(), "play_bfg");
                break;
            case "wanZhuan_ccg":
                MobclickAgent.onEvent(getActivity(), "play_ccg");
                break;
            case "wanZhuan_pkg":
                MobclickAgent.onEvent(getActivity(), "play_pkg");
                break;
        }
        // Runs for every tapped item, whether or not an event was recorded.
        toWebView(item.getUrl());
      }
    });

    // Define network failed view.
    mNetworkFailedView = root.findViewById(R.id.lw_fail_layout);
    mReloadButton      = (Button) root.findViewById(R.id.lw_fail_reload);
    mReloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mPresenter != null) {
          // Retries the same load the presenter performs, from the failure screen.
          mPresenter.doLoadPlayItems();
        }
      }
    });

    return root;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Attaches the presenter only after super has run and the view tree from onCreateView is in
    // place.
    mPresenter.onCreate(this);
  }

  @Override
  public void onDestroyView() {
    // Detaches the presenter before the view is torn down, so it stops driving views that are
    // going away.
    mPresenter.onDestroy();
    super.onDestroyView();
  }

  @Override
  public void showPlayItems(List<PlayItem> playItems) {
    // A successful load always switches back from the failure view to the list, even when the list
    // is empty.
    hideNetowrkFailedView();
    mItems.clear();
    mItems.addAll(playItems);
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void showNetworkFailedView() {
    // GONE rather than INVISIBLE, so the failure view takes the list's whole space.
    mListView.setVisibility(View.GONE);
    mNetworkFailedView.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideNetowrkFailedView() {
    mListView.setVisibility(View.VISIBLE);
    mNetworkFailedView.setVisibility(View.GONE);
  }

  private void toWebView(String url) {
    Context ctx = getContext();
    // Does nothing for non-HTTP URLs or when getContext returns null, which happens once the
    // fragment is detached.
    if (Utils.isHttpUrl(url) && ctx != null) {
      WebActivity.start(ctx, url);
    }
  }

}
