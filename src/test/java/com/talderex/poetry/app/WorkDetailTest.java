/*
 * Opens WorkDetailActivity for works created through the API and checks what guests, readers and
 * owners see and can send. open waits until the title is filled or the screen is closing, then
 * waits 300 ms more so that a second load lands before any assertion. openAsReader creates a
 * published poem and only then logs in another user, so the viewer is not the owner. idleFor
 * advances the main looper's clock, which drives the timed engage prompt.
 */
package com.talderex.poetry.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Work detail: cards, like, flowers, the engage prompt, comments and delete. */
public class WorkDetailTest extends AppTestBase {

    private static WorkDetailActivity open(long id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkDetailActivity.class).putExtra("id", id);
        WorkDetailActivity a = start(WorkDetailActivity.class, i);
        // The isFinishing branch stops the wait from hanging when the work cannot be loaded and
        // the screen closes, as in unknownWorkCloses.
        waitFor(() -> !text(a, R.id.detail_title).isEmpty() || a.isFinishing());
        // onCreate and onResume both load: let the second answer land too.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        return a;
    }

    /** A reader, logged in, on a published poem by another user. */
    private WorkDetailActivity openAsReader() {
        Work w = publishedPoem("静夜思");
        loginNewUser();
        return open(w.id);
    }

    private static void idleFor(int seconds) {
        // Runs the tasks due within that many seconds on the looper's clock, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void poemDetail() {
        Work w = publishedPoem("静夜思");
        Session.clear();
        WorkDetailActivity a = open(w.id);
        assertEquals("静夜思", text(a, R.id.detail_title));
        assertEquals("床前明月光\n疑是地上霜", text(a, R.id.poem_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_poem).getVisibility());
        // A published work viewed by a guest shows no status badge and no owner actions.
        assertEquals(View.GONE, a.findViewById(R.id.badge_status).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.actions_owner).getVisibility());
        assertTrue(text(a, R.id.detail_meta).startsWith("李白 · 诗歌 · "));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_comment_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.comment_input).getVisibility());
    }

    @Test
    public void ownPendingPhotoAndInterview() {
        loginNewWriter();
        Work photo = publish("photo", "秋", "一片落叶", "/files/x");
        WorkDetailActivity a = open(photo.id);
        assertEquals("待审核", text(a, R.id.badge_status));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_photo).getVisibility());
        assertEquals("一片落叶", text(a, R.id.photo_note));
        assertTrue(text(a, R.id.detail_meta).contains(" · 摄影 · "));
        assertEquals(View.VISIBLE, a.findViewById(R.id.actions_owner).getVisibility());

        // ' [img] /files/a ' and '[img]/files/b' each become an ImageView despite the spaces.
        // '[img] a b' is not taken as a picture, so it is joined with the next line into one
        // TextView, giving four children.
        Work story = publish("interview", "访谈", "开头\n [img] /files/a \n[img]/files/b\n[img] a b\n结尾", null);
        a = open(story.id);
        LinearLayout body = a.findViewById(R.id.interview_body);
        assertEquals(4, body.getChildCount());
        assertEquals("开头", ((TextView) body.getChildAt(0)).getText().toString());
        assertTrue(body.getChildAt(1) instanceof ImageView);
        assertTrue(body.getChildAt(2) instanceof ImageView);
        assertEquals("[img] a b\n结尾", ((TextView) body.getChildAt(3)).getText().toString());
    }

    @Test
    public void unknownWorkCloses() {
        // Id 999 names no work, so the load fails, the screen shows its message and closes.
        WorkDetailActivity a = open(999);
        assertTrue(a.isFinishing());
        assertEquals("作品不存在", toast());
    }

    @Test
    public void likeAndUnlike() {
        WorkDetailActivity a = openAsReader();
        click(a, R.id.btn_like);
        waitFor(() -> a.findViewById(R.id.like_people_row).getVisibility() == View.VISIBLE);
        assertEquals("点赞成功", toast());
        // Counts carry a unit: one like reads 1人, and after unliking the count reads 0人.
        assertEquals("1人", text(a, R.id.like_count));
        assertEquals("杜甫", ((TextView) ((LinearLayout) a.findViewById(R.id.like_people)).getChildAt(0)).getText().toString());
        click(a, R.id.btn_like);
        waitForToast("已取消点赞");
        waitFor(() -> a.findViewById(R.id.like_people_row).getVisibility() == View.GONE);
        assertEquals("0人", text(a, R.id.like_count));
    }

    @Test
    public void guestEngageAsksForLogin() {
        Work w = publishedPoem("静夜思");
        Session.clear();
        WorkDetailActivity a = open(w.id);
        click(a, R.id.btn_flower);
        assertEquals("请先登录后再操作", toast());
        // Besides the toast, a guest's tap starts LoginActivity; nextStarted returns that intent.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void sendFlowers() {
        WorkDetailActivity a = openAsReader();
        click(a, R.id.btn_flower);
        ((View) find(dialog().getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("5 朵")).getParent()).performClick();
        assertTrue(text(dialog().getWindow().getDecorView(), android.R.id.message).contains("送 5 朵花"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("送花成功，感谢您的支持！");
        // One reader sending five flowers gives 5人次, so the count is of flowers, not of people.
        assertEquals("5人次", text(a, R.id.flower_count));
        waitFor(() -> a.findViewById(R.id.flower_people_row).getVisibility() == View.VISIBLE);
    }

    @Test
    public void engagePromptLikeThenFlowerOffer() {
        WorkDetailActivity a = openAsReader();
        // The prompt is timed: at 9 seconds there is still no dialog, and at 10 seconds the like
        // request appears.
        idleFor(9);
        assertEquals(null, dialog());
        idleFor(1);
        assertEquals("请为他点赞！", dialogTitle());
        idleFor(5);
        assertFalse(dialog().isShowing());

        // A fresh screen on the same work restarts the timer; this time the reader accepts the
        // like.
        a = open(a.getIntent().getLongExtra("id", 0));
        idleFor(10);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("点赞成功");
        // Once the reader has liked the work, the prompt moves on to the flower offer, which also
        // closes itself after five seconds.
        assertTrue(dialogTitle().startsWith("请为他送花"));
        idleFor(5);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void likedReaderIsOfferedFlowers() {
        Work w = publishedPoem("静夜思");
        // The like is made through the API before the screen opens, so at 10 seconds the prompt
        // skips the like request and offers flowers.
        call("POST", "/api/works/" + w.id + "/like", null, new com.google.gson.reflect.TypeToken<ApiResp<Object>>() {}.getType());
        open(w.id);
        idleFor(10);
        assertEquals("请为他送花（当前为模拟支付）",
                dialogTitle());
    }

    @Test
    public void commentsListAndPost() {
        WorkDetailActivity a = openAsReader();
        click(a, R.id.btn_comment);
        assertEquals("评论内容不能为空", toast());
        // Spaces around the comment are trimmed: ' 好诗 ' is stored and shown as 好诗.
        type(a, R.id.comment_input, " 好诗 ");
        click(a, R.id.btn_comment);
        waitForToast("评论发表成功");
        // The header count changes after the comments reload, so wait for it before reading row 0.
        waitFor(() -> "评论（1）".equals(text(a, R.id.comments_header)));
        View row = row(a.findViewById(R.id.recycler_comments), 0);
        assertEquals("杜甫", text(row, R.id.comment_user));
        assertEquals("好诗", text(row, R.id.comment_content));
        assertEquals("", text(a, R.id.comment_input));
    }

    @Test
    public void ownerDeletesWork() {
        loginNewWriter();
        Work w = publish("poetry", "草稿", "一行", null);
        WorkDetailActivity a = open(w.id);
        // The edit button opens PublishActivity with the work's id extra, the same extra
        // editChangesTitle uses to load a work.
        click(a, R.id.btn_edit);
        Intent edit = nextStarted();
        assertEquals(PublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(w.id, edit.getLongExtra("id", 0));
        click(a, R.id.btn_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("作品已删除");
        assertTrue(a.isFinishing());
        // Reopening the deleted id closes the screen at once, so the work is gone on the server
        // too.
        assertTrue(open(w.id).isFinishing());
    }
}
