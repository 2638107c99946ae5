/*
 * Shows the downloaded news items stored in the local database, opens one in DetailActivity on a
 * tap, and has an edit mode for marking items and deleting them from both the list and the table.
 * onResume reloads the rows through initListData. onClick sends the select-all controls to select
 * and the top button to delete. onItemClick either opens a row or toggles its mark. The top
 * button's text is the mode state. deleteList, which is kept in step with each entity's del flag,
 * holds what the next delete will remove.
 */
package cneb.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.adapter.DownloadAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.DownloadEntity;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.index.DetailActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * the activity of download list
 * 
 */
public class DownloadActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listview;
	private DownloadAdapter adapter;
	private DbUtils dbUtils;

	/**
	 * Rows read from the database on each resume; the adapter is built on this same list, so
	 * removing from it and calling notifyDataSetChanged updates the screen.
	 */
	private List<DownloadEntity> list;
	private ImageView selectImg;
	private TextView selectTips;
	/* select to delete */
	private RelativeLayout deleteLayout;
	/**
	 * Its text doubles as the mode flag: the edit string means browse mode and anything else means
	 * edit mode, and both delete and onItemClick compare against it.
	 */
	private TextView deleteText;
	/* select the whole */
	private RelativeLayout selectLayout;
	/**
	 * Set true on entering edit mode and false on leaving it; inside this class it is only read
	 * through the accessors.
	 */
	private boolean isAllDel;// the flag of deleting the whole

	/**
	 * Entities currently marked for deletion; comparing its size with the size of list decides
	 * between deleting rows by id and clearing the whole table.
	 */
	private List<DownloadEntity> deleteList = new ArrayList<DownloadEntity>();

	/**
	 * Gathers the marked entities found during a partial delete so they are removed from list
	 * after the loop, not while indexing through it.
	 */
	private List<DownloadEntity> tempList = new ArrayList<DownloadEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		showBack();
		// Created here because the reload in onResume, which always runs after onCreate, reads
		// through it.
		dbUtils = DbUtils.create(this);
		setTopTitle(R.string.download_title_text);
		initViews();
	}

	private void initViews() {
		listview = (ListView) findViewById(R.id.collect_list);
		deleteLayout = (RelativeLayout) findViewById(R.id.base_top_delete_layout);
		deleteText = (TextView) findViewById(R.id.base_top_delete);
		selectLayout = (RelativeLayout) findViewById(R.id.collect_select_layout);
		selectImg = (ImageView) findViewById(R.id.collect_select_img);
		selectTips = (TextView) findViewById(R.id.collect_select_tips);
		deleteLayout.setVisibility(View.VISIBLE);
		deleteText.setText(R.string.edit_tips);
		deleteLayout.setOnClickListener(this);
		selectImg = (ImageView) findViewById(R.id.collect_select_img);
		selectTips = (TextView) findViewById(R.id.collect_select_tips);
		selectImg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.radiobt_cur));
		selectImg.setOnClickListener(this);
		selectTips.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up downloads added while the activity was away and drops
		// any old marks.
		initListData();
	}

	private void initListData() {
		// Marks are dropped because the entities are re-read and get a new adapter, and the
		// select-all icon returns to its unselected image to match.
		deleteList.clear();
		selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_cur));
		try {
			list = dbUtils.findAll(DownloadEntity.class);
			// A null result only shows the empty tip and sets no new adapter; an empty non-null
			// list still gets one.
			if (list == null) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.download_null_tips);
			} else {
				adapter = new DownloadAdapter(this, list);
				listview.setAdapter(adapter);
			}
		} catch (DbException e) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.collect_fail);
			e.printStackTrace();
		}
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collect_select_img:
		case R.id.collect_select_tips:
			this.select();
			break;
		case R.id.base_top_delete_layout:
			this.delete();
			break;
		default:
			break;
		}
	}

	/*
	 * delete the current selected news
	 */
	private void delete() {
		// With nothing loaded there is no mode switch, only the empty tip.
		if (list != null && list.size() != 0) {
			String curText = deleteText.getText().toString(); // determine
																// current state
			if (getResources().getString(R.string.edit_tips).equals(curText)) {
				selectLayout.setVisibility(View.VISIBLE);
				deleteText.setText(getResources()
						.getString(R.string.delete_tips));
				isAllDel = true;
			} else {
				// The second press leaves edit mode and removes whatever is marked.
				selectLayout.setVisibility(View.GONE);
				deleteText.setText(getResources().getString(R.string.edit_tips));
				isAllDel = false;
				if (deleteList.size() > 0) {
					// Example: with 5 rows and 2 marked, those 2 are deleted by id and removed
					// from list; with all 5 marked, the table is emptied by one deleteAll instead.
					if (deleteList.size() != list.size()) {
						for (int i = 0; i < list.size(); i++) {
							DownloadEntity delEntity = list
									.get(i);
							if (delEntity.isDel()) {
								tempList.add(delEntity);
								deleteList.remove(delEntity);
								// A failed database delete is only logged; the entity still leaves
								// the list on screen.
								try {
									dbUtils.deleteById(DownloadEntity.class,
											delEntity.getId());
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
						list.removeAll(tempList);
					} else {
						deleteList.clear();
						list.clear();
						try {
							dbUtils.deleteAll(DownloadEntity.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			ToastUtils.showToast(getApplicationContext(),
					R.string.download_null_tips);
		}
	}

	/*
	 * if first click : select the whole and click again cancel the whole select
	 */
	private void select() {
		// Three cases: none marked marks all, all marked unmarks all, and a partial selection
		// marks the rest, so pressing from a partial selection completes it rather than clearing
		// it.
		if (deleteList.size() == 0) {
			for (int i = 0; i < list.size(); i++) {
				DownloadEntity selEntity = list.get(i);
				selEntity.setDel(true);
				deleteList.add(selEntity);
				selectImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radiobt_bg));
			}
		} else if (deleteList.size() == list.size()) {
			for (int i = 0; i < list.size(); i++) {
				DownloadEntity delEntity = list.get(i);
				delEntity.setDel(false);
				deleteList.clear();
				selectImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radiobt_cur));
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				DownloadEntity selEntity = list.get(i);
				if (!selEntity.isDel()) {
					selEntity.setDel(true);
					deleteList.add(selEntity);
					selectImg.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radiobt_bg));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String curText = deleteText.getText().toString();
		DownloadEntity entity = list.get(position);
		// In browse mode a tap opens the detail screen; in edit mode it toggles the row's mark.
		if (curText.equals(getResources().getString(R.string.edit_tips))) {
			Intent intent = new Intent(this, DetailActivity.class);
			// The download is copied field by field into a DetailEntity, which is passed to
			// DetailActivity along with its URL as extras.
			DetailEntity detEntity = new DetailEntity();
			detEntity.setBrief(entity.getBrief());
			detEntity.setId(entity.getId());
			detEntity.setImgUrl(entity.getImgUrl());
			detEntity.setPublishdate(entity.getPublishdate());
			detEntity.setTitle(entity.getTitle());
			detEntity.setType(entity.getType());
			detEntity.setUrl(entity.getUrl());
			intent.putExtra("DETAIL_URL", entity.getUrl());
			intent.putExtra("DETAIL_ENTITY", detEntity);
			startActivity(intent);
		} else {
			// Unmarking finds the entry in deleteList by id rather than by reference, and turns
			// the select-all icon back to unselected.
			if (entity.isDel()) {
				entity.setDel(false);
				if (deleteList.size() > 0) {
					for (int i = 0; i < deleteList.size(); i++) {
						if (deleteList.get(i).getId().equals(entity.getId())) {
							deleteList.remove(i);
							selectImg
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.radiobt_cur));
						}
					}
				}
			} else {
				entity.setDel(true);
				deleteList.add(entity);
				// Marking the last unmarked row shows the select-all icon as selected; for
				// example, 3 rows with 2 already marked.
				if (deleteList.size() == list.size()) {
					selectImg.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radiobt_bg));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the shared top delete button when the activity goes away.
		deleteLayout.setVisibility(View.GONE);
	}

	public boolean isAllDel() {
		return isAllDel;
	}

	public void setAllDel(boolean isAllDel) {
		this.isAllDel = isAllDel;
	}

}
