/*
 * Binds a list of KePuEntity items to rows of the shared index_list_item layout, inflating a new
 * row on every getView call rather than reusing convertView. Each row shows the entity's bold
 * title, indented brief, publish date and type label, with the type drawn in a fixed background
 * and text colour. A single BitmapUtils created in the constructor loads row images by URL, and
 * rows without an image URL hide the image view.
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
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.KePuEntity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

@SuppressLint("ViewHolder")
public class KepuAdapter extends BaseAdapter {

	private List<KePuEntity> list;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public KepuAdapter(Context context, List<KePuEntity> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KePuEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh inflate on each call means no visibility state carries over between rows, so the
		// GONE and VISIBLE calls below only need to cover this entity.
		View v = inflater.inflate(R.layout.index_list_item, null);

		TextView infoTitle = (TextView) v
				.findViewById(R.id.index_list_item_infoTitle);
		TextView infoContent = (TextView) v
				.findViewById(R.id.index_list_item_infoContent);
		TextView infoTime = (TextView) v
				.findViewById(R.id.index_list_item_infoTime);
		TextView infoType = (TextView) v
				.findViewById(R.id.index_list_item_type);

		ImageView contentImg = (ImageView) v
				.findViewById(R.id.index_list_item_img);

		View darkerGrayView = v.findViewById(R.id.darker_gray_view);
		darkerGrayView.setVisibility(View.GONE);

		KePuEntity entity = list.get(position);
		TextPaint tp = infoTitle.getPaint();
		tp.setFakeBoldText(true);
		infoTitle.setText(entity.getTitle());
		// Two ideographic spaces (U+3000) prefix the brief as a first-line indent.
		infoContent.setText("\u3000\u3000" + entity.getBrief());
		infoTime.setText(entity.getPublishdate());
		String imgUrl = entity.getImgUrl();
		if (!TextUtils.isEmpty(imgUrl)) {
			contentImg.setVisibility(View.VISIBLE);
			bitmapUtils.display(contentImg, imgUrl);
		} else {
			contentImg.setVisibility(View.GONE);
		}
		String type = entity.getType();
		infoType.setText(type);
		infoType.setBackgroundResource(R.drawable.news_type_kepu);
		infoType.setTextColor(context.getResources().getColor(
				R.color.news_type_kepue));

		return v;
	}

}
