/*
 * Binds MessageEntity items to recycled rows of the index_list_item layout, caching each row's
 * views in a ViewHolder stored as the row's tag. Every row shows the same SOS icon, the entity's
 * time, its city in bold in the title slot and its content. The type label and grey divider are
 * hidden and the top spacer is shown.
 */
package cneb.app.module.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.MessageEntity;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<MessageEntity> list;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<MessageEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused, so every visibility and text below is set on each call; leaving one
		// out would let a recycled row keep the previous item's state.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.index_list_item, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.index_list_item_img);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.index_list_item_infoContent);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.index_list_item_infoTime);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.index_list_item_infoTitle2);
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.index_list_item_type);
			viewHolder.darker = convertView.findViewById(R.id.darker_gray_view);
			viewHolder.topHeight = convertView
					.findViewById(R.id.item_view_top_height);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MessageEntity entity = list.get(position);
		viewHolder.img.setImageResource(R.drawable.tool_sos);
		viewHolder.time.setText(entity.getTime());
		viewHolder.title.setText(entity.getTitle());

		viewHolder.type.setVisibility(View.GONE);
		viewHolder.darker.setVisibility(View.GONE);
		viewHolder.topHeight.setVisibility(View.VISIBLE);

		TextPaint tp = viewHolder.title.getPaint();
		tp.setFakeBoldText(true);
		// This replaces the title text set above, so the bold title view ends up showing the city.
		viewHolder.title.setText(entity.getCity());
		viewHolder.content.setText(entity.getContent());

		return convertView;
	}

	/**
	 * Holds the looked-up child views so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView content;
		private TextView title;
		private TextView time;
		private TextView type;
		private View darker;
		private View topHeight;
	}

}
