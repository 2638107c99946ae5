/*
 * Shows HistoryEntity items in the shared list-item layout. Each entry's isBigImg flag picks
 * either the large-image card or the compact row with bold title, indented brief and thumbnail.
 * Delete markers follow the hosting HistoryActivity's isAllDel state, and the entry's isDel flag
 * picks the marker image. The date is set before the branch and the image URL is read once for
 * both branches.
 */
package cneb.app.module.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.HistoryEntity;
import cneb.app.view.user.HistoryActivity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private Context context;
	private List<HistoryEntity> list;
	private LayoutInflater inflater;

	public HistoryAdapter(Context context, List<HistoryEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HistoryEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row without using convertView, so no views are recycled between
		// positions.
		convertView = inflater.inflate(R.layout.index_list_item, null);
		TextView infoTitle = (TextView) convertView
				.findViewById(R.id.index_list_item_infoTitle);// 标题
		TextView brief = (TextView) convertView
				.findViewById(R.id.index_list_item_infoContent);// 简介
		TextView date = (TextView) convertView
				.findViewById(R.id.index_list_item_infoTime);// 时间
		ImageView infoImg = (ImageView) convertView
				.findViewById(R.id.index_list_item_img);// 图片
		ImageView delete = (ImageView) convertView
				.findViewById(R.id.index_list_item_delete);// 选择删除
		RelativeLayout mainView = (RelativeLayout) convertView
				.findViewById(R.id.index_list_item_bigimg);// 大图页面
		ImageView bigImg = (ImageView) convertView
				.findViewById(R.id.index_list_item_big_img);// 大图
		TextView bigTitle = (TextView) convertView
				.findViewById(R.id.index_list_item_bigimgTitle);// 大图标题
		RelativeLayout viewMain = (RelativeLayout) convertView
				.findViewById(R.id.index_list_item_mainView);// 普通view
		ImageView bigBoxImg = (ImageView) convertView
				.findViewById(R.id.index_list_item_big_delete);// 大图选择删除图片

		HistoryEntity entity = list.get(position);
		date.setText(entity.getPublishdate());
		// Read through getImgurl and used by both branches below.
		String imgUrl = entity.getImgurl();

		// Big-image entries hide the normal block and show the card with its own title view.
		if (entity.isBigImg()) {
			viewMain.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
			bigTitle.setText(entity.getTitle());
			// A null or empty URL hides the image; otherwise a new BitmapUtils loads it into the
			// card.
			if (!TextUtils.isEmpty(imgUrl)) {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(bigImg, imgUrl);
			} else {
				bigImg.setVisibility(View.GONE);
			}
			// The cast requires the context passed to the constructor to be a HistoryActivity, or
			// it throws ClassCastException.
			if (((HistoryActivity) context).isAllDel()) {
				bigBoxImg.setVisibility(View.VISIBLE);
			} else {
				bigBoxImg.setVisibility(View.GONE);
			}
			// The marker image is set even while hidden, so it is correct as soon as delete mode
			// shows it.
			if (entity.isDel()) {
				bigBoxImg.setImageResource(R.drawable.delete_bg);
			} else {
				bigBoxImg.setImageResource(R.drawable.delete_cur);
			}

		} else {
			// The compact title is made bold through its paint.
			infoTitle.getPaint().setFakeBoldText(true);
			infoTitle.setText(entity.getTitle());
			// Two full-width spaces indent the brief like a paragraph.
			brief.setText("　　" + entity.getBrief());
			if (!TextUtils.isEmpty(imgUrl)) {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(infoImg, imgUrl);
			} else {
				infoImg.setVisibility(View.GONE);
			}

			if (((HistoryActivity) context).isAllDel()) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
			if (entity.isDel()) {
				delete.setImageResource(R.drawable.delete_bg);
			} else {
				delete.setImageResource(R.drawable.delete_cur);
			}
		}
		return convertView;
	}

}
