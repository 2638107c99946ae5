/*
 * Binds YuyinEntity entries to freshly inflated yuyin_list_item rows with alternating backgrounds,
 * a numbered text-or-voice label, the entry title, a selection dot and a delete control. Deleting
 * is handed to the hosting YuyinHelpActivity, so this adapter must be built with that activity as
 * its context.
 */
package cneb.app.module.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.YuyinEntity;
import cneb.app.utils.ToastUtils;
import cneb.app.view.selfhelp.YuyinHelpActivity;

import java.util.List;

public class YuyinMenuAdapter extends BaseAdapter {
	private Context context;
	private List<YuyinEntity> list;
	private LayoutInflater inflater;

	public YuyinMenuAdapter(Context context, List<YuyinEntity> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public YuyinEntity getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.yuyin_list_item, null);

		if (position % 2 == 0) {
			v.setBackgroundColor(context.getResources().getColor(
					R.color.gray_bg4));
		} else {
			v.setBackgroundColor(context.getResources()
					.getColor(R.color.black_bg));
		}

		YuyinEntity entity = list.get(position);
		TextView title = (TextView) v.findViewById(R.id.yuyin_list_title);
		TextView type = (TextView) v.findViewById(R.id.yuyin_list_type);
		ImageView point = (ImageView) v.findViewById(R.id.yuyin_list_point);
		TextView delete = (TextView) v.findViewById(R.id.yuyin_list_delete);

		if (entity.isText()) {
			// The label is the type string, then the 1-based position, then a full-width colon;
			// position 0 gives the type string followed by 1 and the colon.
			type.setText(context.getString(R.string.yuyin_menu_type_text)
					+ (position + 1) + "：");
		} else {
			type.setText(context.getString(R.string.yuyin_menu_type_voice)
					+ (position + 1) + "：");
		}
		title.setText(entity.getTitle());

		if (entity.isSelect()) {
			point.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.point_bg));
		} else {
			point.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.point_cur));
		}

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first two rows, positions 0 and 1, are protected and only show a toast. Any
				// later position is passed to the activity, which does the removal. The position
				// used is the one captured when this row was bound.
				if (position < 2) {
					ToastUtils.showToast(context, "默认条目不可删除");
				} else {
					((YuyinHelpActivity) context).deleteItem(position);
				}
			}
		});
		return v;
	}

}
