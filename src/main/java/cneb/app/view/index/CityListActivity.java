/*
 * Loads every city name into memory once in onCreate and lists them in one of two modes, fixed by
 * the isPush extra. The same cities list backs the adapter and maps tapped or checked positions
 * back to names.
 */
package cneb.app.view.index;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cneb.app.R;
import cneb.app.utils.SQLdm;

import java.util.ArrayList;

/**
 * 城市列表: the cities of the asset meituan_cities.db (table city, column name). With the extra
 * isPush a tap returns that city (result 2, extra city); otherwise the checked cities return with
 * 确定 (result 0, extra city_list).
 */
public class CityListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Receives the name of the located city.
     */
    public interface LocateIn {
        void getCityName(String cityName);
    }

    private ArrayList<String> cities = new ArrayList<String>();
    private ListView listView;
    private boolean isPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_citylist);
        isPush = getIntent().getBooleanExtra("isPush", false);

        SQLiteDatabase db = SQLdm.openDatabase(this);
        // There is no ORDER BY, so names arrive in the table's stored order, with any duplicates
        // kept.
        Cursor cursor = db.rawQuery("select name from city", null);
        while (cursor.moveToNext()) {
            cities.add(cursor.getString(0));
        }
        // Cursor and database are closed before any view is set up; the cities list keeps the
        // names.
        cursor.close();
        db.close();

        listView = (ListView) findViewById(R.id.list_view);
        View sure = findViewById(R.id.base_top_city_sure);
        if (isPush) {
            sure.setVisibility(View.GONE);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
            listView.setOnItemClickListener(this);
        } else {
            // In multi-choice mode the ListView itself tracks which rows are checked, and they are
            // read back when 确定 is tapped.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_multiple_choice, cities));
            sure.setOnClickListener(this);
        }
        findViewById(R.id.base_top_city_cancel).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("city", cities.get(position));
        setResult(2, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_top_city_sure) {
            ArrayList<String> chosen = new ArrayList<String>();
            // Positions never touched read as false from get(i): checking rows 1 and 3 and then
            // unchecking 3 yields only the name at row 1.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < cities.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(cities.get(i));
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra("city_list", chosen);
            setResult(0, data);
        }
        // Cancel finishes without setResult, so the caller gets result code 0 and null data; 确定
        // also uses 0, and only the city_list data tells them apart.
        finish();
    }
}
