/*
 * Feeds a ListView from a caller-owned list of CityEntity, one item_delete_city row per city
 * showing its name and a checkbox that mirrors its select flag. The list is stored by reference,
 * not copied, so the caller's later edits appear once notifyDataSetChanged is called.
 */
package cneb.app.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.entity.CityEntity;

import java.util.List;

/**
 * 删除关心城市的列表，勾选状态取自CityEntity.getSelect()
 */
public class DeleteCityAdapter extends BaseAdapter {
    private List<CityEntity> list;
    private LayoutInflater inflater;

    public DeleteCityAdapter(Context context, List<CityEntity> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CityEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an item's id shifts whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous city's text and check state, so both are set
        // again below on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_delete_city, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
        CityEntity entity = list.get(position);
        name.setText(entity.getName());
        checkBox.setChecked(entity.getSelect());
        return convertView;
    }
}
