/*
 * Binds YujingEntity warnings to freshly inflated index_list_item rows with a bold title, an
 * indented brief, the publish date, and a type label whose background colour is chosen from words
 * in the title. The image view is always hidden, and the label text and white text colour are the
 * same for every row.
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
import cneb.app.module.entity.YujingEntity;

import java.util.List;

@SuppressLint("ViewHolder")
public class YujingAdapter extends BaseAdapter {
	private List<YujingEntity> list;
	private Context context;
	private LayoutInflater inflater;

	public YujingAdapter(Context context, List<YujingEntity> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public YujingEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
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
		contentImg.setVisibility(View.GONE);
		TextPaint tp = infoTitle.getPaint();
		tp.setFakeBoldText(true);
		YujingEntity entity = list.get(position);
		String title = entity.getTitle();
		infoTitle.setText(title);
		// Two ideographic spaces indent the brief.
		infoContent.setText("\u3000\u3000" + entity.getBrief());
		infoTime.setText(entity.getPublishdate());
		// Checks the title for four colour words in a fixed order, mapped to the red, orange,
		// yellow and blue drawables, and the first match wins, so a title naming both red and blue
		// gets red. With no match or an empty title, the label keeps the layout's default
		// background.
		if (!TextUtils.isEmpty(title)) {
			if (title.indexOf("红色") > -1) {
				infoType.setBackgroundResource(R.drawable.news_type_red);
			} else if (title.indexOf("橙色") > -1) {
				infoType.setBackgroundResource(R.drawable.news_type_orange);
			} else if (title.indexOf("黄色") > -1) {
				infoType.setBackgroundResource(R.drawable.news_type_yellow);
			} else if (title.indexOf("蓝色") > -1) {
				infoType.setBackgroundResource(R.drawable.news_type_blue);
			}
		}
		infoType.setTextColor(getColor(R.color.white));
		infoType.setText(R.string.index_yujing);
		return v;
	}

	private int getColor(int id) {
		return context.getResources().getColor(id);
	}
}
