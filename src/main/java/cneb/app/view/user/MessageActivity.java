/*
 * Shows two lists for the logged-in user behind two tab buttons. The left tab loads entries from
 * getPublishByUserid into a MessageAdapter, and the right tab loads entries from getWordsByNew
 * into an IndexAdapter. isLeft records the active tab. Each request's success callback checks
 * isLeft and drops the reply if the user has switched tabs since, so a late reply never fills the
 * wrong list. Only rows on the right tab open DetailActivity. The user id is read once in
 * onCreate, and every request sends it as the user_id query value.
 */
package cneb.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.adapter.IndexAdapter;
import cneb.app.module.adapter.MessageAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.IndexEntity;
import cneb.app.module.entity.MessageEntity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.view.base.BaseActivity;
import cneb.app.view.index.DetailActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private Button left,right;
	private ListView listview;
	private LinearLayout tagView;
	private TextView deleteText;
	private IndexAdapter pinglunAdapter;  //评论adapter
	private MessageAdapter msgAdapter; //留言板adapter
	private IndexEntity rightEntity;
	private MessageEntity leftEntity;
	/**
	 * Both lists are replaced by each parse result and emptied with clear() when the other tab is
	 * chosen, so each one always holds exactly what its adapter was last given.
	 */
	private List<MessageEntity> leftList = new ArrayList<MessageEntity>();
	private List<IndexEntity> rightList = new ArrayList<IndexEntity>();
	private SharePersistent persistent = SharePersistent.getInstance();
	private String loginId;
	/**
	 * Starts true because onCreate loads the left tab first.
	 */
	private boolean isLeft = true;
	private HttpUtils utils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		showBack();
		setTopTitle(R.string.message_text_title);
		// With no stored login the default is an empty string, and requests are still sent with an
		// empty user_id.
		loginId=persistent.getString(this, "LOGIN_USER_ID", ""); 
		utils = new HttpUtils();
		// Views must exist before the first request, because its callback calls setAdapter on
		// listview.
		initViews();
		initLeftData();
	}

	private void initViews() {
		tagView = (LinearLayout)findViewById(R.id.message_tag_layout);
		left = (Button)findViewById(R.id.message_left_tag);
		right = (Button)findViewById(R.id.message_right_tag);
		listview = (ListView)findViewById(R.id.message_listview);
		deleteText = (TextView)findViewById(R.id.base_top_delete);
		deleteText.setText(R.string.edit_tips);
		deleteText = (TextView)findViewById(R.id.base_top_delete);
		
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	private void initRightData() {
		// Empties the left tab's list, which is the same object msgAdapter was built with, and
		// refreshes it. The left rows therefore vanish while the right request is in flight. For
		// example, three visible rows become zero until the reply arrives.
		leftList.clear();
		if(msgAdapter != null){
			msgAdapter.notifyDataSetChanged();
		}
		utils.send(HttpRequest.HttpMethod.GET, "http://api.newsapp.example:8080/getWordsByNew?user_id="+loginId, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				// The user went back to the left tab before this reply came, so it is discarded.
				if(isLeft){
					return;
				}
				rightList = JsonAPI.getIndexData(rs.result);
				// A failed parse or an empty result only shows a toast, so the list stays empty
				// after the earlier clear.
				if(rightList == null || rightList.size() == 0){
					ToastUtils.showToast(getApplicationContext(), R.string.no_data);
				}else{
					pinglunAdapter = new IndexAdapter(MessageActivity.this,rightList);
					pinglunAdapter.setTypeShow(false);
					listview.setAdapter(pinglunAdapter);
				}
			}
		});
	}

	private void initLeftData() {
		// Mirrors initRightData: clears the right tab's list and refreshes pinglunAdapter before
		// the left request goes out.
		rightList.clear();
		if(pinglunAdapter != null){
			pinglunAdapter.notifyDataSetChanged();
		}
		utils.send(HttpRequest.HttpMethod.GET, "http://api.newsapp.example:8080/getPublishByUserid?user_id="+loginId, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				// Stale-reply guard for the left tab, the reverse of the check in initRightData.
				if(!isLeft){
					return;
				}
				leftList = JsonAPI.getHelpData(rs.result);
				if(leftList == null || leftList.size() == 0){
					ToastUtils.showToast(getApplicationContext(), R.string.no_data);
				}else{
					msgAdapter = new MessageAdapter(MessageActivity.this, leftList);
					listview.setAdapter(msgAdapter);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Lets the base activity handle its own clicks before the tab buttons are checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_left_tag:
			// Tapping the tab that is already active does nothing, so it never reloads.
			if(!isLeft){
				isLeft = true;
				initLeftData();
				// White marks the active tab and gray marks the inactive one.
				left.setBackgroundColor(getResources().getColor(R.color.white));
				right.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			}
			break;

		case R.id.message_right_tag:
			if(isLeft){
				isLeft = false;
				initRightData();
				left.setBackgroundColor(getResources().getColor(R.color.gray_bg));
				right.setBackgroundColor(getResources().getColor(R.color.white));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		// Left-tab rows are ignored. On the right tab, arg2 is the row position, which indexes
		// rightList because that same list backs pinglunAdapter.
		if(!isLeft){
			rightEntity = rightList.get(arg2);
			intent.setClass(this, DetailActivity.class);
			// Copies the list entity field by field into the type DetailActivity reads. The URL is
			// also passed on its own under DETAIL_URL.
			DetailEntity detail = new DetailEntity();
			detail.setBrief(rightEntity.getBrief());
			detail.setId(rightEntity.getId());
			detail.setImgUrl(rightEntity.getImgUrl());
			detail.setPublishdate(rightEntity.getPublishdate());
			detail.setTitle(rightEntity.getTitle());
			detail.setUrl(rightEntity.getUrl());
			detail.setType(rightEntity.getType());
			intent.putExtra("DETAIL_ENTITY", detail);
			intent.putExtra("DETAIL_URL", rightEntity.getUrl());
			startActivity(intent);
		}
	}
	
}
