/*
 * Lists the logged-in writer's own works in a two-column grid. Tapping a card opens its detail
 * screen. A long press asks for confirmation, then deletes the work and reloads the list. The list
 * is loaded in onResume rather than onCreate, so it also refreshes after returning from the
 * publish screen.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** 作家的作品管理：列表、新增、点击查看详情。
 * 支持长按删除 */
public class MyWorksActivity extends AppCompatActivity {

    private WorkAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myworks);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_new).setOnClickListener(v ->
                startActivity(new Intent(this, PublishActivity.class)));

        RecyclerView rv = findViewById(R.id.recycler_myworks);
        rv.setLayoutManager(new GridSpacingManager(rv, 2));
        adapter = new WorkAdapter(true);
        // 点击：跳作品详情
        adapter.setClickListener(w -> {
            Intent i = new Intent(this, WorkDetailActivity.class);
            i.putExtra("id", w.id);
            startActivity(i);
        });
        // 长按：删除（二次确认）
        adapter.setLongClickListener(this::confirmDelete);
        rv.setAdapter(adapter);
    }

    // 页面每次可见时刷新——新增发布返回后作品变化，列表要同步，所以放在了onResume()
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is also the first load.
        load();
    }

    /** 拉取作家自己的作品列表 */
    private void load() {
        Type t = new TypeToken<ApiResp<List<Work>>>() {}.getType();
        Api.get("/api/works/my", t, new Api.Callback<List<Work>>() {
            @Override public void onSuccess(List<Work> data) {
                adapter.submit(data);
            }
            @Override public void onError(String msg) {
                Toast.makeText(MyWorksActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 长按删除：确认弹窗 */
    private void confirmDelete(Work w) {
        new AlertDialog.Builder(this)
                .setTitle("删除作品")
                .setMessage("确定删除《" + w.title + "》吗？删除后不可恢复。")
                .setPositiveButton("删除", (dialog, which) -> doDelete(w))
                .setNegativeButton("取消", null)
                .show();
    }

    /** 调删除接口，成功后刷新列表 */
    private void doDelete(Work w) {
        Type t = new TypeToken<ApiResp<Object>>() {}.getType();
        // The work's id is appended to the path to name the work to delete.
        Api.delete("/api/works/" + w.id, t, new Api.Callback<Object>() {
            @Override public void onSuccess(Object data) {
                Toast.makeText(MyWorksActivity.this, "作品已删除", Toast.LENGTH_SHORT).show();
                // After a successful delete, the list is fetched again from the server rather than
                // removing the item locally.
                load();
            }
            @Override public void onError(String msg) {
                Toast.makeText(MyWorksActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
