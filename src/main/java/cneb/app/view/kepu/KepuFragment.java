/*
 * Fragment showing a pull-to-refresh list of entries for one of four category names picked with
 * tabs. Each category's saved keyword is read from SharePersistent under "KP_FIRST_CLASS" plus the
 * category. The decoded keyword is shown in a label and the raw value is kept in a field. Tab taps
 * update the type and keyword, then ask the host IndexActivity to reload. Pulling at the bottom
 * asks the host for more, and the host's result comes back through onLoadMoreFinsh, which appends
 * it. Tapping an entry stores it as history in the database and opens DetailActivity.
 */
package cneb.app.view.kepu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.JsonAPI;
import cneb.app.R;
import cneb.app.module.adapter.KepuAdapter;
import cneb.app.module.entity.DetailEntity;
import cneb.app.module.entity.HistoryEntity;
import cneb.app.module.entity.KePuEntity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.view.index.DetailActivity;
import cneb.app.view.index.IndexActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class KepuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>
{
    private View rootview;
    private TextView kepu_classify_layout;
    private TextView plus;
    private SharePersistent persistent = SharePersistent.getInstance();
    public PullToRefreshListView listView;
    private List<KePuEntity> listItem = new ArrayList<KePuEntity>();
    private KepuAdapter adapter;
    public TextView tag1, tag2, tag3, tag4;
    /**
     * Starts as the first category, the one tied to tag1.
     */
    private String type = "自然灾害";
    /**
     * Holds the keyword as stored, without URL decoding.
     */
    private String keywords = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across calls and reused. Views are looked up again and a new
        // adapter is built each time, but listItem keeps earlier entries, so the new adapter
        // starts with them.
        if (rootview == null)
        {
            rootview = inflater.inflate(R.layout.fragment_kepu, container, false);
        }
        initViews();
        showKeywords();
        initAdapter();
        return rootview;
    }

    private void initViews()
    {
        tag1 = (TextView) rootview.findViewById(R.id.kepu_tag1);
        tag2 = (TextView) rootview.findViewById(R.id.kepu_tag2);
        tag3 = (TextView) rootview.findViewById(R.id.kepu_tag3);
        tag4 = (TextView) rootview.findViewById(R.id.kepu_tag4);
        plus = (TextView) rootview.findViewById(R.id.kepu_plus);
        kepu_classify_layout = (TextView) rootview.findViewById(R.id.kepu_classify_layout);
        listView = (PullToRefreshListView) rootview.findViewById(R.id.kepu_listview);
        tag1.setOnClickListener(this);
        tag2.setOnClickListener(this);
        tag3.setOnClickListener(this);
        tag4.setOnClickListener(this);
        plus.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Only pulling at the end of the list triggers onRefresh, which is used for paging; there
        // is no pull-down refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
    }

    public void initAdapter()
    {
        adapter = new KepuAdapter(getActivity(), listItem);
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the whole list content in place. onLoadMoreFinsh appends instead.
     */
    public void refurbishList(List<KePuEntity> list)
    {
        listItem.clear();
        listItem.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void showKeywords()
    {
        // With nothing saved the default "" is used, so the label becomes empty and keywords
        // becomes "".
        String keyWord = persistent.getString(getActivity(), "KP_FIRST_CLASS" + getType(), "");
        try
        {
            kepu_classify_layout.setText(URLDecoder.decode(keyWord, "utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            // If decoding fails, the label keeps its old text, but the raw keyword is still stored
            // below.
            e.printStackTrace();
        }
        setKeywords(keyWord);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return this.type;
    }

    public void setKeywords(String keywords)
    {
        this.keywords = keywords;
    }

    public String getKeywords()
    {
        return keywords;
    }

    @Override
    public void onClick(View v)
    {
        // The cast requires the host to be an IndexActivity; any other host throws a
        // ClassCastException on every click.
        IndexActivity activity = (IndexActivity) getActivity();
        switch (v.getId())
        {
        case R.id.kepu_tag1:
            setType("自然灾害");
            // The type and keywords are updated before loadKePuData is called, so any read of
            // getType or getKeywords during that call sees the new tab.
            showKeywords();
            activity.loadKePuData();
            tag1.setBackgroundColor(getResources().getColor(R.color.white));
            tag2.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag3.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag4.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            break;
        case R.id.kepu_tag2:
            setType("事故灾害");
            showKeywords();
            activity.loadKePuData();
            tag1.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag2.setBackgroundColor(getResources().getColor(R.color.white));
            tag3.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag4.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            break;
        case R.id.kepu_tag3:
            setType("公共卫生");
            showKeywords();
            activity.loadKePuData();
            tag1.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag2.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag3.setBackgroundColor(getResources().getColor(R.color.white));
            tag4.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            break;
        case R.id.kepu_tag4:
            setType("社会安全");
            showKeywords();
            activity.loadKePuData();
            tag1.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag2.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag3.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            tag4.setBackgroundColor(getResources().getColor(R.color.white));
            break;
        case R.id.kepu_plus:
            Intent it = new Intent(getActivity(), KepuClassifyActivity.class);
            it.putExtra("type", getType());
            // The screen is started from the activity, so the result reaches the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(it, 11);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions include the header row the pull-to-refresh list adds at position 0, so tapping
        // position 3 opens listItem.get(2).
        KePuEntity entity = listItem.get(position - 1);
        HistoryEntity hisEntity = new HistoryEntity();
        hisEntity.setId(entity.getId());
        hisEntity.setTitle(entity.getTitle());
        hisEntity.setBrief(entity.getBrief());
        hisEntity.setPublishdate(entity.getPublishdate());
        // An empty or null image URL is not copied, so the history record keeps its default for
        // that field.
        if (entity.getImgUrl() != null && !"".equals(entity.getImgUrl()))
        {
            hisEntity.setImgurl(entity.getImgUrl());
        }
        hisEntity.setUrl(entity.getUrl());
        DbUtils dbUtils = DbUtils.create(getActivity());
        try
        {
            // A save failure is only printed, and the detail screen still opens.
            dbUtils.save(hisEntity);
        } catch (DbException e)
        {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("DETAIL_URL", entity.getUrl());
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(entity.getBrief());
        detailEntity.setId(entity.getId());
        detailEntity.setPublishdate(entity.getPublishdate());
        detailEntity.setTitle(entity.getTitle());
        detailEntity.setUrl(entity.getUrl());
        detailEntity.setImgUrl(entity.getImgUrl());
        // The detail entity carries the URL separately in "DETAIL_URL", and it also gets the fixed
        // type "5".
        detailEntity.setType("5");
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        startActivity(intent);
    }

    public void onLoadMoreFinsh(String jsonStr)
    {
        // The refresh indicator is stopped first, so it ends on every outcome: failure, no data or
        // new items.
        listView.onRefreshComplete();
        // An empty or null reply is reported as a network failure. A reply that parses to null or
        // to no entries is reported as no more data.
        if (TextUtils.isEmpty(jsonStr))
        {
            ToastUtils.showToast(getActivity(), R.string.network_fail);
        } else
        {
            List<KePuEntity> list = JsonAPI.getKepuData(jsonStr);
            if (list == null || list.size() == 0)
            {
                ToastUtils.showToast(getActivity(), R.string.nomore_data);
            } else
            {
                listItem.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        IndexActivity activity = (IndexActivity) getActivity();
        // Passes the current count plus one, so after 20 entries the host is asked to load from
        // 21.
        activity.loadMoreKePuData(listItem.size() + 1);
    }
}
