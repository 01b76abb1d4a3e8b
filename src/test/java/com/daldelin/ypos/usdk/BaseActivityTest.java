package com.daldelin.ypos.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class MenuActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            showSubMenuViews("Menu", new String[]{"Void", "Refund"},
                    new int[]{R.drawable.revoke, R.drawable.returngoods}, 2, "left");
        }
    }

    @Test
    public void gridShowsTitleAndOneCellPerItem() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("Menu", ((TextView) activity.findViewById(R.id.menuactivitytitle)).getText().toString());
        GridView grid = activity.findViewById(R.id.MenuGrid);
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(1);
        assertEquals("Refund", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.returngoods, shadowOf(((ImageView) cell.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void titleBackButtonFinishes() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View title = activity.findViewById(R.id.menuactivitytitle);
        View back = ((android.view.ViewGroup) title.getParent()).getChildAt(0);
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
