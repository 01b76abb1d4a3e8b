/*
 * Base activity for menu screens. A subclass passes a title, labels, icon resource ids and a
 * column count to showSubMenuViews, which stores them and builds a BaseView grid as the whole
 * content view. Grid taps reach this activity's empty onItemClick, which subclasses override.
 */
package com.daldelin.ypos.usdk;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

public class BaseActivity extends Activity implements AdapterView.OnItemClickListener {
	private String [] iconName;
	private int [] icons;
	String title;
	String whichimageview;
	int nums;
	TextView textview;
	protected GridView gview;
    BaseView bView;

    public void initViews(){
        bView = new BaseView(BaseActivity.this,title,iconName,icons,nums);
        // Replaces the listener BaseView set on its own grid, so taps reach the activity and its
        // subclass instead.
        bView.gView.setOnItemClickListener(this);
        setContentView(bView);
    }
	public void onBtnTitleBackClick(View v) {
		finish();
	}
    public  void showSubMenuViews(String title,String[] iconName,int []icons,int nums,String whichimageview){
      this.title = title;
      this.icons = icons;
      this.iconName = iconName;
      this.nums = nums;
      this.whichimageview = whichimageview;
        initViews();
    }
    @Override
    public void onItemClick(AdapterView<?> parent,View view, int position, long id) {

    }
}
