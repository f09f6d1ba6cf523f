/*
 * Shows one work, fetched by the intent's "id" extra, as a poem, photo or interview layout.
 * Signed-in users can like it, send flowers through a simulated payment and comment, and owners or
 * admins also get edit and delete. load runs from onCreate and again from every onResume. Its
 * success stores the work, renders it, then fetches engagement counts and people lists and
 * schedules a one-time prompt. Timed prompt dialogs share promptHandler and the
 * promptDialog/promptClose pair, so opening one first closes any previous one and cancels its
 * pending auto-close.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Detail screen for a poem, photo or interview work. Owners can edit/delete. */
public class WorkDetailActivity extends AppCompatActivity {

    /**
     * Defaults to 0 when the intent carries no "id" extra; it is still placed into every request
     * path.
     */
    private long workId;
    /**
     * Null until the first load succeeds and replaced on each later success; renderEngage and the
     * prompt runnable check for null.
     */
    private Work work;
    private boolean prompted = false;  // 已弹过点赞提示
    /**
     * Bound to the main looper, so the delayed prompt and the auto-close runnables run on the UI
     * thread; onDestroy clears everything posted here.
     */
    private final Handler promptHandler = new Handler(Looper.getMainLooper());
    /**
     * The currently open timed dialog and its pending auto-close runnable; both are reset to null
     * by dismissPrompt.
     */
    private AlertDialog promptDialog;
    private Runnable promptClose;

    private TextView titleView;
    private TextView metaView;
    private TextView statusBadge;

    private View cardPoem;
    private TextView poemText;

    private View cardPhoto;
    private ImageView photoImage;
    private TextView photoNote;

    private View cardInterview;
    private LinearLayout interviewBody;
    /**
     * Matches a line holding only "[img]" and one whitespace-free token: "  [img] /u/a.jpg "
     * yields "/u/a.jpg", while "[img] a b" fails because of the space.
     */
    private static final Pattern IMG_LINE = Pattern.compile("^\\s*\\[img\\]\\s*(\\S+)\\s*$");

