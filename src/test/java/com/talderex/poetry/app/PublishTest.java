/*
 * Drives the publish form and the My works list under Robolectric, then checks each outcome on
 * screen and also by asking the API directly through call. form starts PublishActivity and fills
 * type, title and content. pickPicture answers the picker request the screen started, using an
 * in-memory content URI. submit clicks, waits for the given toast and expects the screen to
 * finish. Each test logs in a new writer before it starts any screen.
 */
package com.talderex.poetry.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.List;

/** Publish, edit, My works and delete by long press. */
public class PublishTest extends AppTestBase {

    /**
     * Bytes served as the picked file; publishThreeKindsAndSeeThemInMyWorks downloads the stored
     * upload and compares its length with this array's.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};

    /** Picks a picture through the system picker that the screen started, and waits for its upload. */
    private static void pickPicture(PublishActivity a) {
        click(a, R.id.btn_pick_image);
        // The click must have started an activity for result; receiveResult below answers that
        // same pending request with its intent.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://pictures/1");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitForToast("图片已上传");
    }

    private static PublishActivity form(int type, String title, String content) {
        PublishActivity a = start(PublishActivity.class);
        a.<android.widget.RadioButton>findViewById(type).setChecked(true);
        type(a, R.id.input_title, title);
        type(a, R.id.input_content, content);
        return a;
    }

    private static void submit(PublishActivity a, String notice) {
        click(a, R.id.btn_submit);
        waitForToast(notice);
        // A successful save finishes the screen; refused checks leave it open, as
        // publishChecksSendNothing asserts.
        assertTrue(a.isFinishing());
    }

    @Test
    public void publishThreeKindsAndSeeThemInMyWorks() throws Exception {
        loginNewWriter();
        submit(form(R.id.type_poetry, "静夜思", "床前明月光"), "已提交，等待审核");

        PublishActivity photo = form(R.id.type_photo, "秋叶", "一片落叶");
        pickPicture(photo);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.img_preview).getVisibility());
        submit(photo, "已提交，等待审核");

        PublishActivity story = form(R.id.type_interview, "访谈", "开头");
        pickPicture(story);
        // For the interview type the picture goes into the body as its own line: [img], then the
        // uploaded /files/ path, then a newline.
        assertTrue(text(story, R.id.input_content).matches("开头\n\\[img\\]/files/\\S+\n"));
        submit(story, "已提交，等待审核");

        List<Work> mine = call("GET", "/api/works/my", null, new TypeToken<ApiResp<List<Work>>>() {}.getType());
        // The photo was submitted second of three, so it sits at index 1 whichever way the list is
        // ordered.
        Work p = mine.get(1);
        assertEquals("photo", p.type);
        try (java.io.InputStream in = new java.net.URL(Api.BASE + p.imageUrl).openStream()) {
            assertEquals(PNG.length, in.readAllBytes().length);
        }
        assertEquals(null, mine.get(0).imageUrl);

        MyWorksActivity list = start(MyWorksActivity.class);
        waitFor(() -> count(list.findViewById(R.id.recycler_myworks)) == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("待审核", text(row(list.findViewById(R.id.recycler_myworks), i), R.id.badge_status));
        }
        // Row 0 carries the interview label (RulesTest maps interview to 摄影诗), so the list puts
        // the newest work first.
        assertEquals("摄影诗", text(row(list.findViewById(R.id.recycler_myworks), 0), R.id.badge_type));
        click(list, R.id.btn_new);
        assertEquals(PublishActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void publishChecksSendNothing() {
        loginNewWriter();
        // A title of one space counts as blank, so the check trims before it tests.
        PublishActivity a = form(R.id.type_poetry, " ", "床前明月光");
        click(a, R.id.btn_submit);
        assertEquals("请输入标题", toast());
        type(a, R.id.input_title, "静夜思");
        type(a, R.id.input_content, " ");
        click(a, R.id.btn_submit);
        assertEquals("请输入正文", toast());
        a.<android.widget.RadioButton>findViewById(R.id.type_photo).setChecked(true);
        click(a, R.id.btn_submit);
        assertEquals("请先选择一张图片", toast());
        assertFalse(a.isFinishing());
        // None of the three refused submits reached the server: the writer still has no works.
        List<Work> mine = call("GET", "/api/works/my", null, new TypeToken<ApiResp<List<Work>>>() {}.getType());
        assertTrue(mine.isEmpty());
    }

    @Test
    public void editChangesTitle() {
        loginNewWriter();
        // Created through the API rather than the form, so only the edit path runs through the
        // screen.
        Work w = publish("photo", "秋", "落叶", "/files/x");
        // The id extra makes the screen load that work and save it as an update, which toasts
        // 作品已更新 instead of the submit notice.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("id", w.id);
        PublishActivity a = start(PublishActivity.class, i);
        // The fields fill only after the load answers, so wait for the title.
        waitFor(() -> "秋".equals(text(a, R.id.input_title)));
        assertTrue(a.<android.widget.RadioButton>findViewById(R.id.type_photo).isChecked());
        type(a, R.id.input_title, "深秋");
        submit(a, "作品已更新");
        Work now = call("GET", "/api/works/" + w.id, null, new TypeToken<ApiResp<Work>>() {}.getType());
        assertEquals("深秋", now.title);
        assertEquals("/files/x", now.imageUrl);
    }

    @Test
    public void longPressDeletesFromMyWorks() {
        loginNewWriter();
        publish("poetry", "一", "一行", null);
        publish("poetry", "二", "两行", null);
        MyWorksActivity a = start(MyWorksActivity.class);
        View list = a.findViewById(R.id.recycler_myworks);
        waitFor(() -> count(list) == 2);
        row(list, 0).performLongClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("作品已删除");
        waitFor(() -> count(list) == 1);
        // The remaining row is 一, which was published first, so row 0 held 二 and the long press
        // removed the newer work.
        assertEquals("一", text(row(list, 0), R.id.work_title));
    }
}
