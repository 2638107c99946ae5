/*
 * Binds NewsEntity items to freshly inflated index_list_item rows, switching each row between a
 * small-image layout and a big-image layout by position. Every fourth row shows only the title
 * over a large image and is flagged on the entity with setBigImg(true). Other rows show a bold
 * title, an indented brief and a thumbnail. All rows get the publish date, the same fixed type
 * label on a blue drawable, and white and grey backgrounds.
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
import cneb.app.module.entity.NewsEntity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 资讯 adapter
 * 
 */
@SuppressLint("ViewHolder")
public class NewsAdapter extends BaseAdapter {

	private List<NewsEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public NewsAdapter(Context context, List<NewsEntity> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.index_list_item, null);

		RelativeLayout mainLayout = (RelativeLayout) v
				.findViewById(R.id.index_list_item_mainView);

		ImageView contentImg = (ImageView) v
				.findViewById(R.id.index_list_item_img);
		TextView infoTitle = (TextView) v
				.findViewById(R.id.index_list_item_infoTitle);
		TextView infoContent = (TextView) v
				.findViewById(R.id.index_list_item_infoContent);
		TextView infoType = (TextView) v
				.findViewById(R.id.index_list_item_type);
		TextView infoTime = (TextView) v
				.findViewById(R.id.index_list_item_infoTime);

		RelativeLayout bigImgLayout = (RelativeLayout) v
				.findViewById(R.id.index_list_item_bigimg);
		ImageView bigContentImg = (ImageView) v
				.findViewById(R.id.index_list_item_big_img);
		TextView bigInfoTitle = (TextView) v
				.findViewById(R.id.index_list_item_bigimgTitle);
		RelativeLayout layoutType = (RelativeLayout) v
				.findViewById(R.id.index_list_item_type_bgcolor);
		NewsEntity entity = getItem(position);
		String img = entity.getImgUrl();
		infoTime.setText(entity.getPublishdate());

		// Positions 3, 7, 11 and so on take the big layout; for position 7, 7 % 4 is 3. The flag
		// is written into the list's own entity, so it stays set on that object after the row is
		// gone.
		if (position % 4 == 3) {
			entity.setBigImg(true);
			mainLayout.setVisibility(View.GONE);
			bigImgLayout.setVisibility(View.VISIBLE);

			bigInfoTitle.setText(entity.getTitle());
			if (!TextUtils.isEmpty(img)) {
				// A new BitmapUtils is created for each row that has an image URL. With no URL the
				// image view is hidden, and because the row is freshly inflated it starts from the
				// layout's default each time.
				BitmapUtils utils = new BitmapUtils(context);
				utils.display(bigContentImg, img);
			} else {
				bigContentImg.setVisibility(View.GONE);
			}
		} else {
			TextPaint tp = infoTitle.getPaint();
			tp.setFakeBoldText(true);
			infoTitle.setText(entity.getTitle());
			// Two ideographic spaces indent the first line of the brief.
			infoContent.setText("\u3000\u3000" + entity.getBrief());

			if (!TextUtils.isEmpty(img)) {
				BitmapUtils bitmaps = new BitmapUtils(context);
				bitmaps.display(contentImg, img);
			} else {
				contentImg.setVisibility(View.GONE);
			}
		}

		infoType.setBackgroundResource(R.drawable.news_type_blue);
		infoType.setText("突发");
		infoType.setTextColor(getColor(R.color.white));

		v.setBackgroundColor(context.getResources().getColor(R.color.white));
		layoutType.setBackgroundColor(context.getResources().getColor(
				R.color.gray_bg));

		return v;
	}

	private int getColor(int id) {
		return context.getResources().getColor(id);
	}

}
