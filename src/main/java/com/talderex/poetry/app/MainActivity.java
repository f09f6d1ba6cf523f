/*
 * Hosts three fragments that are created once and kept in fields. It swaps them in one container
 * by hiding and showing rather than replacing, so each keeps its views and scroll state. The home
 * page reloads its data whenever it is selected. The mine page re-renders on every switch and on
 * every resume, so it reflects logins made in other activities.
 */
package com.talderex.poetry.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** 主界面：底部导航在首页、作家、我的三个页面间切换 */
public class MainActivity extends AppCompatActivity {

    private final HomeFragment homeFragment = new HomeFragment();
    private final WritersFragment writersFragment = new WritersFragment();
    private final MineFragment mineFragment = new MineFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView nav = findViewById(R.id.bottom_nav);

        nav.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                switchTo(homeFragment, true);
            } else if (id == R.id.nav_writers) {
                switchTo(writersFragment, false);
            } else if (id == R.id.nav_mine) {
                switchTo(mineFragment, false);
            }
            // Returning true keeps the tapped item highlighted as selected.
            return true;
        });
        // The selection listener handles only later taps, so the first page is shown explicitly
        // here.
        switchTo(homeFragment, true);
    }

    /** 切换容器内的 Fragment；按需刷新数据型页面 */
    private void switchTo(Fragment target, boolean reload) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();


        // 隐藏所有已添加的
        for (Fragment f : fm.getFragments()) {
            // The target is hidden too if it is already added; the show below then reverses that
            // within the same transaction.
            tx.hide(f);
        }
        // On the first visit the fragment is added to the container; on later visits it is only
        // shown again.
        if (!target.isAdded()) {
            tx.add(R.id.fragment_container, target);

        } else {
            tx.show(target);
        }

        // commit is asynchronous, so render and reload below run before a newly added fragment has
        // its views. Both return early in that case, and the fragment's own onCreateView or
        // onResume does the first fill.
        tx.commit();

        if (target instanceof MineFragment) {
            ((MineFragment) target).render();
        }
        if (reload && target instanceof HomeFragment) {
            ((HomeFragment) target).reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从登录/注册页返回后，刷新“我的”页面的登录态
        mineFragment.render();
    }
}
