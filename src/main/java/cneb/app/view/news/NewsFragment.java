/*
 * Shows a pull-to-refresh news list for one of two tabs, chosen by IndexActivity's NEWS_CLICK_TAG
 * (false selects listItemGuoNei, true selects listItemGuoJi). The two tab lists are caches that
 * grow across loads, while listItem is the one list the NewsAdapter draws. Pull gestures only
 * reset state and ask IndexActivity to fetch. Fetched items come back through refurbishData, which
 * rebuilds listItem from the current tab's cache and ends the refresh animation. Tapping a row
 * saves a history record in the local database and opens DetailActivity for that item.
 */
package cneb.app.view.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cneb.app.R;
import cneb.app.module.adapter.NewsAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.HistoryEntity;
import cneb.app.module.entity.NewsEntity;
import cneb.app.view.index.DetailActivity;
import cneb.app.view.index.IndexActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页新闻fragment.
 */
public class NewsFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private PullToRefreshListView listview;
	private View rootview;
	private NewsAdapter adapter;
	/**
	 * The adapter holds this exact list, so it is always cleared and refilled in place; assigning
	 * a new list here would not reach the adapter.
	 */
	private List<NewsEntity> listItem = new ArrayList<NewsEntity>();
	private List<NewsEntity> listItemGuoNei = new ArrayList<NewsEntity>();
	private List<NewsEntity> listItemGuoJi = new ArrayList<NewsEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.national_news_fragment, container,
				false);
		listview = (PullToRefreshListView) rootview.findViewById(R.id.news_list);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);

		initAdapter();
		return rootview;
	}

	private void initAdapter() {
		adapter = new NewsAdapter(getActivity(), listItem);
		listview.setAdapter(adapter);
	}

	/**
	 * 只需要全部刷新完成后刷新listview即可更新数据(包括下拉和上拉刷新)
	 */
	public void onRefreshComplete() {
		listview.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 刷新数据.
	 */
	public void refurbishData(List<NewsEntity> list) {
		// Pages accumulate: the new items are appended to the tab cache and the whole cache is
		// shown. For example, 20 cached items plus a list of 10 leave listItem with 30.
		clearListItem();
		IndexActivity it = (IndexActivity) getActivity();
		if (!it.NEWS_CLICK_TAG) {
			listItemGuoNei.addAll(list);
			listItem.addAll(listItemGuoNei);
		} else {
			listItemGuoJi.addAll(list);
			listItem.addAll(listItemGuoJi);
		}
		onRefreshComplete();
	}
	
	public void clearListItem(){
		listItem.clear();
		// Notifying at once lets the list show as empty before new data arrives.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从缓存中重置list.
	 */
	public int changeTag() {
		// Appends the current tab's cache to listItem without clearing it or notifying the
		// adapter, and returns the cache size, so the view can be refilled without a fetch.
		int resultlength = 0;
		IndexActivity it = (IndexActivity) getActivity();
		if (!it.NEWS_CLICK_TAG) {
			listItem.addAll(listItemGuoNei);
			resultlength = listItemGuoNei.size();
		} else {
			listItem.addAll(listItemGuoJi);
			resultlength = listItemGuoJi.size();
		}
		return resultlength;
	}

	/**
	 * 下拉刷新.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		IndexActivity it = (IndexActivity) getActivity();
		// Both the shown list and the current tab's cache are emptied, so the reloaded data is not
		// appended after old items in refurbishData.
		clearListItem();
		if (!it.NEWS_CLICK_TAG) {
			listItemGuoNei.clear();
		} else {
			listItemGuoJi.clear();
		}
		it.refreshIndexData();
	}

	/**
	 * 上拉加载.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		IndexActivity it = (IndexActivity) getActivity();
		int pageNo = 1;
		if (!it.NEWS_CLICK_TAG) {
			// The value sent is the count of items already cached, not a page index. With 20 items
			// in listItemGuoNei, loadMoreData receives 20; the initial 1 is always overwritten.
			pageNo = listItemGuoNei.size();
		} else {
			pageNo = listItemGuoJi.size();
		}
		it.loadMoreData(pageNo);
	}

	/**
	 * 单条item点击事件， 进入详情页.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list puts its header row at position 0, so the first news item
		// arrives as position 1.
		NewsEntity newsEntity = listItem.get(position - 1);

		HistoryEntity hisEntity = new HistoryEntity();
		hisEntity.setId(newsEntity.getId());
		hisEntity.setTitle(newsEntity.getTitle());
		hisEntity.setBrief(newsEntity.getBrief());
		hisEntity.setPublishdate(newsEntity.getPublishdate());
		// The image URL is copied only when it is non-empty; otherwise the history field stays
		// unset.
		if (newsEntity.getImgUrl() != null && !"".equals(newsEntity.getImgUrl())) {
			hisEntity.setImgurl(newsEntity.getImgUrl());
		}
		hisEntity.setUrl(newsEntity.getUrl());
		hisEntity.setBigImg(newsEntity.isBigImg());
		
		// A failed save is only logged, and the detail page still opens.
		DbUtils dbUtils = DbUtils.create(getActivity());
		try {
			dbUtils.save(hisEntity);
		} catch (DbException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("DETAIL_URL", newsEntity.getUrl());
		DetailEntity entity = new DetailEntity();
		entity.setBrief(newsEntity.getBrief());
		entity.setId(newsEntity.getId());
		entity.setPublishdate(newsEntity.getPublishdate());
		entity.setTitle(newsEntity.getTitle());
		entity.setUrl(newsEntity.getUrl());
		entity.setType("2");
		entity.setImgUrl(newsEntity.getImgUrl());
		entity.setBigImg(newsEntity.isBigImg());
		intent.putExtra("DETAIL_ENTITY", entity);
		
		startActivity(intent);
	}

}
