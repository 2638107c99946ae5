/*
 * Lists browsed news from the local history table, opens an item in DetailActivity on a tap, and
 * has an edit mode for marking history rows and deleting them. onResume reloads the rows. The top
 * button toggles the mode through delete, and its text is read by onItemClick to decide between
 * toDetail and changeItemState. The select-all controls call select. deleteList, kept in step with
 * each entity's del flag, decides which rows are removed from the table and from list.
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
import cneb.app.module.adapter.HistoryAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.HistoryEntity;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.index.DetailActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * the activity of browse history-news
 * 
 * 
 */
public class HistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listview;
	private HistoryAdapter adapter;
	private DbUtils dbUtils;

	/**
	 * Filled from the database on each resume and shared with the adapter, so edits to it show
	 * after notifyDataSetChanged.
	 */
	private List<HistoryEntity> list;
	private ImageView selectImg;
	private TextView selectTips;
	/* select to delete */
	private RelativeLayout deleteLayout;
	/**
	 * Its text is the mode flag: the edit string means browse mode, any other text means edit
	 * mode.
	 */
	private TextView deleteText;
	/* select the whole */
	private RelativeLayout selectLayout;
	private boolean isAllDel;// the flag of deleting the whole

	/**
	 * Marked entities; its size compared with the size of list chooses a per-id delete or a full
	 * table wipe. tempList collects the partial-delete victims so list is changed only after the
	 * loop.
	 */
	private List<HistoryEntity> deleteList = new ArrayList<HistoryEntity>();
	private List<HistoryEntity> tempList = new ArrayList<HistoryEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		showBack();
		setTopTitle(R.string.user_history_layout_text);
		dbUtils = DbUtils.create(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading on each resume shows history added elsewhere and resets every mark.
		initListData();
	}

	private void initListData() {
		deleteList.clear();
		selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_cur));
		try {
			list = dbUtils.findAll(HistoryEntity.class);
			// Unlike the download screen, an empty table is also treated as no history: the tip is
			// shown and no adapter is set.
			if (list == null || list.size() == 0) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.no_history);
			} else {
				adapter = new HistoryAdapter(this, list);
				listview.setAdapter(adapter);
			}
		} catch (DbException e) {
			// A read failure is only logged, with no toast, and list keeps whatever the call left
			// in it.
			e.printStackTrace();
		}

	}

	private void initViews() {
		listview = (ListView) findViewById(R.id.history_list);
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
		// The item listener is attached once here rather than after each reload.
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
	 * if first click : select the whole and click again cancel the whole select
	 */
	private void select() {
		// None marked selects every row, all marked clears every row, and a partial selection
		// marks the remaining rows.
		if (deleteList.size() == 0) {
			for (int i = 0; i < list.size(); i++) {
				HistoryEntity selEntity = list.get(i);
				selEntity.setDel(true);
				deleteList.add(selEntity);
				selectImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radiobt_bg));
			}
		} else if (deleteList.size() == list.size()) {
			for (int i = 0; i < list.size(); i++) {
				HistoryEntity delEntity = list.get(i);
				delEntity.setDel(false);
				deleteList.clear();
				selectImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radiobt_cur));
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				HistoryEntity selEntity = list.get(i);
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

	private void delete() {
		// The empty tip replaces any mode change when nothing is loaded.
		if (list != null && list.size() != 0) {
			String curText = deleteText.getText().toString(); // determine
																// current state
			if (getResources().getString(R.string.edit_tips).equals(curText)) {
				selectLayout.setVisibility(View.VISIBLE);
				deleteText.setText(R.string.delete_tips);
				isAllDel = true;
			} else {
				selectLayout.setVisibility(View.GONE);
				deleteText.setText(R.string.edit_tips);
				isAllDel = false;
			}
			// The deletion step runs after either mode toggle, and the rows are only redrawn when
			// something was marked.
			if (deleteList.size() > 0) {
				if (deleteList.size() != list.size()) {
					// Example: with 4 rows and 1 marked, that one is deleted by id and dropped
					// from list; with all 4 marked, deleteAll clears the table and list is
					// emptied.
					for (int i = 0; i < list.size(); i++) {
						HistoryEntity hisEntity = list.get(i);
						if (hisEntity.isDel()) {
							tempList.add(hisEntity);
							deleteList.remove(hisEntity);
							// Database failures are ignored silently, so a row can leave the
							// screen yet remain in the table.
							try {
								dbUtils.deleteById(HistoryEntity.class,
										hisEntity.getId());
							} catch (Exception e) {
							}
						}
					}
					list.removeAll(tempList);
				} else {
					deleteList.clear();
					list.clear();
					try {
						dbUtils.deleteAll(HistoryEntity.class);
					} catch (Exception e) {
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			ToastUtils.showToast(getApplicationContext(),
					R.string.history_null_tips);
		}

	}

	public boolean isAllDel() {
		return isAllDel;
	}

	public void setAllDel(boolean isAllDel) {
		this.isAllDel = isAllDel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String curText = deleteText.getText().toString();
		HistoryEntity entity = list.get(position);
		// The edit string on the button means browse mode, so the tap navigates; otherwise it
		// changes the row's mark.
		if (curText.equals(getResources().getString(R.string.edit_tips))) {
			toDetail(entity);
		} else {
			changeItemState(entity);
		}

	}

	/**
	 * to detail news
	 * 
	 * @param entity
	 */
	private void toDetail(HistoryEntity entity) {
		// History fields are copied into a DetailEntity, with no type set, and sent together with
		// the URL as extras.
		Intent intent = new Intent(this, DetailActivity.class);
		DetailEntity delEntity = new DetailEntity();
		delEntity.setBrief(entity.getBrief());
		delEntity.setId(entity.getId());
		delEntity.setImgUrl(entity.getImgurl());
		delEntity.setPublishdate(entity.getPublishdate());
		delEntity.setTitle(entity.getTitle());
		delEntity.setUrl(entity.getUrl());
		intent.putExtra("DETAIL_URL", entity.getUrl());
		intent.putExtra("DETAIL_ENTITY", delEntity);
		startActivity(intent);
	}

	/**
	 * when edit , change the select status
	 * 
	 * @param entity
	 */
	private void changeItemState(HistoryEntity entity) {
		// Unmarking removes the deleteList entry with the same id and resets the select-all icon;
		// marking the final unmarked row sets it to the selected image.
		if (entity.isDel()) {
			entity.setDel(false);
			if (deleteList.size() > 0) {
				for (int i = 0; i < deleteList.size(); i++) {
					if (deleteList.get(i).getId().equals(entity.getId())) {
						deleteList.remove(i);
						selectImg.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.radiobt_cur));
					}
				}
			}
		} else {
			entity.setDel(true);
			deleteList.add(entity);
			if (deleteList.size() == list.size()) {
				selectImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radiobt_bg));
			}
		}
		adapter.notifyDataSetChanged();
	}

}
