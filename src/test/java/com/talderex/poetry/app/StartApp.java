/*
 * Starts BackendStub on a free port, points Api.BASE at it before any activity exists, and
 * launches whatever activity the manifest declares as launcher. It then asks the home list to load
 * again and runs the main looper until the list adapter reports a change or ten seconds pass.
 * Finally it draws the window into a bitmap and writes it to target/screen-home.png.
 */
package com.talderex.poetry.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStub;

/**
 * The start command (README): the backend stand-in, then the app from its manifest, pointed at it;
 * once the home list has loaded, a PNG of the screen. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub stub = BackendStub.start(0);
        Api.BASE = "http://127.0.0.1:" + stub.port();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView list = a.findViewById(R.id.recycler_latest);
        boolean[] loaded = {false};
        // Only onChanged is watched, so the flag is set by a whole-list notification such as
        // notifyDataSetChanged.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { loaded[0] = true; }
        });
        // The first answer may already have come during setup: load once more and wait for it.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) ((HomeFragment) f).reload();
        }
        // Each pass runs whatever the main looper has queued, where a delivered answer updates the
        // list, then sleeps 20 ms. After ten seconds the screenshot is taken anyway, and the log
        // line says not loaded.
        for (long end = System.currentTimeMillis() + 10_000; !loaded[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View screen = a.getWindow().getDecorView();
        // At xhdpi's density factor of 2, the 360dp by 640dp screen set in @Config is 720 by 1280
        // pixels.
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bmp));
        File png = new File("target/screen-home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home list " + (loaded[0] ? "loaded" : "not loaded") + "; screen saved to " + png);
        stub.stop();
    }
}
