/*
 * Checks the writer's feedback screen and the admin screens by driving their views against the
 * backend. Data is set up through AppTestBase's API helpers, then rows, filters and dialog buttons
 * are tapped, and the resulting notices and list contents are waited for. Several tests switch
 * sessions midway, logging in as the admin to act and back in as the writer to see the outcome.
 * Role gates are checked by starting a screen under the wrong account and seeing it close at once.
 */
package com.talderex.poetry.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

/** The writer's mailbox and the admin panel with its three screens. */
public class FeedbackAdminTest extends AppTestBase {

    /**
     * Taps the filter at that position in the screen's filter strip; the tests below find approved
     * works under 1, taken-down under 2, rejected under 3 and the remaining work under 4, while
     * for feedback a replied item leaves 1 and appears under 2.
     */
    private static void filter(android.app.Activity a, int index) {
        ((LinearLayout) a.findViewById(R.id.layout_filters)).getChildAt(index).performClick();
    }

    @Test
    public void writerSendsFeedbackAndReadsReply() {
        loginNewWriter();
        FeedbackActivity a = start(FeedbackActivity.class);
        // An empty message is refused locally, so the notice is read at once, without waiting.
        click(a, R.id.btn_send_feedback);
        assertEquals("反馈内容不能为空", toast());
        type(a, R.id.input_feedback, "希望增加夜间模式");
        click(a, R.id.btn_send_feedback);
        waitForToast("反馈已发送，等待管理员回信");
        View list = a.findViewById(R.id.recycler_feedback);
        // The list reloads after sending and shows the new item as awaiting a reply, with its
        // reply area hidden.
        waitFor(() -> count(list) == 1);
        assertEquals("待回复", text(row(list, 0), R.id.fb_status));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.fb_reply_box).getVisibility());
        // The input is cleared after a successful send.
        assertEquals("", text(a, R.id.input_feedback));
    }

    @Test
    public void mailboxAndPanelCloseForTheWrongUser() {
        loginNewUser();
        FeedbackActivity f = start(FeedbackActivity.class);
        // Both screens check the role while starting and close themselves, so the notice is
        // already there when start returns.
        assertEquals("反馈信箱仅作家可用", toast());
        assertTrue(f.isFinishing());
        AdminActivity a = start(AdminActivity.class);
        assertEquals("仅管理员可用", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void adminPanelOpensItsScreens() {
        loginAdmin();
        AdminActivity a = start(AdminActivity.class);
        click(a, R.id.btn_admin_review);
        Intent review = nextStarted();
        assertEquals(AdminWorksActivity.class.getName(), review.getComponent().getClassName());
        // Review opens the works screen at status 0; the works button passes either -1 or no
        // status, which getIntExtra with a -1 default cannot tell apart.
        assertEquals(0, review.getIntExtra("status", -1));
        click(a, R.id.btn_admin_works);
        assertEquals(-1, nextStarted().getIntExtra("status", -1));
        click(a, R.id.btn_admin_users);
        assertEquals(AdminUsersActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, R.id.btn_admin_feedback);
        assertEquals(AdminFeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void adminReviewsTakesDownRepublishesAndDeletes() {
        User writer = loginNewWriter();
        // Two pending poems; the reject notice below shows that the list puts the later one, 二,
        // first.
        publish("poetry", "一", "一行", null);
        publish("poetry", "二", "两行", null);
        loginAdmin();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                AdminWorksActivity.class).putExtra("status", 0);
        AdminWorksActivity a = start(AdminWorksActivity.class, i);
        View list = a.findViewById(R.id.recycler_admin_works);
        waitFor(() -> count(list) == 2);
        // The second action button rejects; the first, labelled for approval, then approves the
        // remaining work.
        row(list, 0).findViewById(R.id.aw_btn_action2).performClick();
        waitForToast("已驳回：《二》");
        waitFor(() -> count(list) == 1);
        assertEquals("通过", text(row(list, 0), R.id.aw_btn_action1));
        row(list, 0).findViewById(R.id.aw_btn_action1).performClick();
        waitForToast("已通过：《一》");
        waitFor(() -> count(list) == 0);
        filter(a, 1);
        // The first button's label follows the work's state: take down while published, republish
        // once taken down.
        waitFor(() -> count(list) == 1 && "下架".equals(text(row(list, 0), R.id.aw_btn_action1)));
        row(list, 0).findViewById(R.id.aw_btn_action1).performClick();
        waitForToast("已下架：《一》");
        waitFor(() -> count(list) == 0);
        filter(a, 2);
        waitFor(() -> count(list) == 1 && "重新上架".equals(text(row(list, 0), R.id.aw_btn_action1)));
        row(list, 0).findViewById(R.id.aw_btn_action1).performClick();
        waitForToast("已重新上架：《一》");
        waitFor(() -> count(list) == 0);
        filter(a, 3);
        waitFor(() -> count(list) == 1 && "未通过".equals(text(row(list, 0), R.id.aw_status)));
        row(list, 0).findViewById(R.id.aw_btn_delete).performClick();
        // Deleting asks for confirmation; the positive button confirms.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("作品已删除");
        waitFor(() -> count(list) == 0);
        filter(a, 4);
        waitFor(() -> count(list) == 1);
        assertEquals("已发布", text(row(list, 0), R.id.aw_status));
        assertEquals("一", text(row(list, 0), R.id.aw_title));
        // The meta line starts with the writer's name and the type label.
        assertTrue(text(row(list, 0), R.id.aw_meta).startsWith(writer.name + " · 诗歌 · "));
    }

    @Test
    public void adminManagesUsers() {
        loginNewWriter();
        publish("poetry", "静夜思", "床前明月光", null);
        loginAdmin();
        AdminUsersActivity a = start(AdminUsersActivity.class);
        View list = a.findViewById(R.id.recycler_admin_users);
        // Two accounts exist before any is added.
        waitFor(() -> count(list) == 2);

        click(a, R.id.btn_add_user);
        View form = dialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.dlg_phone)).setText("1390000000");
        ((EditText) form.findViewById(R.id.dlg_name)).setText("杜甫");
        ((EditText) form.findViewById(R.id.dlg_password)).setText("dufu123");
        form.findViewById(R.id.dlg_role_writer).performClick();
        // A ten-digit phone fails locally and the dialog stays open with its fields kept, so only
        // the phone needs correcting.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("请输入正确的 11 位手机号", toast());
        assertTrue(dialog().isShowing());
        ((EditText) form.findViewById(R.id.dlg_phone)).setText("13900000002");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("用户已创建");
        // The new account appears once the list reloads.
        waitFor(() -> count(list) == 3);

        // Searching by keyword narrows the list to the new account, created with the writer role.
        type(a, R.id.input_keyword, "杜");
        click(a, R.id.btn_search);
        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("作家", text(row, R.id.au_role));
        row.findViewById(R.id.au_btn_edit).performClick();
        form = dialog().getWindow().getDecorView();
        // The edit dialog hides the password field.
        assertEquals(View.GONE, form.findViewById(R.id.dlg_password).getVisibility());
        ((EditText) form.findViewById(R.id.dlg_name)).setText("杜子美");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("用户已更新");
        waitFor(() -> "杜子美".equals(text(row(list, 0), R.id.au_name)));

        type(a, R.id.input_keyword, "李白");
        click(a, R.id.btn_search);
        waitFor(() -> "李白".equals(text(row(list, 0), R.id.au_name)));
        row(list, 0).findViewById(R.id.au_btn_reset).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("密码已重置为 666666");
        // Logging in as the writer replaces the admin session, so the admin token is kept and then
        // put back with no user object.
        String adminToken = Session.token();
        assertEquals("李白", login("13900000001", "666666").name);
        Session.save(adminToken, null);
        // The list is still filtered to that writer, so it empties after the deletion.
        row(list, 0).findViewById(R.id.au_btn_delete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("用户已删除");
        waitFor(() -> count(list) == 0);
        // The admin works list comes back empty, so the poem published at the start went with its
        // writer.
        List<Work> works = call("GET", "/api/admin/works", null, new TypeToken<ApiResp<List<Work>>>() {}.getType());
        assertTrue(works.isEmpty());
    }

    @Test
    public void adminRepliesToFeedback() {
        loginNewWriter();
        // Feedback is posted through the API under the writer session.
        call("POST", "/api/feedback", Api.body("content", "希望增加夜间模式"), new TypeToken<ApiResp<Feedback>>() {}.getType());
        loginAdmin();
        AdminFeedbackActivity a = start(AdminFeedbackActivity.class);
        View list = a.findViewById(R.id.recycler_admin_feedback);
        waitFor(() -> count(list) == 1);
        assertEquals("来自：李白", text(row(list, 0), R.id.af_writer));
        row(list, 0).findViewById(R.id.af_btn_reply).performClick();
        // Confirming an empty reply is refused locally with a notice.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("回信内容不能为空", toast());
        // The test uses no id for the dialog's text field, so it takes the first EditText found in
        // the dialog.
        row(list, 0).findViewById(R.id.af_btn_reply).performClick();
        ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText("已安排");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("回信已发送");
        waitFor(() -> "已安排".equals(text(row(list, 0), R.id.af_reply_text)));
        // Once replied, the item leaves filter 1 and shows under filter 2.
        filter(a, 1);
        waitFor(() -> count(list) == 0);
        filter(a, 2);
        waitFor(() -> count(list) == 1);
        assertEquals("已安排", text(row(list, 0), R.id.af_reply_text));

        // Back as the writer, the mailbox shows the admin's reply and the replied status.
        login("13900000001", "123456");
        FeedbackActivity mine = start(FeedbackActivity.class);
        View own = mine.findViewById(R.id.recycler_feedback);
        waitFor(() -> count(own) == 1);
        assertEquals("已安排", text(row(own, 0), R.id.fb_reply_text));
        assertEquals("已回复", text(row(own, 0), R.id.fb_status));
    }
}
