/*
 * Shows favourites stored locally through xUtils DbUtils and lets the user delete them. onResume
 * reloads the whole list from the database each time and resets the selection. The top button
 * toggles between browse mode and edit mode by comparing its label with edit_tips. In edit mode,
 * item taps and the select-all control mark entities with setDel and track them in deleteList.
 * Pressing the button again deletes the marked rows from both the database and the list.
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
import cneb.app.module.adapter.CollectAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.index.DetailActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示收藏列表页面
 * 
 *
 */
public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private CollectAdapter adapter;
	private DbUtils dbUtils;
	/**
	 * Backs the adapter; its entities are the same objects held in deleteList, so setDel changes
	 * show in both.
	 */
	private List<DetailEntity> list;
	private RelativeLayout deleteLayout,selectLayout;
	private TextView deleteText;
	private ImageView selectImg;
	private TextView selectTips;
	
	private boolean isAllDel;
	/**
	 * Marked entities; its size compared with list's size decides the select-all and delete-all
	 * behaviour.
	 */
	private List<DetailEntity> deleteList = new ArrayList<DetailEntity>();
	private List<DetailEntity> tempList = new ArrayList<DetailEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_collect);
		showBack();
		setTopTitle(R.string.collect_text_title);
		dbUtils = DbUtils.create(this);
		
		initViews();
		
	}
	
	private void initViews(){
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
		selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_cur));
		
		selectImg.setOnClickListener(this);
		selectTips.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initListData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initListData(){
		// Reloading yields fresh entity objects from the database, so old marks are dropped
		// together with deleteList.
		deleteList.clear();
		selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_cur));
		try {
			list = dbUtils.findAll(DetailEntity.class);	
			
			// A null result shows the empty tip and leaves the previous adapter in place.
			if(list == null){
				ToastUtils.showToast(getApplicationContext(), R.string.collect_null_tips);
			}else{
				adapter = new CollectAdapter(this,list);
				listview.setAdapter(adapter);	
			}
		} catch (DbException e) {
			ToastUtils.showToast(getApplicationContext(), R.string.collect_fail);
			e.printStackTrace();
		} 
		
		listview.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.base_top_delete_layout:
			delete();
			break;
		case R.id.collect_select_img:
		case R.id.collect_select_tips:
			select();
			break;
		}
	}
	
	/**
	 * 点击删除，切换位置，变换文字
	 */
	private void delete(){
		if(list == null || list.size()==0){
			ToastUtils.showToast(getApplicationContext(), R.string.collect_null_tips);
			return;
		}
		
		String edit = deleteText.getText().toString();
		
		// The mode lives only in the label text: edit_tips means browsing, so this press enters
		// edit mode and shows the select bar.
		if(getResources().getString(R.string.edit_tips).equals(edit)){
			selectLayout.setVisibility(View.VISIBLE);
			deleteText.setText(getResources().getString(R.string.delete_tips));
			isAllDel = true;
		}else{
			selectLayout.setVisibility(View.GONE);
			deleteText.setText(getResources().getString(R.string.edit_tips));
			isAllDel = false;
			
			// With nothing marked, leaving edit mode deletes nothing. When every item is marked,
			// the table is cleared in one call; otherwise each marked row is deleted by id. For
			// example, with 5 items and 2 marked, two deleteById calls run and list keeps 3.
			if(deleteList.size()>0){
				if(deleteList.size() != list.size()){
					for(int i = 0; i < list.size();i++){
						DetailEntity delEntity = list.get(i);
						if(delEntity.isDel()){
							tempList.add(delEntity);
							deleteList.remove(delEntity);
		
							try {
								dbUtils.deleteById(DetailEntity.class, delEntity.getId());
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					list.removeAll(tempList);
					
				}else{
					deleteList.clear();
					list.clear();
					
					try {
						dbUtils.deleteAll(DetailEntity.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}	
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 点击选择按钮
	 */
	private void select(){
		// Three cases: none marked selects all, all marked clears every mark, and a partial
		// selection marks the rest, so 2 of 5 marked becomes 5 of 5.
		if(deleteList.size() == 0){
			
			for(int i =0; i< list.size(); i++){
				DetailEntity selEntity = list.get(i);
				selEntity.setDel(true);
				deleteList.add(selEntity);
				selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_bg));
			}
			
		}else if(deleteList.size() == list.size()){
			for(int i = 0; i < list.size(); i++){
				DetailEntity selEntity = list.get(i);
				selEntity.setDel(false);
				deleteList.clear();
				selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_cur));
			}
		}else{
			for(int i = 0; i < list.size(); i++){
				DetailEntity selEntity = list.get(i);
				if(!selEntity.isDel()){
					selEntity.setDel(true);
					deleteList.add(selEntity);
					selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_bg));
				}
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String edit = deleteText.getText().toString();
		DetailEntity entity = list.get(position);
		
		// Browsing opens the detail page with the entity's URL and the entity itself; in edit mode
		// the tap toggles that entity's mark instead.
		if(edit.equals(getResources().getString(R.string.edit_tips))){
			Intent intent = new Intent(CollectActivity.this,DetailActivity.class);
			intent.putExtra("DETAIL_URL", entity.getUrl());
			intent.putExtra("DETAIL_ENTITY", entity);
			startActivity(intent);
		}else{
			if(entity.isDel()){
				entity.setDel(false);
				if(deleteList.size()>0){
					for(int i =0; i<deleteList.size(); i++){
						DetailEntity itemEntity = deleteList.get(i);
						// Matches by id rather than by object identity, then resets the select-all
						// icon because the selection is no longer complete.
						if(itemEntity.getId().equals(entity.getId())){
							deleteList.remove(i);
							selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_cur));
						}
					}
				}
			}else{
				entity.setDel(true);
				deleteList.add(entity);
				// Marking the last unmarked item switches the icon to the all-selected state.
				if(deleteList.size()==list.size()){
					selectImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobt_bg));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		deleteLayout.setVisibility(View.GONE);
	}

	/**
	 * isAllDel is set true on entering edit mode and false on leaving it; within this class only
	 * this getter reads it.
	 */
	public boolean isAllDel() {
		return isAllDel;
	}

	public void setAllDel(boolean isAllDel) {
		this.isAllDel = isAllDel;
	}
}
