/*
 * Writer-only screen for sending feedback and reading one's own feedback with any replies.
 * onCreate sets up the views and listeners first, then checks the session user; anyone who is not
 * a writer gets a toast and the screen finishes before anything is loaded. send checks the trimmed
 * text, posts it, clears the input and reloads the list on success. load fetches the list and
 * replaces the adapter contents. The adapter shows each entry and opens the reply box only for
 * entries that have reply text.
 */
package com.talderex.poetry.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 反馈信箱：作家提交反馈，并可查看管理员回信。
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText input;
    private FeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        input = findViewById(R.id.input_feedback);
        RecyclerView rv = findViewById(R.id.recycler_feedback);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackAdapter();
        rv.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_send_feedback).setOnClickListener(v -> send());

        // The check runs after the layout and listeners are set up. The return after finish()
        // stops load from running for a missing or non-writer user.
        User u = Session.user();
        if (u == null || !u.isWriter()) {
            Toast.makeText(this, "反馈信箱仅作家可用", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        load();
    }

    private void load() {
        Type type = new TypeToken<ApiResp<List<Feedback>>>() {}.getType();
        // On failure only a toast is shown and the rows already in the adapter stay as they are.
        Api.get("/api/feedback/my", type, new Api.Callback<List<Feedback>>() {
            @Override
            public void onSuccess(List<Feedback> data) {
                adapter.submit(data);
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void send() {
        // The text is trimmed first, so input of only spaces counts as empty and sends no request.
        String content = input.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Type type = new TypeToken<ApiResp<Feedback>>() {}.getType();
        // The body is {"content": text}. The returned Feedback is not used; the whole list is
        // reloaded instead, so the new entry appears in the server's order.
        Api.post("/api/feedback", Api.body("content", content), type, new Api.Callback<Feedback>() {
            @Override
            public void onSuccess(Feedback data) {
                Toast.makeText(FeedbackActivity.this, "反馈已发送，等待管理员回信", Toast.LENGTH_SHORT).show();
                // The input is cleared only on success, so a failed send keeps the typed text for
                // another try.
                input.setText("");
                load();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------- 适配器 ----------------

    static class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.VH> {
        /**
         * Filled only through submit, which replaces the list; a null result leaves it empty.
         */
        private final List<Feedback> data = new ArrayList<>();

        void submit(List<Feedback> list) {
            data.clear();
            if (list != null) data.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feedback, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            Feedback f = data.get(position);
            h.status.setText(f.statusName);
            // A null createTime shows as blank; statusName and content are passed to the views as
            // they are.
            h.time.setText(f.createTime == null ? "" : f.createTime);
            h.content.setText(f.content);
            // The reply box depends on the reply text, not on status or replied(), so an entry
            // with status 1 and an empty reply shows no box.
            if (f.reply != null && !f.reply.isEmpty()) {
                h.replyBox.setVisibility(View.VISIBLE);
                h.replyText.setText(f.reply);
                h.replyTime.setText(f.replyTime != null ? f.replyTime : "");
            } else {
                // The box is hidden explicitly because a recycled holder may still show the
                // previous entry's reply.
                h.replyBox.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up each row's views once per holder, including the reply box that onBindViewHolder
         * shows or hides as a whole.
         */
        static class VH extends RecyclerView.ViewHolder {
            TextView status;
            TextView time;
            TextView content;
            View replyBox;
            TextView replyText;
            TextView replyTime;

            VH(@NonNull View v) {
                super(v);
                status = v.findViewById(R.id.fb_status);
                time = v.findViewById(R.id.fb_time);
                content = v.findViewById(R.id.fb_content);
                replyBox = v.findViewById(R.id.fb_reply_box);
                replyText = v.findViewById(R.id.fb_reply_text);
                replyTime = v.findViewById(R.id.fb_reply_time);
            }
        }
    }
}
