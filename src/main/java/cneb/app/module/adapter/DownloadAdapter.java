/*
 * Binds DownloadEntity records to the shared list-item layout, using the large-image card or the
 * compact title, brief and thumbnail row according to each record's isBigImg flag. Delete markers
 * appear only while the hosting DownloadActivity reports isAllDel, and each record's isDel flag
 * decides which marker image shows. The publish date is written last, after either branch.
 */
package cneb.app.module.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.DownloadEntity;
import cneb.app.view.user.DownloadActivity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<DownloadEntity> list;

	public DownloadAdapter(Context context, List<DownloadEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the typed record, so callers need no cast.
	 */
	@Override
	public DownloadEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so views and image
		// loaders are created again whenever a row appears.
		convertView = inflater.inflate(R.layout.index_list_item, null);
		TextView title = (TextView) convertView
				.findViewById(R.id.index_list_item_infoTitle);// 标题
		TextView brief = (TextView) convertView
				.findViewById(R.id.index_list_item_infoContent);// 简介
		TextView infoDate = (TextView) convertView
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
		ImageView bigCboxImg = (ImageView) convertView
				.findViewById(R.id.index_list_item_big_delete);// 大图选择删除图片

		DownloadEntity entity = list.get(position);
		String bigTitleStr = entity.getTitle();
		// Used only by the big-image branch; the compact branch calls getImgUrl again.
		String bigImgUrl = entity.getImgUrl();

		if (entity.isBigImg()) {
			viewMain.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
			bigTitle.setText(bigTitleStr);
			// A null or empty URL hides the big image; otherwise a new BitmapUtils loads the
			// picture into it.
			if (!TextUtils.isEmpty(bigImgUrl)) {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(bigImg, bigImgUrl);
			} else {
				bigImg.setVisibility(View.GONE);
			}
			// The context must be the DownloadActivity. Building this adapter with any other
			// context makes this cast throw ClassCastException.
			if (((DownloadActivity) context).isAllDel()) {
				bigCboxImg.setVisibility(View.VISIBLE);
			} else {
				bigCboxImg.setVisibility(View.GONE);
			}
			// The marker image is chosen even while the marker is hidden, so rows are already
			// correct when delete mode turns on and the list refreshes.
			if (entity.isDel()) {
				bigCboxImg.setImageResource(R.drawable.delete_bg);
			} else {
				bigCboxImg.setImageResource(R.drawable.delete_cur);
			}
		} else {
			// Fake bold thickens the title glyphs through the paint instead of switching to a bold
			// typeface.
			TextPaint tp = title.getPaint();
			tp.setFakeBoldText(true);
			title.setText(bigTitleStr);
			// The leading pair of full-width spaces indents the brief as a paragraph.
			brief.setText("　　" + entity.getBrief());
			if (!TextUtils.isEmpty(entity.getImgUrl())) {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(infoImg, entity.getImgUrl());
			} else {
				infoImg.setVisibility(View.GONE);
			}
			if (((DownloadActivity) context).isAllDel()) {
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
		infoDate.setText(entity.getPublishdate());
		return convertView;
	}

}
