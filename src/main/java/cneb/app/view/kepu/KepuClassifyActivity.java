/*
 * Screen that lets the user pick keywords for one of four category names. It loads classify.txt
 * from assets as a JSON object whose keys are those names and whose values are item arrays. It
 * shows the array for the chosen category and highlights the matching tag. Tapping an item toggles
 * its encoded keyword in the adapter's keyword list. The submit button has the adapter save the
 * checked keywords, then returns result code 11 and closes.
 */
package cneb.app.view.kepu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.module.adapter.KepuClassifyAdapter;
import cneb.app.utils.FileUtils;
import cneb.app.view.base.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class KepuClassifyActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView listView;
    /**
     * Refilled in place by refurbishData, then notifyDataSetChanged redraws the list; the instance
     * itself is never replaced.
     */
    private JSONArray listItem = new JSONArray();
    private KepuClassifyAdapter adapter;
    /**
     * Holds the raw asset text. If the asset cannot be read this is null, and refurbishData then
     * only passes the type to the adapter and leaves the list empty.
     */
    private String data;
    private TextView tag1, tag2, tag3, tag4;
    private Button click_btn;

    /**
     * initViews must run before initAdapter, which needs listView. initAdapter must run before
     * initPage, because refurbishData uses the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kepu_plus_item);
        data = FileUtils.getFromAssets(this, "classify.txt");
        initViews();
        initAdapter();
        initPage();
        setTopTitle(R.string.index_kepu);
        showBack();
    }

    private void initPage()
    {
        // The category comes from the launching intent's "type" extra; KepuFragment fills it with
        // its current type.
        String type = getIntent().getStringExtra("type");
        refurbishData(type);
        setTagPitchOn(type);
    }

    /**
     * The type goes to the adapter even when there is no data. The JSON text is parsed again on
     * every call, and the list is cleared before the chosen category's array is added, so entries
     * from different categories never mix.
     */
    private void refurbishData(String type)
    {
        adapter.setType(type);
        if (data != null)
        {
            JSONObject json = JSON.parseObject(data);
            listItem.clear();
            listItem.addAll(json.getJSONArray(type));
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter()
    {
        adapter = new KepuClassifyAdapter(this, listItem);
        listView.setAdapter(adapter);
    }

    private void initViews()
    {
        listView = (ListView) findViewById(R.id.kepu_classify_listview);
        tag1 = (TextView) findViewById(R.id.kepu_plus_tag1);
        tag2 = (TextView) findViewById(R.id.kepu_plus_tag2);
        tag3 = (TextView) findViewById(R.id.kepu_plus_tag3);
        tag4 = (TextView) findViewById(R.id.kepu_plus_tag4);
        click_btn = (Button) findViewById(R.id.kepu_submit_btn);
        tag1.setOnClickListener(this);
        tag2.setOnClickListener(this);
        tag3.setOnClickListener(this);
        tag4.setOnClickListener(this);
        click_btn.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Gives the selected tag a white background and the other three gray. A type that matches none
     * of the four names, including null, leaves every tag's background as it was.
     */
    private void setTagPitchOn(String type)
    {
        if ("自然灾害".equals(type))
        {
            tag1.setBackgroundColor(getResources().getColor(R.color.white));
            tag2.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag3.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag4.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        } else if ("事故灾害".equals(type))
        {
            tag1.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag2.setBackgroundColor(getResources().getColor(R.color.white));
            tag3.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag4.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        }
        else if ("公共卫生".equals(type))
        {
            tag1.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag2.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag3.setBackgroundColor(getResources().getColor(R.color.white));
            tag4.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        }
        else if ("社会安全".equals(type))
        {
            tag1.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag2.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag3.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag4.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.kepu_plus_tag1:
            refurbishData("自然灾害");
            setTagPitchOn("自然灾害");
            break;
        case R.id.kepu_plus_tag2:
            refurbishData("事故灾害");
            setTagPitchOn("事故灾害");
            break;
        case R.id.kepu_plus_tag3:
            refurbishData("公共卫生");
            setTagPitchOn("公共卫生");
            break;
        case R.id.kepu_plus_tag4:
            refurbishData("社会安全");
            setTagPitchOn("社会安全");
            break;
        case R.id.kepu_submit_btn:
            // The checked keywords are saved before the result is set. Result code 11 is the same
            // number KepuFragment uses as its request code.
            adapter.saveCheckedKeywords();
            setResult(11);
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        JSONObject json = listItem.getJSONObject(position);
        // Items whose "type" field is 1 do not respond to taps. Every other item toggles a
        // keyword.
        if (1 != json.getInteger("type"))
        {
            String parentClassify = json.getString("parentClassify");
            String classify = json.getString("classify");
            // A non-empty parentClassify takes the place of the item's own classify. For example,
            // an item with parentClassify "A" and classify "B" toggles encode("A").
            if (!TextUtils.isEmpty(parentClassify))
            {
                classify = parentClassify;
            }
            // The encoded form is used for both add and remove, so a second tap removes exactly
            // the string the first tap added.
            String encodeKeywords = adapter.encode(classify);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            // The checkbox's current state decides the action. Unchecked means check and add the
            // keyword; checked means uncheck and remove it.
            if (checkbox.isChecked())
            {
                checkbox.setChecked(false);
                adapter.getKeyWordsList().remove(encodeKeywords);
            } else
            {
                checkbox.setChecked(true);
                adapter.getKeyWordsList().add(encodeKeywords);
            }
        }
    }
}
