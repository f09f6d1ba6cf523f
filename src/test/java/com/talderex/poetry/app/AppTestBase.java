/*
 * Shared Robolectric setup and helpers for the app's screen tests. A new BackendStub and a new
 * Api.BASE come with each test. The helpers are of two kinds: call, and the account and work
 * helpers built on it, go straight through Api, wait for the reply and save sessions as the
 * screens would, while start, type, click, row, dialog and nextStarted drive and read activities.
 * Replies come back on other threads, so anything a request triggers is checked through waitFor,
 * which keeps running the main looper.
 */
package com.talderex.poetry.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendStub;

/** Starts the backend stand-in on a free port for each test and points Api.BASE at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Replaced in startBackend before every test and stopped in stopBackend after it.
     */
    protected BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0);
        // Api.BASE is static, so every request the app makes during this test goes to this port.
        Api.BASE = "http://127.0.0.1:" + stub.port();
    }

    @After
    public void stopBackend() {
        stub.stop();
        // Tears down Glide's global instance so one test's image loading state is not reused by
        // the next.
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier done) {
        // Ten seconds from now; past that the loop fails with a timed out assertion.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs callbacks posted to the main thread, including those the network layer hands
            // back, before checking the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short pause lets background work progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A call through the app's own Api, waited for; returns data or throws with the message. */
    protected static <T> T call(String method, String path, Object body, Type type) {
        // out[1] stays null until a callback runs, then holds "ok" or the error message; out[0]
        // holds the data on success. An error with a null message would leave out[1] null and end
        // in the timeout.
        Object[] out = new Object[2];
        Api.request(method, path, body, type, new Api.Callback<T>() {
            @Override public void onSuccess(T data) { out[0] = data; out[1] = "ok"; }
            @Override public void onError(String msg) { out[1] = msg; }
        });
        waitFor(() -> out[1] != null);
        // A failed request fails the test with the server's message.
        if (!"ok".equals(out[1])) throw new AssertionError(out[1]);
        @SuppressWarnings("unchecked") T data = (T) out[0];
        return data;
    }

    protected static User register(String phone, String name, String gender, boolean writer) {
        // Every account made here gets the password 123456, which the tests use when logging back
        // in.
        return call("POST", "/api/auth/register", Api.body("phone", phone, "name", name, "gender", gender,
                "password", "123456", "isWriter", writer), new TypeToken<ApiResp<User>>() {}.getType());
    }

    /** Logs in through the API and saves the session, as LoginActivity does. */
    protected static User login(String phone, String password) {
        Api.LoginResult r = call("POST", "/api/auth/login", Api.body("phone", phone, "password", password),
                new TypeToken<ApiResp<Api.LoginResult>>() {}.getType());
        // Saving the session makes later calls carry this user's token.
        Session.save(r.token, r.user);
        return r.user;
    }

    protected static User loginAdmin() {
        return login(BackendStub.ADMIN_PHONE, BackendStub.ADMIN_PASSWORD);
    }

    protected static User loginNewWriter() {
        register("13900000001", "李白", "男", true);
        return login("13900000001", "123456");
    }

    protected static User loginNewUser() {
        register("13900000002", "杜甫", "男", false);
        return login("13900000002", "123456");
    }

    protected static Work publish(String type, String title, String content, String imageUrl) {
        return call("POST", "/api/works", Api.body("type", type, "title", title, "content", content,
                "imageUrl", imageUrl), new TypeToken<ApiResp<Work>>() {}.getType());
    }

    protected static void approve(long id) {
        // Needs an admin session; publishedPoem calls it after loginAdmin.
        call("PUT", "/api/admin/works/" + id + "/review", Api.body("action", "approve"),
                new TypeToken<ApiResp<Work>>() {}.getType());
    }

    /** A published poem by a new writer; the session ends as that writer. */
    protected static Work publishedPoem(String title) {
        User writer = loginNewWriter();
        // The writer's token is kept so the session can be put back after the admin login replaces
        // it.
        String token = Session.token();
        Work w = publish("poetry", title, "床前明月光\n疑是地上霜", null);
        loginAdmin();
        approve(w.id);
        // Restores the writer session locally; no new login request is made.
        Session.save(token, writer);
        return w;
    }

    protected static <A extends Activity> A start(Class<A> cls, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(cls, intent);
        // setup() takes the activity through create, start and resume, so work done in onCreate,
        // such as a role check, has already run.
        return c.setup().get();
    }

    protected static <A extends Activity> A start(Class<A> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static int count(View recycler) {
        RecyclerView rv = (RecyclerView) recycler;
        // A list with no adapter counts as zero rows, so waitFor can poll before the list is
        // filled.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the list out and returns the view of row i. */
    protected static View row(View recycler, int i) {
        RecyclerView rv = (RecyclerView) recycler;
        // An exact 1080 by 20000 size lays out enough rows for findViewHolderForAdapterPosition to
        // return them; a row outside that area would give null and fail here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        // Searches from the decor view, so ids anywhere in the window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String dialogTitle() {
        // The title view of an appcompat AlertDialog carries the alertTitle id.
        return text(dialog().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }

    protected static AlertDialog dialog() {
        // The cast fails if the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        // Idles the main looper so work the button posts, such as dismissing the dialog or
        // starting a request, runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root, itself included, that matches. */
    protected static View find(View root, Predicate<View> match) {
        // Depth-first, parent before children, returning null when nothing matches.
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), match);
            if (v != null) return v;
        }
        return null;
    }

    protected static Intent nextStarted() {
        // Takes the next intent from Robolectric's queue of started activities; null when none is
        // waiting.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
