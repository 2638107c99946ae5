/*
 * Shows category rows from a JSONArray, each with a checkbox marking whether its URL-encoded name
 * is among the saved selections for the current type. The constructor loads one comma-separated
 * selection list per fixed top-level category from SharePersistent into mapChecked. setType
 * chooses the list that getView and getKeyWordsList use. Callers edit that live list, then call
 * saveCheckedKeywords to write all four lists back.
 */
package cneb.app.module.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.SharePersistent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KepuClassifyAdapter extends BaseAdapter {

	private Context context;
	private SharePersistent persistent = SharePersistent.getInstance();

	private JSONArray list;
	/**
	 * Keys are the four category names and values are the checkedList fields below, so an edit
	 * through either reference is the same edit.
	 */
	private Map<String, List<String>> mapChecked = new HashMap<String, List<String>>();
	private List<String> checkedList1 = new ArrayList<String>();
	private List<String> checkedList2 = new ArrayList<String>();
	private List<String> checkedList3 = new ArrayList<String>();
	private List<String> checkedList4 = new ArrayList<String>();

	/**
	 * Starts empty, which matches no key in mapChecked, so setType must be given one of the four
	 * category names before getView runs, or getKeyWordsList yields null.
	 */
	private String type = "";

	private class ViewHolder {
		TextView classify;
		CheckBox checkbox;
	}

	public KepuClassifyAdapter(Context context, JSONArray list) {
		this.context = context;
		this.list = list;

		initClassData();
	}

	/**
	 * 获取选中的科普分类
	 */
	private void initClassData() {

		checkedList1.clear();
		checkedList2.clear();
		checkedList3.clear();
		checkedList4.clear();

		String an = "自然灾害";
		String sg = "事故灾害";
		String gg = "公共卫生";
		String sh = "社会安全";

		// The default "," splits to an empty array, so a category with nothing saved gets an empty
		// list.
		String str1 = persistent.getString(context, "KP_FIRST_CLASS" + an, ",");
		String str2 = persistent.getString(context, "KP_FIRST_CLASS" + sg, ",");
		String str3 = persistent.getString(context, "KP_FIRST_CLASS" + gg, ",");
		String str4 = persistent.getString(context, "KP_FIRST_CLASS" + sh, ",");

		String[] aStr1 = str1.split(",");
		String[] aStr2 = str2.split(",");
		String[] aStr3 = str3.split(",");
		String[] aStr4 = str4.split(",");

		for (int i = 0; i < aStr1.length; i++) {
			checkedList1.add(aStr1[i]);
		}
		for (int i = 0; i < aStr2.length; i++) {
			checkedList2.add(aStr2[i]);
		}
		for (int i = 0; i < aStr3.length; i++) {
			checkedList3.add(aStr3[i]);
		}
		for (int i = 0; i < aStr4.length; i++) {
			checkedList4.add(aStr4[i]);
		}

		mapChecked.put(an, checkedList1);
		mapChecked.put(sg, checkedList2);
		mapChecked.put(gg, checkedList3);
		mapChecked.put(sh, checkedList4);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return this.list.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kepu_adapter_item, null);

			viewHolder.classify = (TextView) convertView
					.findViewById(R.id.kepu_item_text);
			viewHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject data = this.getItem(position);
		int itemType = data.getIntValue("type");
		String classify = data.getString("classify");
		String perentNameString = data.getString("parentClassify");

		String parentClassName = "";

		viewHolder.classify.setText(classify);

		if (!TextUtils.isEmpty(perentNameString)) {
			// 存在父级目录
			parentClassName = this.encode(perentNameString);
		} else {
			parentClassName = this.encode(classify);
		}

		// A child row is checked when its parent's encoded name is saved, so every child under a
		// selected parent shows as checked; rows without a parent test their own name. An empty
		// encoding, which encode returns if the charset is unsupported, always leaves the box
		// unchecked.
		if (TextUtils.isEmpty(parentClassName)
				|| !getKeyWordsList().contains(parentClassName)) {
			viewHolder.checkbox.setChecked(false);
		} else {
			viewHolder.checkbox.setChecked(true);
		}

		// Header rows (type 1) are grey, centred and have no checkbox, while other rows get white,
		// vertically centred text and a visible checkbox. Both branches set every property because
		// convertView may be recycled from the other kind of row.
		if (itemType == 1) {
			viewHolder.classify.setBackgroundColor(context.getResources()
					.getColor(R.color.gray_bg));
			// 无需选择框
			viewHolder.checkbox.setVisibility(View.GONE);
			viewHolder.classify.setGravity(Gravity.CENTER);

		} else {
			viewHolder.classify.setGravity(Gravity.CENTER_VERTICAL); 
			viewHolder.classify.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			// 需要选择框
			viewHolder.checkbox.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Returns the live list, not a copy, so changes made to it are what saveCheckedKeywords
	 * writes.
	 */
	public List<String> getKeyWordsList() {
		return mapChecked.get(getType());
	}

	public void saveCheckedKeywords() {
		for (String key : this.mapChecked.keySet()) {
			String nameString = "KP_FIRST_CLASS" + key;
			// Turns the list's toString form into plain comma-separated text: ["", "a", "b"]
			// prints "[, a, b]", becomes ",a,b", and after the leading comma is dropped it is
			// "a,b".
			String value = this.mapChecked.get(key).toString()
					.replace(", ", ",").replace("[", "").replace("]", "");
			if (value.indexOf(",") == 0) {
				value = value.substring(1);
			}
			persistent.putString(context, nameString, value);
		}
	}

	public String encode(String urlString) {
		String result = "";
		try {
			result = URLEncoder.encode(urlString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