    private View ownerActions;
    private MaterialButton likeButton;
    private MaterialButton flowerButton;
    private TextView likeCount;
    private TextView flowerCount;
    private View likePeopleRow;
    private View flowerPeopleRow;
    private LinearLayout likePeople;
    private LinearLayout flowerPeople;
    private EditText commentInput;
    private View btnComment;
    private View btnCommentLogin;
    private TextView commentsHeader;
    private RecyclerView commentsRecycler;
    private CommentAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);
        workId = getIntent().getLongExtra("id", 0);

        titleView = findViewById(R.id.detail_title);
        metaView = findViewById(R.id.detail_meta);
        statusBadge = findViewById(R.id.badge_status);
        cardPoem = findViewById(R.id.card_poem);
        poemText = findViewById(R.id.poem_text);
        cardPhoto = findViewById(R.id.card_photo);
        photoImage = findViewById(R.id.photo_image);
        photoNote = findViewById(R.id.photo_note);
        cardInterview = findViewById(R.id.card_interview);
        interviewBody = findViewById(R.id.interview_body);
        ownerActions = findViewById(R.id.actions_owner);
        likeButton = findViewById(R.id.btn_like);
        flowerButton = findViewById(R.id.btn_flower);
        likeCount = findViewById(R.id.like_count);
        flowerCount = findViewById(R.id.flower_count);
        likePeopleRow = findViewById(R.id.like_people_row);
        flowerPeopleRow = findViewById(R.id.flower_people_row);
        likePeople = findViewById(R.id.like_people);
        flowerPeople = findViewById(R.id.flower_people);
        commentInput = findViewById(R.id.comment_input);
        btnComment = findViewById(R.id.btn_comment);
        btnCommentLogin = findViewById(R.id.btn_comment_login);
        commentsHeader = findViewById(R.id.comments_header);
        commentsRecycler = findViewById(R.id.recycler_comments);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // Passes the same id to PublishActivity; returning here triggers onResume, which reloads
        // so edits show.
        findViewById(R.id.btn_edit).setOnClickListener(v -> {
            Intent it = new Intent(this, PublishActivity.class);
            it.putExtra("id", workId);
            startActivity(it);
        });
        findViewById(R.id.btn_delete).setOnClickListener(v -> confirmDelete());
        likeButton.setOnClickListener(v -> toggleLike(false));
        // Manual taps pass false, so any open prompt is closed and the package dialog is not
        // auto-closed.
        flowerButton.setOnClickListener(v -> chooseFlowerPackage(false));
        btnComment.setOnClickListener(v -> submitComment());
        btnCommentLogin.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));

        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentsRecycler.setNestedScrollingEnabled(false);
        commentAdapter = new CommentAdapter();
        commentsRecycler.setAdapter(commentAdapter);

        // onResume follows onCreate, so a fresh open issues this load plus the one in onResume.
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        Type t = new TypeToken<ApiResp<Work>>() {}.getType();
        Api.get("/api/works/" + workId, t, new Api.Callback<Work>() {
            @Override
            public void onSuccess(Work data) {
                // Order matters: render draws counts from the work itself, then loadEngagement
                // overwrites them with engagement data and fills the people rows.
                work = data;
                render();
                loadEngagement();
                maybePromptEngage();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(WorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                // Any load failure closes the screen after showing the server message.
                finish();
            }
        });
    }

    private void render() {
        titleView.setText(work.title);
        // Status 1 hides the badge; any other value shows the server-provided statusName.
        if (work.status != 1) {
            statusBadge.setVisibility(View.VISIBLE);
            statusBadge.setText(work.statusName);
        } else {
            statusBadge.setVisibility(View.GONE);
        }
        // Produces text such as "Name · label · date · 12 次阅读".
        metaView.setText(work.authorName + " · " + work.typeLabel() + " · "
                + work.shortDate() + " · " + work.viewCount + " 次阅读");

        // The interview check comes first, and any work that is neither interview nor poetry falls
        // through to the photo layout.
        if (work.isInterview()) {
            cardPoem.setVisibility(View.GONE);
            cardPhoto.setVisibility(View.GONE);
            // Hidden here because a previous photo render may have left it visible.
            photoNote.setVisibility(View.GONE);
            cardInterview.setVisibility(View.VISIBLE);
            renderInterviewBody();
        } else if (work.isPoetry()) {
            cardInterview.setVisibility(View.GONE);
            cardPoem.setVisibility(View.VISIBLE);
            cardPhoto.setVisibility(View.GONE);
            photoNote.setVisibility(View.GONE);
            poemText.setText(work.content == null ? "" : work.content);
        } else {
            cardInterview.setVisibility(View.GONE);
            cardPoem.setVisibility(View.GONE);
            cardPhoto.setVisibility(View.VISIBLE);
            // imageUrl is appended to Api.BASE, so it is expected to be a path under that base.
            Glide.with(this).load(Api.BASE + work.imageUrl).into(photoImage);
            if (work.content != null && !work.content.isEmpty()) {
                photoNote.setVisibility(View.VISIBLE);
                photoNote.setText(work.content);
            } else {
                photoNote.setVisibility(View.GONE);
            }
        }

        User u = Session.user();
        // Manage buttons appear for the work's author, matched by user id, or for any admin.
        boolean canManage = u != null && (u.id == work.userId || u.isAdmin());
        ownerActions.setVisibility(canManage ? View.VISIBLE : View.GONE);
        renderEngage();
        if (Session.logged()) {
            commentInput.setVisibility(View.VISIBLE);
            btnComment.setVisibility(View.VISIBLE);
            btnCommentLogin.setVisibility(View.GONE);
        } else {
            commentInput.setVisibility(View.GONE);
            btnComment.setVisibility(View.GONE);
            btnCommentLogin.setVisibility(View.VISIBLE);
        }
        // Comments are refetched on every render, which includes each resume.
        loadComments();
    }

    private void renderEngage() {
        if (work == null) return;
        // Labels are fixed whatever the liked state; counts render as, for example, "3人" and
        // "5人次".
        likeButton.setText("♡ 点赞");
        likeCount.setText(work.likeCount + "人");
        flowerButton.setText("送花");
        flowerCount.setText(work.flowerCount + "人次");
    }

    private void loadEngagement() {
        Type t = new TypeToken<ApiResp<Engagement>>() {}.getType();
        Api.get("/api/works/" + workId + "/engagement", t, new Api.Callback<Engagement>() {
            @Override
            public void onSuccess(Engagement data) {
                // A null payload leaves the counts from the work response on screen.
                if (data == null) return;
                work.likeCount = data.likeCount;
                work.flowerCount = data.flowerCount;
                work.liked = data.liked;
                renderEngage();
                renderPeople(likePeopleRow, likePeople, data.likers);
                renderPeople(flowerPeopleRow, flowerPeople, data.flowerSenders);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void renderPeople(View row, LinearLayout container,
                              List<Engagement.Person> people) {
        // Cleared first so repeated engagement loads do not append duplicate chips.
        container.removeAllViews();
        if (people == null || people.isEmpty()) {
            row.setVisibility(View.GONE);
            return;
        }
        for (Engagement.Person p : people) {
            container.addView(personChip(p));
        }
        row.setVisibility(View.VISIBLE);
    }

    private View personChip(Engagement.Person p) {
        TextView name = new TextView(this);
        name.setText(p.name == null ? "" : p.name);
        name.setTextColor(0xFF37413A);
        name.setTextSize(12.0f);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setPadding(dp(10), dp(3), dp(10), dp(3));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        // A radius far larger than the chip height rounds both ends into a pill shape.
        bg.setCornerRadius(dp(999));
        bg.setStroke(dp(1), 0xFFE4E0D5);
        name.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(8);
        name.setLayoutParams(lp);
        return name;
    }

    /**
     * Returns true when logged in; otherwise it toasts and opens login, and callers abort.
     */
    private boolean requireLoginForEngage() {
        if (Session.logged()) return true;
        Toast.makeText(this, "请先登录后再操作", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    /**
     * 进入作品 10 秒后提示点赞；弹出 5 秒未操作即自动关闭。
     * 已点赞则提示送花。本次页面生命周期内只触发一次。
     */
    private void maybePromptEngage() {
        // prompted is set before posting, so later loads from onResume never schedule a second
        // prompt for this activity instance.
        if (prompted || work == null) return;
        prompted = true;
        promptHandler.postDelayed(() -> {
            // The runnable fires 10 seconds later, so it rechecks that the activity is still
            // alive.
            if (isFinishing() || isDestroyed() || work == null) return;
            // Liked works skip straight to the auto-closing flower offer.
            if (work.liked) chooseFlowerPackage(true);
            else showLikePrompt();
        }, 10_000L);
    }

    /** 展示可自动关闭的弹窗：5 秒内由用户操作即取消自动关闭。 */
    private void showTimedDialog(AlertDialog dialog) {
        // Closes any earlier timed dialog and cancels its timer before this one takes over.
        dismissPrompt();
        promptDialog = dialog;
        dialog.show();
        // Captures this specific dialog and checks isShowing, since the user may have closed it
        // already.
        promptClose = () -> {
            if (dialog.isShowing()) dialog.dismiss();
        };
        promptHandler.postDelayed(promptClose, 5_000L);
    }

    /** 取消待关闭计时并关闭当前提示弹窗。 */
    private void dismissPrompt() {
        if (promptClose != null) {
            // Removal works because the same Runnable instance that was posted is kept in
            // promptClose.
            promptHandler.removeCallbacks(promptClose);
            promptClose = null;
        }
        if (promptDialog != null && promptDialog.isShowing()) promptDialog.dismiss();
        promptDialog = null;
    }

    private void showLikePrompt() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("请为他点赞！")
                .setMessage("喜欢这篇作品，就为他点个赞吧。")
                .setPositiveButton("点赞", (d, w) -> {
                    // Closes the prompt here because toggleLike(true) skips its own dismissPrompt
                    // call.
                    dismissPrompt();
                    toggleLike(true);
                })
                .setNegativeButton("稍后", (d, w) -> dismissPrompt())
                .create();
        showTimedDialog(dialog);
    }

    private void toggleLike(boolean thenFlower) {
        // Only manual taps close prompts here; the prompt path has already closed its own dialog.
        if (!thenFlower) dismissPrompt();
        if (!requireLoginForEngage()) return;
        Type t = new TypeToken<ApiResp<Map<String, Object>>>() {}.getType();
        Api.post("/api/works/" + workId + "/like", Api.body(), t,
                new Api.Callback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // A missing or non-Boolean "liked" value yields false.
                        work.liked = Boolean.TRUE.equals(data.get("liked"));
                        // Gson decodes JSON numbers in an Object map as Double, so longOf
                        // converts, for example, 12.0 to 12.
                        work.likeCount = longOf(data.get("likeCount"));
                        renderEngage();
                        // Refetches so the liker list reflects the change.
                        loadEngagement();
                        Toast.makeText(WorkDetailActivity.this,
                                work.liked ? "点赞成功" : "已取消点赞",
                                Toast.LENGTH_SHORT).show();
                        // After a like from the prompt, the flower offer follows as another timed
                        // dialog; an unlike ends the chain.
                        if (thenFlower && work.liked) chooseFlowerPackage(true);
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(WorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void chooseFlowerPackage(boolean autoClose) {
        if (!autoClose) dismissPrompt();
        if (!requireLoginForEngage()) return;
        // 套餐：赠送朵数 / 对应模拟支付价（元）。
        final int[] counts = {3, 5, 7};
        final String[] prices = {"0.90", "1.60", "1.90"};
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp(10), dp(8), dp(10), dp(4));
        for (int i = 0; i < counts.length; i++) {
            // Copies the loop index into a final variable so the click lambda can capture it.
            final int idx = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), dp(8), dp(10), dp(8));
            TypedValue tv = new TypedValue();
            // Resolves the theme's selectable background so each row shows touch feedback.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true);
            row.setBackgroundResource(tv.resourceId);

            BouquetView bv = new BouquetView(this);
            bv.setFlowers(counts[i]);
            row.addView(bv, new LinearLayout.LayoutParams(dp(50), dp(44)));

            TextView label = new TextView(this);
            label.setText(counts[i] + " 朵 · ¥" + prices[i]);
            label.setTextSize(15);
            label.setTextColor(0xFF243B33);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llp.leftMargin = dp(14);
            row.addView(label, llp);

            row.setOnClickListener(v -> {
                // In auto mode the timed dialog is closed before confirming; in manual mode the
                // package dialog stays open behind the confirmation.
                if (autoClose) dismissPrompt();
                confirmFlower(counts[idx], prices[idx]);
            });
            list.addView(row);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(autoClose ? "请为他送花（当前为模拟支付）" : "送花给这篇作品（当前为模拟支付）")
                .setView(list)
                .setNegativeButton("稍后", (d, w) -> {
                    if (autoClose) dismissPrompt();
                })
                .create();
        // Only the prompted path gets the 5-second auto-close.
        if (autoClose) showTimedDialog(dialog);
        else dialog.show();
    }

    /** 二次确认并模拟支付，避免误触直接送花。 */
    private void confirmFlower(int flowers, String price) {
        new AlertDialog.Builder(this)
                .setTitle("确认送花")
                .setMessage("确认支付 ¥" + price + "，送 " + flowers + " 朵花。\n"
                        + "当前为模拟支付，确认后直接计为已支付。")
                .setPositiveButton("确认支付", (d, w) -> payFlower(flowers))
                .setNegativeButton("取消", null)
                .show();
    }

    /** 模拟支付流程：创建订单 -> 调用模拟支付接口 -> 刷新花朵数。 */
    private void payFlower(int flowers) {
        Type t = new TypeToken<ApiResp<Map<String, Object>>>() {}.getType();
        Api.post("/api/works/" + workId + "/flowers", Api.body("flowers", flowers), t,
                new Api.Callback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> order) {
                        // The order's outTradeNo is forwarded to the pay call, and it is null when
                        // the order payload is null.
                        Object tradeNo = order == null ? null : order.get("outTradeNo");
                        // Reuses the same map response type for the second request.
                        Api.post("/api/works/" + workId + "/flowers/pay", Api.body("outTradeNo", tradeNo), t,
                                new Api.Callback<Map<String, Object>>() {
                                    @Override
                                    public void onSuccess(Map<String, Object> paid) {
                                        // Takes the new total from the pay response; a missing or
                                        // non-number value gives 0 through longOf.
                                        work.flowerCount = longOf(paid.get("flowerCount"));
                                        renderEngage();
                                        // Refetches so the flower sender list includes the new
                                        // gift.
                                        loadEngagement();
                                        Toast.makeText(WorkDetailActivity.this,
                                                "送花成功，感谢您的支持！", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        Toast.makeText(WorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(WorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static long longOf(Object value) {
        // Null, strings and any other non-Number values become 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the timed dialog and every pending runnable, including a not-yet-fired 10-second
        // prompt.
        dismissPrompt();
        promptHandler.removeCallbacksAndMessages(null);
    }

    /** 把访谈正文按 [img]URL 拆成文字段与图片插入主体容器。 */
    private void renderInterviewBody() {
        interviewBody.removeAllViews();
        StringBuilder buf = new StringBuilder();
        String content = work.content == null ? "" : work.content;
        // The -1 limit keeps trailing empty strings, so blank lines survive the split.
        for (String line : content.split("\n", -1)) {
            // The line is trimmed before matching, so indented image lines still count.
            Matcher m = IMG_LINE.matcher(line.trim());
            if (m.matches()) {
                // Flushes accumulated text before the image so the original order is kept.
                addInterviewText(buf.toString());
                buf.setLength(0);
                addInterviewImage(m.group(1));
            } else {
                // A newline is added only when text is already buffered, so blank lines right
                // after an image are dropped. For example, "a\n[img] x\n\nb" renders "a", image x,
                // then "b".
                if (buf.length() > 0) buf.append('\n');
                buf.append(line);
            }
        }
        addInterviewText(buf.toString());
    }

    private void addInterviewText(String text) {
        // Skips whitespace-only segments, such as the empty text between two consecutive image
        // lines.
        if (text == null || text.trim().isEmpty()) return;
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(16.5f);
        tv.setTextColor(0xFF37413A);
        tv.setLineSpacing(dp(4), 1.05f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(16);
        interviewBody.addView(tv, lp);
    }

    private void addInterviewImage(String url) {
        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setBackgroundColor(0xFFF1EEE3);
        // Reserves height so the slot is visible while Glide loads the image.
        iv.setMinimumHeight(dp(200));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(22);
        interviewBody.addView(iv, lp);
        Glide.with(this).load(Api.BASE + url).into(iv);
    }

    private int dp(int v) {
        // Scales by screen density and rounds; with density 2.75, dp(10) gives 27.5, which rounds
        // to 28.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private void loadComments() {
        Type t = new TypeToken<ApiResp<List<Comment>>>() {}.getType();
        Api.get("/api/works/" + workId + "/comments", t, new Api.Callback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> data) {
                commentAdapter.submit(data);
                // A null list shows a count of 0.
                commentsHeader.setText("评论（" + (data == null ? 0 : data.size()) + "）");
            }

            @Override
            public void onError(String message) {
                // On failure the list keeps its old contents and only the count is removed from
                // the header.
                commentsHeader.setText("评论");
            }
        });
    }

    private void submitComment() {
        // Input is trimmed, and whitespace-only content is rejected before any request.
        String content = commentInput.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Type t = new TypeToken<ApiResp<Comment>>() {}.getType();
        Api.post("/api/works/" + workId + "/comments",
                Api.body("content", content), t, new Api.Callback<Comment>() {
                    @Override
                    public void onSuccess(Comment data) {
                        Toast.makeText(WorkDetailActivity.this, "评论发表成功", Toast.LENGTH_SHORT).show();
                        // The input is cleared and the list refetched, so the new comment comes
                        // from the server response.
                        commentInput.setText("");
                        loadComments();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(WorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle("删除作品")
                .setMessage("确定要删除这篇作品吗？删除后不可恢复。")
                .setPositiveButton("删除", (d, w) -> doDelete())
                .setNegativeButton("取消", null)
                .show();
    }

    private void doDelete() {
        Type t = new TypeToken<ApiResp<Object>>() {}.getType();
        Api.delete("/api/works/" + workId, t, new Api.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Toast.makeText(WorkDetailActivity.this, "作品已删除", Toast.LENGTH_SHORT).show();
                // The screen closes after a successful delete.
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(WorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
