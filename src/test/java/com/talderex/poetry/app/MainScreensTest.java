/*
 * Tests the main screen's tabs and the Mine tab's gates for each role: guest, plain user, writer
 * and admin. Works and accounts are made through AppTestBase's API helpers. Then MainActivity is
 * started, a bottom navigation tab is selected, and rows or buttons are read and tapped. A gated
 * button must show a notice and start nothing, while an allowed one must start the expected
 * activity. The logout test also confirms, with its own HTTP client, that the server stops
 * accepting the old token.
 */
package com.talderex.poetry.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Start, Home, Writers and Mine with its gates and logout. */
public class MainScreensTest extends AppTestBase {

    private MainActivity mine() {
        MainActivity a = start(MainActivity.class);
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_mine);
        // The Mine tab's views are only created after selection, so the test waits until the user
        // card exists.
        waitFor(() -> a.findViewById(R.id.card_user) != null);
        return a;
    }

    private void assertGate(MainActivity a, int button, String notice) {
        click(a, button);
        assertEquals(notice, toast());
        // A gated button must not start any activity.
        assertEquals(null, nextStarted());
    }

    @Test
    public void homeShowsLatestWorksAndOpensOne() {
        // Leaves an approved poem and the writer's session.
        Work w = publishedPoem("静夜思");
        MainActivity a = start(MainActivity.class);
        View list = a.findViewById(R.id.recycler_latest);
        waitFor(() -> count(list) == 1);
        View card = row(list, 0);
        assertEquals("静夜思", text(card, R.id.work_title));
        // A poem card shows the poem's text as its cover.
        assertEquals("床前明月光\n疑是地上霜", text(card, R.id.poem_cover));
        assertEquals("诗歌", text(card, R.id.badge_type));
        assertTrue(text(card, R.id.work_meta).startsWith("李白 · "));
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        assertEquals("首页", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
        card.performClick();
        Intent open = nextStarted();
        assertEquals(WorkDetailActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the card opens the detail screen with the work's id.
        assertEquals(w.id, open.getLongExtra("id", 0));
    }

    @Test
    public void writersTabListsWriters() {
        publishedPoem("静夜思");
        MainActivity a = start(MainActivity.class);
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_writers);
        // The writers list exists only once its tab has been created, so the wait checks for the
        // view before counting.
        waitFor(() -> a.findViewById(R.id.recycler_writers) != null && count(a.findViewById(R.id.recycler_writers)) == 1);
        View writer = row(a.findViewById(R.id.recycler_writers), 0);
        // The avatar shows the first character of the writer's name.
        assertEquals("李", text(writer, R.id.writer_avatar));
        assertEquals("已发表 1 件作品 · 最近《静夜思》", text(writer, R.id.writer_stats));
    }

    @Test
    public void guestGates() {
        MainActivity a = mine();
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_guest).getVisibility());
        // A guest sees the guest card and no profile button, yet a direct tap on the hidden button
        // still gives the login notice.
        assertEquals(View.GONE, a.findViewById(R.id.btn_profile).getVisibility());
        assertGate(a, R.id.btn_publish_guest, "请先登录");
        assertGate(a, R.id.btn_profile, "请先登录");
        assertGate(a, R.id.btn_feedback, "请先登录");
        click(a, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void plainUserGates() {
        loginNewUser();
        MainActivity a = mine();
        assertEquals("用户 · 男", text(a, R.id.user_role));
        // The manage-works button is hidden for a plain user, but a direct tap still shows the
        // gate notice.
        assertEquals(View.GONE, a.findViewById(R.id.btn_myworks).getVisibility());
        assertGate(a, R.id.btn_myworks, "只有作家才能管理作品");
        assertGate(a, R.id.btn_publish, "只有作家才能发表作品");
        assertGate(a, R.id.btn_feedback, "反馈信箱仅作家可用");
        assertGate(a, R.id.btn_admin, "管理后台仅管理员可用");
    }

    @Test
    public void writerSeesRoleAndReachesPublish() {
        register("13900000003", "李清照", "女", true);
        login("13900000003", "123456");
        MainActivity a = mine();
        // Role and gender appear together, and the avatar is the first character of the name.
        assertEquals("作家 · 女", text(a, R.id.user_role));
        assertEquals("李", text(a, R.id.avatar));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_publish).getVisibility());
        click(a, R.id.btn_publish);
        assertEquals(PublishActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertGate(a, R.id.btn_admin, "管理后台仅管理员可用");
    }

    @Test
    public void adminSeesRoleAndPanel() {
        loginAdmin();
        MainActivity a = mine();
        assertEquals("管理员 · 男", text(a, R.id.user_role));
        // The admin sees no publish button.
        assertEquals(View.GONE, a.findViewById(R.id.btn_publish).getVisibility());
        click(a, R.id.btn_admin);
        assertEquals(AdminActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loginNewWriter();
        String token = Session.token();
        MainActivity a = mine();
        // The session store's lock, held through the tap: a request that read the token off the
        // main thread would read it only after Session.clear().
        SharedPreferences prefs = a.getSharedPreferences("poetry_session", Context.MODE_PRIVATE);
        // The lock is a private field of the platform's SharedPreferences implementation, reached
        // through reflection.
        Field lock = prefs.getClass().getDeclaredField("mLock");
        lock.setAccessible(true);
        synchronized (lock.get(prefs)) {
            click(a, R.id.btn_logout);
        }
        assertEquals("已退出登录", toast());
        assertFalse(Session.logged());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_guest).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_user).getVisibility());
        // The server drops the token too, once the logout request has landed.
        waitFor(() -> refused(token));
    }

    /**
     * One client for every poll; it sends no session of its own.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Asks the backend with the token alone, leaving Session as the app left it. */
    private static boolean refused(String token) {
        // The token goes in the X-Token header; a reply carrying the not-logged-in message counts
        // as refused.
        Request r = new Request.Builder().url(Api.BASE + "/api/works/my").header("X-Token", token).build();
        try (Response resp = CLIENT.newCall(r).execute()) {
            return resp.body().string().contains("请先登录");
        } catch (IOException e) {
            // A network failure fails the test instead of counting as not refused.
            throw new AssertionError(e);
        }
    }
}
