/*
 * Renders IndexEntity items. Every fourth row becomes a large-image card and the rest are compact
 * rows with title, brief and thumbnail. While typeShow is on, each row carries a coloured tag
 * taken from the item's type code, and setTypeShow can switch this off. Unlike the other adapters,
 * it has no delete mode and needs no particular activity as its context.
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
import cneb.app.module.entity.IndexEntity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class IndexAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<IndexEntity> list;
	/**
	 * Defaults to true, so type tags show unless setTypeShow(false) is called before rows are
	 * bound.
	 */
	private boolean typeShow = true;

	public IndexAdapter(Context context, List<IndexEntity> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IndexEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.index_list_item, null);
		RelativeLayout viewMain = (RelativeLayout) convertView
				.findViewById(R.id.index_list_item_mainView);// 普通view
		ImageView infoImg = (ImageView) convertView
				.findViewById(R.id.index_list_item_img);// 图片
		TextView infoTitle = (TextView) convertView
				.findViewById(R.id.index_list_item_infoTitle);// 标题
		TextView brief = (TextView) convertView
				.findViewById(R.id.index_list_item_infoContent);// 简介
		TextView type = (TextView) convertView
				.findViewById(R.id.index_list_item_type);// 类型标签
		TextView infoDate = (TextView) convertView
				.findViewById(R.id.index_list_item_infoTime);// 时间
		RelativeLayout mainView = (RelativeLayout) convertView
				.findViewById(R.id.index_list_item_bigimg);// 大图页面
		ImageView bigImg = (ImageView) convertView
				.findViewById(R.id.index_list_item_big_img);// 大图
		TextView bigTitle = (TextView) convertView
				.findViewById(R.id.index_list_item_bigimgTitle);// 大图标题

		IndexEntity entity = list.get(position);
		String imgUrl = entity.getImgUrl();
		infoDate.setText(entity.getPublishdate());
		// Positions 3, 7, 11 and so on get the big card: for example, 7 % 4 = 3 gives the card,
		// while 8 % 4 = 0 gives a compact row.
		if (position % 4 == 3) {// 每四条中第四条显示大图
			// Writes the flag back into the entity, so the item stays marked as big-image after
			// this row is drawn.
			entity.setBigImg(true);
			viewMain.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
			bigTitle.setText(entity.getTitle());
			if (!TextUtils.isEmpty(imgUrl)) {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(bigImg, imgUrl);
			} else {
				bigImg.setVisibility(View.GONE);
			}
		} else {
			TextPaint tp = infoTitle.getPaint();
			tp.setFakeBoldText(true);
			infoTitle.setText(entity.getTitle());
			brief.setText("　　" + entity.getBrief());
			if (!TextUtils.isEmpty(imgUrl)) {
				BitmapUtils bitmaps = new BitmapUtils(context);
				bitmaps.display(infoImg, imgUrl);
			} else {
				infoImg.setVisibility(View.GONE);
			}
		}
		if (isTypeShow()) {
			String infoType = entity.getType();
			// Codes "1", "2" and "3" pick the yellow, blue and green tags. Any other code sets no
			// text or background here, yet the tag stays visible.
			if ("1".equals(infoType)) {
				type.setBackgroundResource(R.drawable.news_type_yellow);
				type.setText(R.string.index_yujing);
			} else if ("2".equals(infoType)) {
				type.setBackgroundResource(R.drawable.news_type_blue);
				type.setText("突发");
			} else if ("3".equals(infoType)) {
				type.setBackgroundResource(R.drawable.news_type_green);
				type.setText("科普");
			}
			// White text is applied to every shown tag whatever its code.
			type.setTextColor(getColor(R.color.white));
		}else {
			type.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Resolves a colour resource through the context's Resources.
	 */
	private int getColor(int icolor) {
		return context.getResources().getColor(icolor);
	}

	public boolean isTypeShow() {
		return typeShow;
	}

	/**
	 * Affects only rows bound afterwards; rows already drawn change only when the list binds them
	 * again.
	 */
	public void setTypeShow(boolean typeShow) {
		this.typeShow = typeShow;
	}

}
