/*
 * Admin feedback screen: a row of filter chips picks a status, load fetches the matching feedback
 * list and hands it to the adapter, and each row's reply button opens a dialog that sends a reply
 * and then reloads. The shared field currentStatus links these steps: switchFilter sets it, and
 * load and onResume read it. The FILTERS, FILTER_NAMES and filterViews lists are matched by index,
 * so chip i shows FILTER_NAMES[i] and filters by FILTERS[i].
 */
package com.talderex.poetry.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** 管理员 · 意见反馈：查看全部反馈、按状态筛选、回信给用户（待回复/已回复标识）。 */
public class AdminFeedbackActivity extends AppCompatActivity {

    // 筛选：全部 / 待回复(0) / 已回复(1)
    private static final int[] FILTERS = {-1, 0, 1};
    private static final String[] FILTER_NAMES = {"全部", "待回复", "已回复"};

    /**
     * Holds the chips in the same order as FILTERS, so switchFilter can style chip i by comparing
     * FILTERS[i].
     */
    private final List<TextView> filterViews = new ArrayList<>();
    /**
     * -1 means no status filter; 0 and 1 are passed to the server as the status query value.
     */
    private int currentStatus = -1;
    private AdminFeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_feedback);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        adapter = new AdminFeedbackAdapter();
        RecyclerView rv = findViewById(R.id.recycler_admin_feedback);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        // 构建筛选带
        ViewGroup filters = findViewById(R.id.layout_filters);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each lambda captures its own final copy of the status, so chip i always switches to
        // FILTERS[i] and not to the value of the loop index.
        for (int i = 0; i < FILTERS.length; i++) {
            TextView chip = (TextView) inflater.inflate(R.layout.item_filter_chip, filters, false);
            final int status = FILTERS[i];
            chip.setText(FILTER_NAMES[i]);
            chip.setOnClickListener(v -> switchFilter(status));
            filters.addView(chip);
            filterViews.add(chip);
        }
        // Marks the "all" chip as active and starts the first load before the screen is shown.
        switchFilter(-1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the current filter each time the screen comes back to the front, so replies
        // sent elsewhere show up.
        load();
    }

    private void switchFilter(int status) {
        currentStatus = status;
        for (int i = 0; i < FILTERS.length; i++) {
            TextView chip = filterViews.get(i);
            // Exactly one chip matches, because the FILTERS values are distinct; it gets bold text
            // and the accent color, and the others revert.
            boolean active = FILTERS[i] == status;
            chip.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
            chip.setTextColor(active ? 0xFFB58A3C : 0xFF8A9188);
        }
        load();
    }

    private void load() {
        // For example, status 0 gives "/api/admin/feedback?status=0", while -1 leaves the query
        // off and asks for all feedback.
        String path = currentStatus < 0 ? "/api/admin/feedback" : "/api/admin/feedback?status=" + currentStatus;
        // The anonymous TypeToken subclass keeps the generic type ApiResp<List<Feedback>> at
        // runtime, so the response can be parsed into a list.
        Type t = new TypeToken<ApiResp<List<Feedback>>>() {}.getType();
        Api.get(path, t, new Api.Callback<List<Feedback>>() {
            @Override public void onSuccess(List<Feedback> data) { adapter.submit(data); }
            @Override public void onError(String msg) { Toast.makeText(AdminFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show(); }
        });
    }

    private void showReplyDialog(Feedback f) {
        EditText input = new EditText(this);
        // Pre-fills the existing reply so the admin can edit it instead of retyping; a null reply
        // becomes an empty field.
        input.setText(f.reply == null ? "" : f.reply);
        input.setHint("写下给作家的回信…");
        input.setTextSize(14);
        input.setBackgroundResource(R.drawable.bg_input);
        // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px and 1.5 gives 18 px.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        input.setPadding(pad, pad, pad, pad);

        new AlertDialog.Builder(this)
                .setTitle("回信给 " + (f.writerName == null ? "作家" : f.writerName))
                .setView(input)
                .setPositiveButton("发送", (d, w) -> {
                    String content = input.getText().toString().trim();
                    if (content.isEmpty()) { Toast.makeText(this, "回信内容不能为空", Toast.LENGTH_SHORT).show(); return; }
                    // The feedback id goes into the path, and the reply text is sent as the body
                    // field "content".
                    Api.put("/api/admin/feedback/" + f.id + "/reply", Api.body("content", content),
                            new TypeToken<ApiResp<Feedback>>() {}.getType(), new Api.Callback<Feedback>() {
                                @Override public void onSuccess(Feedback data) {
                                    Toast.makeText(AdminFeedbackActivity.this, "回信已发送", Toast.LENGTH_SHORT).show();
                                    // Reloads the list with the same filter, so the row picks up
                                    // its new reply and status.
                                    load();
                                }
                                @Override public void onError(String msg) { Toast.makeText(AdminFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show(); }
                            });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private class AdminFeedbackAdapter extends RecyclerView.Adapter<AdminFeedbackAdapter.VH> {
        private final List<Feedback> data = new ArrayList<>();

        /**
         * Replaces the whole list; a null list leaves the adapter empty, and notifyDataSetChanged
         * redraws every row.
         */
        void submit(List<Feedback> list) { data.clear(); if (list != null) data.addAll(list); notifyDataSetChanged(); }

        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_feedback, parent, false));
        }

        @Override public void onBindViewHolder(@NonNull VH h, int pos) {
            Feedback f = data.get(pos);
            h.status.setText(f.statusName);
            h.writer.setText("来自：" + (f.writerName == null ? "佚名" : f.writerName));
            h.time.setText(f.createTime == null ? "" : f.createTime);
            h.content.setText(f.content);

            // Rows are recycled, so visibility is set in both branches; otherwise a row without a
            // reply could still show a previous row's reply box.
            if (f.reply != null && !f.reply.isEmpty()) {
                h.replyBox.setVisibility(View.VISIBLE);
                h.replyText.setText(f.reply);
                h.replyTime.setText(f.replyTime == null ? "" : f.replyTime);
            } else {
                h.replyBox.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind so it always acts on the Feedback now shown in
            // the row.
            h.reply.setOnClickListener(v -> showReplyDialog(f));
        }

        @Override public int getItemCount() { return data.size(); }

        class VH extends RecyclerView.ViewHolder {
            TextView status, writer, time, content, replyText, replyTime;
            View replyBox, reply;
            VH(@NonNull View v) {
                super(v);
                status = v.findViewById(R.id.af_status);
                writer = v.findViewById(R.id.af_writer);
                time = v.findViewById(R.id.af_time);
                content = v.findViewById(R.id.af_content);
                replyBox = v.findViewById(R.id.af_reply_box);
                replyText = v.findViewById(R.id.af_reply_text);
                replyTime = v.findViewById(R.id.af_reply_time);
                reply = v.findViewById(R.id.af_btn_reply);
            }
        }
    }
}
