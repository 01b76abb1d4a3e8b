/*
 * Builds a menu screen as a RelativeLayout. The full constructor stores a title, parallel arrays
 * of icon resource ids and labels, and a column count. It then inflates the menu layout into
 * itself, shows the title and fills a GridView through a SimpleAdapter. getData turns each icon
 * and label pair into a map, which the adapter binds to the item layout's image and title views.
 */
package com.daldelin.ypos.usdk;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseView extends RelativeLayout implements AdapterView.OnItemClickListener {
    Context mContext;
    private String[] iconName;
    private int[] icons;
    private String actionbarTitle;
    int nums;
    public GridView gView;
    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;
    private TextView textview;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, String title, String[] iconName, int[] icons, int nums) {
        this(context);
        this.mContext = context;
        this.icons = icons;
        this.iconName = iconName;
        this.actionbarTitle = title;
        this.nums = nums;
        // Must come after the field assignments above, since initViews reads all of them.
        initViews();
    }

    public void initViews() {
        inflate(mContext, R.layout.base_menu_grid, this);
        textview = (TextView) findViewById(R.id.menuactivitytitle);
        textview.setText(actionbarTitle);
        gView = (GridView) findViewById(R.id.MenuGrid);
        gView.setNumColumns(nums);
        gView.setOnItemClickListener(this);
        data_list = new ArrayList<Map<String, Object>>();
        // getData appends to the list created on the line above and returns that same list.
        data_list = getData();
        String[] from = {"image", "text"};
        // The "image" and "text" keys are paired by position with R.id.image and R.id.title, so
        // each map's icon id fills the image view and its label fills the title.
        sim_adapter = new SimpleAdapter(mContext, data_list, R.layout.grid_item, from, new int[]{R.id.image, R.id.title});
        gView.setAdapter(sim_adapter);

        gView.setOnItemClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public List<Map<String, Object>> getData() {
        //icon和iconName的长度是相同的，这里任选其一都可以
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icons[i]);
            map.put("text", iconName[i]);
            Log.d("kjt", "menutitle iconName[i]=" + iconName[i]);
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

}
