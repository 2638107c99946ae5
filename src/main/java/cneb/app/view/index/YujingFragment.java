/*
 * Shows the warning list, which grows by appending the pages that IndexActivity fetches. Pull-down
 * empties the list and asks the activity to reload; pull-up asks for more, passing the current row
 * count. Results come back through refurbishData, which appends them and ends the refresh.
 * onCreateView must run before any of these, since it creates the list view and the adapter they
 * use.
 */
package cneb.app.view.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cneb.app.R;
import cneb.app.module.adapter.YujingAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.HistoryEntity;
import cneb.app.module.entity.YujingEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-预警信息
 * 
 * 
 */
public class YujingFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private View rootview;
	private YujingAdapter adapter;
	private PullToRefreshListView listview;
	/**
	 * The adapter holds this same list, so changes appear once onRefreshComplete or
	 * clearListItem calls notifyDataSetChanged.
	 */
	private List<YujingEntity> listItem = new ArrayList<YujingEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_yujing, container, false);
		listview = (PullToRefreshListView) rootview.findViewById(R.id.yujing_list);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		intitAdapter();
		return rootview;
	}

	/**
	 * Binds the adapter to listItem itself, so later changes to that list need only a notify.
	 */
	public void intitAdapter() {
		adapter = new YujingAdapter(getActivity(), listItem);
		listview.setAdapter(adapter);
	}

	/**
	 * Tells the adapter at once, so the list shows no row that is gone.
	 */
	public void clearListItem() {
		listItem.clear();
		adapter.notifyDataSetChanged();
	}

	public void onRefreshComplete() {
		listview.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新数据
	 * 
	 * @param listItem
	 *            追加的数据
	 */
	public void refurbishData(List<YujingEntity> listItem) {
		// Appends rather than replaces, so a reload relies on clearListItem having run first, as
		// onPullDownToRefresh does.
		this.listItem.addAll(listItem);
		onRefreshComplete();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied before the request, so rows already shown are not kept alongside the
		// reloaded data.
		clearListItem();
		IndexActivity activity = (IndexActivity) getActivity();
		activity.refreshIndexData();
	}

	/**
	 * 上拉获取更多数据
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		IndexActivity activity = (IndexActivity) getActivity();
		// The row count is passed on; for example, with 20 rows shown the call is
		// loadMoreData(20).
		activity.loadMoreData(listItem.size());
	}

	/**
	 * 点击跳转界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the refresh header, so position 1 maps to index 0.
		YujingEntity entity = listItem.get(position - 1);
		HistoryEntity hisEntity = new HistoryEntity();
		hisEntity.setId(entity.getId());
		hisEntity.setTitle(entity.getTitle());
		hisEntity.setBrief(entity.getBrief());
		hisEntity.setPublishdate(entity.getPublishdate());
		hisEntity.setUrl(entity.getUrl());
		hisEntity.setType(entity.getType());
		DbUtils dbUtils = DbUtils.create(getActivity());
		try {
			dbUtils.save(hisEntity);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		// DetailActivity builds its page address and database keys from this entity.
		DetailEntity detailEntity = new DetailEntity();
		detailEntity.setBrief(entity.getBrief());
		detailEntity.setId(entity.getId());
		detailEntity.setPublishdate(entity.getPublishdate());
		detailEntity.setTitle(entity.getTitle());
		detailEntity.setUrl(entity.getUrl());
		// 预警信息不带图片，类型固定为4
		detailEntity.setImgUrl("");
		detailEntity.setType("4");
		intent.putExtra("DETAIL_ENTITY", detailEntity);
		intent.putExtra("DETAIL_URL", entity.getUrl());
		startActivity(intent);
	}
}
