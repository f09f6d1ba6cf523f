/*
 * Checks rules that need no screen: Work's excerpt, type label and short date, how Session treats
 * an empty token, and how Api.get reports server refusals and a dead connection through its
 * callback.
 */
package com.talderex.poetry.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

/** The model's rules, the session and Api's messages. */
public class RulesTest extends AppTestBase {

    @Test
    public void workExcerptLabelAndDate() {
        Work w = new Work();
        w.content = "  第一行 \n\n[img]/files/a\n第二行\n第三行\n第四行";
        // Lines are trimmed, blank lines and the [img] line are dropped, and the first three lines
        // left are kept.
        assertEquals("第一行\n第二行\n第三行", w.excerpt(3));
        w.content = null;
        assertEquals("", w.excerpt(3));
        w.type = "poetry";
        assertEquals("诗歌", w.typeLabel());
        w.type = "interview";
        assertEquals("摄影诗", w.typeLabel());
        w.type = null;
        // A null type falls back to the photo label.
        assertEquals("摄影", w.typeLabel());
        w.createTime = "2026-12-16 23:50:56";
        assertEquals("2026-12-16", w.shortDate());
        w.createTime = "2026-12";
        // A value too short to hold a whole date gives an empty string, not part of one.
        assertEquals("", w.shortDate());
    }

    @Test
    public void emptyTokenIsLoggedOut() {
        User u = new User();
        u.name = "李白";
        // The user is stored even with an empty token, but logged() needs a non-empty one.
        Session.save("", u);
        assertFalse(Session.logged());
        assertEquals("李白", Session.user().name);
        Session.save("t", u);
        assertTrue(Session.logged());
        Session.clear();
        assertEquals(null, Session.user());
    }

    @Test
    public void apiShowsServerMessageOrConnectionFailure() {
        String[] msg = new String[1];
        Api.Callback<Object> cb = new Api.Callback<Object>() {
            @Override public void onSuccess(Object data) { msg[0] = "ok"; }
            @Override public void onError(String m) { msg[0] = m; }
        };
        Api.get("/api/admin/users", new TypeToken<ApiResp<Object>>() {}.getType(), cb);
        waitFor(() -> msg[0] != null);
        // Without a token, the server's msg for the refusal reaches onError unchanged.
        assertEquals("请先登录", msg[0]);
        loginNewWriter();
        msg[0] = null;
        Api.get("/api/admin/users", new TypeToken<ApiResp<Object>>() {}.getType(), cb);
        waitFor(() -> msg[0] != null);
        assertEquals("仅管理员可用", msg[0]);
        // With the server stopped, the next call fails to connect and is reported with a fixed
        // prefix instead of a server msg.
        stub.stop();
        msg[0] = null;
        Api.get("/api/works/latest", new TypeToken<ApiResp<Object>>() {}.getType(), cb);
        waitFor(() -> msg[0] != null);
        assertTrue(msg[0], msg[0].startsWith("网络连接失败："));
    }
}
