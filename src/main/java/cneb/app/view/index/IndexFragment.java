/*
 * Shows the main news list with pull-to-refresh at both ends, paging a full list that the host
 * activity hands in. getData keeps the full list and copies its first 12 items into pageDataList,
 * which the adapter displays. Each pull-up grows that copy by 12 after a 500 ms delay. A pull-down
 * asks IndexActivity to fetch again, and the data comes back through getData. A tapped item is
 * saved as history and opened in DetailActivity.
 */
package cneb.app.view.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cneb.app.R;
import cneb.app.module.adapter.IndexAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.HistoryEntity;
import cneb.app.module.entity.IndexEntity;
import cneb.app.utils.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * 
 * 
 */
public class IndexFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * The full item list from the host. pageDataList holds a prefix of it, so an index valid in
	 * one is valid in the other.
	 */
	public List<IndexEntity> list;
	private IndexAdapter adapter;
	private PullToRefreshListView listview;
	private View rootview;
	private List<IndexEntity> pageDataList = new ArrayList<IndexEntity>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Example: with 30 items, the pulls show 24, then 30, and then the sizes match and the
			// no-more toast appears. A null list means getData has supplied no data yet.
			if (pageDataList != null && list != null) {
				if (pageDataList.size() == list.size()) {
					ToastUtils.showToast(getActivity(), R.string.nomore_data);
					listview.onRefreshComplete();
				} else {
					setDataPage(pageDataList.size() + 12);
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastUtils.showToast(getActivity(), R.string.network_fail);
				listview.onRefreshComplete();
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_index, container, false);
		listview = (PullToRefreshListView) rootview.findViewById(R.id.index_listview);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		return rootview;
	}

	public void getData(List<IndexEntity> list) {
		if (listview.isRefreshing()) {
			listview.onRefreshComplete();
		}
		this.list = list;
		// The adapter is rebuilt on each call, but it wraps the same pageDataList that setDataPage
		// refills.
		setDataPage(12);
		adapter = new IndexAdapter(getActivity(), pageDataList);
		listview.setAdapter(adapter);
	}

	/**
	 * Rebuilds the page from the start of list, stopping at size or at the end of list, whichever
	 * comes first. A size of 0 falls back to 12, and list must be set before the call.
	 */
	private void setDataPage(int size) {
		if (size == 0) {
			size = 12;
		}
		pageDataList.clear();
		for (int i = 0; i < size && i < list.size(); i++) {
			pageDataList.add(list.get(i));
		}
		listview.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the refresh header, so row 1 maps to the first item.
		IndexEntity entity = list.get(position - 1);
		HistoryEntity hisEntity = new HistoryEntity();
		hisEntity.setId(entity.getId());
		hisEntity.setTitle(entity.getTitle());
		hisEntity.setBrief(entity.getBrief());
		hisEntity.setPublishdate(entity.getPublishdate());
		hisEntity.setType(entity.getType());
		// The image address is copied only when it is non-empty; otherwise it is left unset.
		if (entity.getImgUrl() != null && !"".equals(entity.getImgUrl())) {
			hisEntity.setImgurl(entity.getImgUrl());
		}
		hisEntity.setUrl(entity.getUrl());
		DbUtils dbUtils = DbUtils.create(getActivity());
		try {
			// A failed history save is only logged, and the detail screen still opens.
			dbUtils.save(hisEntity);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("DETAIL_URL", entity.getUrl());
		DetailEntity detailEntity = new DetailEntity();
		detailEntity.setBrief(entity.getBrief());
		detailEntity.setId(entity.getId());
		detailEntity.setPublishdate(entity.getPublishdate());
		detailEntity.setTitle(entity.getTitle());
		detailEntity.setUrl(entity.getUrl());
		detailEntity.setImgUrl(entity.getImgUrl());
		detailEntity.setType(entity.getType());
		intent.putExtra("DETAIL_ENTITY", detailEntity);
		startActivity(intent);
	}

	public void onrefreshComplete() {
		if (listview.isRefreshing()) {
			listview.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		IndexActivity activity = (IndexActivity) getActivity();
		activity.refreshIndexData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The handler runs after 500 ms and either extends the page or ends the refresh.
		handler.sendMessageDelayed(new Message(), 500);
	}

}
