/*
 * Screen for creating or editing a work. onCreate reads an id extra: a positive id means edit, so
 * load fetches the work and fills the type, title, content and image, and submit later sends PUT
 * to that work instead of POST to the collection. Picking an image copies it into the cache
 * directory and uploads it, then either sets it as the single picture for the photo type or
 * appends it to the content as an [img] line for the other types. imageUrl is the state that
 * showImage, onPicked and submit share.
 */
package com.talderex.poetry.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * 发表 / 编辑作品：诗歌、摄影（一张图 + 说明）、摄影诗（正文中以 [img]URL 行插图）。
 * 带 "id" 时为编辑，先回填再 PUT。
 */
public class PublishActivity extends AppCompatActivity {

    /**
     * 0, the extra's default, means a new work; any value above 0 is the id being edited.
     */
    private long workId;
    /**
     * Server path of the current picture, set by showImage from load or an upload; submit sends it
     * only for the photo type.
     */
    private String imageUrl;
    private RadioGroup typeGroup;
    private EditText titleInput, contentInput;
    private ImageView preview;
    /**
     * Registered as a field initialiser so registration happens before the activity is started,
     * which the activity result API requires.
     */
    private final ActivityResultLauncher<String> picker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        workId = getIntent().getLongExtra("id", 0);

        typeGroup = findViewById(R.id.group_type);
        titleInput = findViewById(R.id.input_title);
        contentInput = findViewById(R.id.input_content);
        preview = findViewById(R.id.img_preview);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_pick_image).setOnClickListener(v -> picker.launch("image/*"));
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        if (workId > 0) load();
    }

    /**
     * Maps the checked radio button to the type string sent to the server; any other state,
     * including none checked, falls back to poetry.
     */
    private String type() {
        int id = typeGroup.getCheckedRadioButtonId();
        if (id == R.id.type_photo) return "photo";
        return id == R.id.type_interview ? "interview" : "poetry";
    }

    /** 编辑：回填已有作品 */
    private void load() {
        Type t = new TypeToken<ApiResp<Work>>() {}.getType();
        Api.get("/api/works/" + workId, t, new Api.Callback<Work>() {
            @Override public void onSuccess(Work w) {
                // Any work that is neither poetry nor interview is shown as photo.
                typeGroup.check(w.isPoetry() ? R.id.type_poetry
                        : w.isInterview() ? R.id.type_interview : R.id.type_photo);
                titleInput.setText(w.title);
                contentInput.setText(w.content);
                // Also stores the URL, so an edited photo work can be resubmitted without picking
                // again.
                showImage(w.imageUrl);
            }
            @Override public void onError(String msg) {
                Toast.makeText(PublishActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showImage(String url) {
        imageUrl = url;
        // A null or empty URL is still stored, but the preview is left as it was.
        if (url == null || url.isEmpty()) return;
        preview.setVisibility(View.VISIBLE);
        // The stored URL is prefixed with Api.BASE before loading.
        Glide.with(this).load(Api.BASE + url).into(preview);
    }

    /** 选图后复制到缓存文件再上传：摄影作为配图，摄影诗插入正文 */
    private void onPicked(Uri uri) {
        if (uri == null) return;
        // The type is read now, so the uploaded URL goes where the type said at pick time even if
        // the user switches type while the upload runs.
        boolean photo = "photo".equals(type());
        // The timestamped name gives each pick its own cache file.
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
            // Any failure opening or copying ends here without uploading, including a null stream
            // from the resolver, which fails on the first read.
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Api.upload(file, new Api.Callback<String>() {
            @Override public void onSuccess(String url) {
                // Photo works keep one picture shown in the preview; other types get a new content
                // line holding [img] and the URL, with line breaks before and after it.
                if (photo) showImage(url);
                else contentInput.append("\n[img]" + url + "\n");
                Toast.makeText(PublishActivity.this, "图片已上传", Toast.LENGTH_SHORT).show();
            }
            @Override public void onError(String msg) {
                Toast.makeText(PublishActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submit() {
        String type = type();
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        boolean photo = "photo".equals(type);
        // Checks run in order and stop at the first failure, so only one notice shows and nothing
        // is sent: the title always, the content unless photo, and the picture only for photo.
        if (title.isEmpty()) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!photo && content.isEmpty()) {
            Toast.makeText(this, "请输入正文", Toast.LENGTH_SHORT).show();
            return;
        }
        if (photo && (imageUrl == null || imageUrl.isEmpty())) {
            Toast.makeText(this, "请先选择一张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // For non-photo types imageUrl is sent as null even if load stored one, because their
        // pictures live in the content.
        Object body = Api.body("type", type, "title", title, "content", content,
                "imageUrl", photo ? imageUrl : null);
        Type t = new TypeToken<ApiResp<Work>>() {}.getType();
        Api.Callback<Work> cb = new Api.Callback<Work>() {
            @Override public void onSuccess(Work data) {
                // A new work is reported as sent for review, an edit as updated.
                Toast.makeText(PublishActivity.this, workId > 0 ? "作品已更新" : "已提交，等待审核",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            @Override public void onError(String msg) {
                Toast.makeText(PublishActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Both requests expect a Work wrapped in ApiResp and share the same callback.
        if (workId > 0) Api.put("/api/works/" + workId, body, t, cb);
        else Api.post("/api/works", body, t, cb);
    }
}
