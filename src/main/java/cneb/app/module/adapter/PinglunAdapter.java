/*
 * Binds PinglunEntity comments to freshly inflated detail_pinglun_list_item rows. Each row shows
 * the creator, the creation time and the content, and loads the commenter's photo into a circular
 * image view when a photo URL is given.
 */
package cneb.app.module.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.PinglunEntity;
import cneb.app.module.widget.CircleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PinglunAdapter extends BaseAdapter {

	private List<PinglunEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public PinglunAdapter(Context context, List<PinglunEntity> list) {
		this.context = context;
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

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.detail_pinglun_list_item, null);
		TextView name = (TextView) v.findViewById(R.id.pinglun_name);
		TextView content = (TextView) v.findViewById(R.id.pinglun_content);
		TextView time = (TextView) v.findViewById(R.id.pinglun_time);
		CircleImageView img = (CircleImageView) v.findViewById(R.id.pinglun_img);

		PinglunEntity entity = list.get(position);

		name.setText(entity.getCreator());
		time.setText(entity.getCreatime());
		content.setText(entity.getContent());
		// Only a non-null, non-empty photo URL triggers a load. Otherwise the circular view keeps
		// whatever the new layout sets, and because rows are never reused, no earlier photo can
		// show through. A new BitmapUtils is made for each loaded photo.
		if (entity.getPhoto() != null && !"".equals(entity.getPhoto())) {
			BitmapUtils utils = new BitmapUtils(context);
			// 加载网络图片
			utils.display(img, entity.getPhoto());
		}
		return v;
	}

}
