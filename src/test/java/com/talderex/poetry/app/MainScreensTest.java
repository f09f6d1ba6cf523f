package com.talderex.poetry.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class MainScreensTest extends AppTestBase {

    @Test
    public void startShowsHomeWithLatestWorks() {
        publishedPoem("静夜思");
        MainActivity a = start(MainActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_latest);
        waitFor(() -> count(rv) == 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        TextView title = rv.getChildAt(0).findViewById(R.id.work_title);
        assertEquals("静夜思", title.getText().toString());
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        assertEquals("首页", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
    }
}
