/*
 * Admin screen that lists works by status and lets the admin approve, reject, take down, republish
 * or delete each one through the backend. onCreate builds one filter chip per FILTERS entry, then
 * switchFilter stores currentStatus, restyles the chips and calls load. load fetches the list for
 * currentStatus and hands it to the adapter. Every action method sends a PUT or DELETE through Api
 * and, on success, calls load again so the list reflects the server's new state under the same
 * filter. The adapter picks row buttons from each work's status and sends clicks back to these
 * methods.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdminWorksActivity extends AppCompatActivity {

    /**
     * Parallel to FILTER_NAMES by index, so FILTERS[2] is shown as FILTER_NAMES[2]. The value -1
     * means no status filter; 0 and 1 are the codes onBindViewHolder branches on.
     */
    private static final int[] FILTERS = {0, 1, 2, 3, -1};
    private static final String[] FILTER_NAMES = {"待审核", "已发布", "已下架", "未通过", "全部"};

    private AdminWorkAdapter adapter;
    /**
     * Read by load; -1 fetches every work, and any value of 0 or more adds a status query.
     */
    private int currentStatus = -1;
    /**
     * Chips in the same order as FILTERS, so switchFilter can use one index i into both.
     */
    private final List<TextView> filterViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_works);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        adapter = new AdminWorkAdapter();
        RecyclerView rv = findViewById(R.id.recycler_admin_works);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        ViewGroup filters = findViewById(R.id.layout_filters);
        for (int i = 0; i < FILTERS.length; i++) {
            TextView chip = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.item_filter_chip, filters, false);
            // Copied to a final local so each chip's lambda keeps its own status value rather than
            // the loop index.
            final int st = FILTERS[i];
            chip.setText(FILTER_NAMES[i]);
            chip.setOnClickListener(v -> switchFilter(st));
            filters.addView(chip);
            filterViews.add(chip);
        }

        // The starting filter comes from the "status" extra, defaulting to all. A value not in
        // FILTERS highlights no chip, but load still uses it; for example 5 requests "?status=5".
        switchFilter(getIntent().getIntExtra("status", -1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, for example after
        // WorkDetailActivity, so the list refreshes after leaving it.
        load();
    }

    private void switchFilter(int status) {
        currentStatus = status;
        for (int i = 0; i < FILTERS.length; i++) {
            TextView chip = filterViews.get(i);
            // Only the chip whose FILTERS value equals status gets bold text and the first color;
            // all others are reset.
            boolean on = FILTERS[i] == status;
            chip.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            chip.setTextColor(on ? 0xFFB58A3C : 0xFF8A9188);
        }
        load();
    }

    private void load() {
        String path = "/api/admin/works";
        // Example: status 0 gives "/api/admin/works?status=0", and -1 leaves the path bare for the
        // full list.
        if (currentStatus >= 0) {
            path += "?status=" + currentStatus;
        }
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds the data field
        // as List<Work>.
        Type type = new TypeToken<ApiResp<List<Work>>>() {}.getType();
        Api.get(path, type, new Api.Callback<List<Work>>() {
            @Override
            public void onSuccess(List<Work> data) {
                // submit replaces the whole list; a null result shows an empty list.
                adapter.submit(data);
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(AdminWorksActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 审核通过 / 驳回 */
    private void review(Work w, boolean approve) {
        // The body is {"action":"approve"} or {"action":"reject"}, and the toast names the work by
        // title in either case.
        Type type = new TypeToken<ApiResp<Work>>() {}.getType();
        Api.put("/api/admin/works/" + w.id + "/review",
                Api.body("action", approve ? "approve" : "reject"), type,
                new Api.Callback<Work>() {
                    @Override
                    public void onSuccess(Work data) {
                        toast(approve ? "已通过：《" + w.title + "》" : "已驳回：《" + w.title + "》");
                        load();
                    }

                    @Override
                    public void onError(String msg) {
                        toast(msg);
                    }
                });
    }

    /** 已发布 → 下架 */
    private void takeDown(Work w) {
        Type type = new TypeToken<ApiResp<Work>>() {}.getType();
        // Passing a null body makes Api.request send "{}" because the method is PUT. publish below
        // works the same way.
        Api.put("/api/admin/works/" + w.id + "/take-down", null, type,
                new Api.Callback<Work>() {
                    @Override
                    public void onSuccess(Work data) {
                        toast("已下架：《" + w.title + "》");
                        load();
                    }

                    @Override
                    public void onError(String msg) {
                        toast(msg);
                    }
                });
    }

    /** 已下架 → 重新上架 */
    private void publish(Work w) {
        Type type = new TypeToken<ApiResp<Work>>() {}.getType();
        Api.put("/api/admin/works/" + w.id + "/publish", null, type,
                new Api.Callback<Work>() {
                    @Override
                    public void onSuccess(Work data) {
                        toast("已重新上架：《" + w.title + "》");
                        load();
                    }

                    @Override
                    public void onError(String msg) {
                        toast(msg);
                    }
                });
    }

    private void confirmDelete(Work w) {
        // Deletion always goes through this dialog; the negative button has no listener and only
        // dismisses it.
        new AlertDialog.Builder(this)
                .setTitle("删除作品")
                .setMessage("确定删除《" + w.title + "》吗？该作品的评论也会一并删除。")
                .setPositiveButton("删除", (d, i) -> doDelete(w))
                .setNegativeButton("取消", null)
                .show();
    }

    private void doDelete(Work w) {
        Type type = new TypeToken<ApiResp<Object>>() {}.getType();
        // Uses the general works path rather than an admin path. The data type is Object because
        // only success or failure matters here.
        Api.delete("/api/works/" + w.id, type, new Api.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                toast("作品已删除");
                load();
            }

            @Override
            public void onError(String msg) {
                toast(msg);
            }
        });
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // ---------------- 列表适配器 ----------------

    private class AdminWorkAdapter extends RecyclerView.Adapter<AdminWorkAdapter.VH> {
        /**
         * Owned by the adapter and refilled only through submit.
         */
        private final List<Work> data = new ArrayList<>();

        void submit(List<Work> list) {
            data.clear();
            if (list != null) data.addAll(list);
            // There is no diffing, so every row is rebound after each load.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_admin_work, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            Work w = data.get(position);
            // Exactly one of the image and the text placeholder is visible. A missing or empty
            // imageUrl selects the placeholder.
            boolean hasCover = w.imageUrl != null && !w.imageUrl.isEmpty();
            h.cover.setVisibility(hasCover ? View.VISIBLE : View.GONE);
            h.coverText.setVisibility(hasCover ? View.GONE : View.VISIBLE);
            if (hasCover) {
                // imageUrl is treated as a path relative to Api.BASE.
                Glide.with(h.cover).load(Api.BASE + w.imageUrl).centerCrop().into(h.cover);
            } else {
                h.coverText.setText("诗");
            }

            h.title.setText(w.title);
            // For example: author · type label · short date · N views.
            h.meta.setText(w.authorName + " · " + w.typeLabel()
                    + " · " + w.shortDate() + " · " + w.viewCount + " 次阅读");
            h.status.setText(w.statusName);

            // 主/次按钮按状态区分
            if (w.status == 0) {
                // Status 0 shows approve and reject; status 1 shows only take down; any other
                // value, including 2, 3 or an unknown code, shows only republish.
                h.action1.setVisibility(View.VISIBLE);
                h.action1.setText("通过");
                h.action2.setVisibility(View.VISIBLE);
                h.action2.setText("驳回");
            } else if (w.status == 1) {
                h.action1.setVisibility(View.VISIBLE);
                h.action1.setText("下架");
                h.action2.setVisibility(View.GONE);
            } else {
                // 已下架 / 未通过 → 只能重新上架
                h.action1.setVisibility(View.VISIBLE);
                h.action1.setText("重新上架");
                h.action2.setVisibility(View.GONE);
            }
            // The click checks w.status again using the same branches as the labels, so the
            // button's text and its action always match. Listeners are reset on every bind because
            // recycled holders would otherwise keep the previous row's work.
            h.action1.setOnClickListener(v -> {
                if (w.status == 0) review(w, true);
                else if (w.status == 1) takeDown(w);
                else publish(w);
            });
            // action2 is visible only for status 0, so this reject listener can only be reached on
            // pending rows.
            h.action2.setOnClickListener(v -> review(w, false));
            h.delete.setOnClickListener(v -> confirmDelete(w));

            // 点整张卡片进正文
            h.itemView.setOnClickListener(v -> {
                // Only the work id travels to the detail screen, under the "id" key.
                Intent it = new Intent(AdminWorksActivity.this, WorkDetailActivity.class);
                it.putExtra("id", w.id);
                startActivity(it);
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the row's views once per holder so binding avoids repeated lookups.
         */
        class VH extends RecyclerView.ViewHolder {
            ImageView cover;
            TextView coverText;
            TextView title;
            TextView meta;
            TextView status;
            MaterialButton action1;
            MaterialButton action2;
            MaterialButton delete;

            VH(@NonNull View v) {
                super(v);
                cover = v.findViewById(R.id.aw_cover);
                coverText = v.findViewById(R.id.aw_cover_text);
                title = v.findViewById(R.id.aw_title);
                meta = v.findViewById(R.id.aw_meta);
                status = v.findViewById(R.id.aw_status);
                action1 = v.findViewById(R.id.aw_btn_action1);
                action2 = v.findViewById(R.id.aw_btn_action2);
                delete = v.findViewById(R.id.aw_btn_delete);
            }
        }
    }
}
