/*
 * Builds a post composer: the header shows the account's avatar, nickname and a text from
 * AppState, and the user adds text, up to MAX_PHOTOS photos and a visibility option. photoPaths is
 * the shared state. The grid is redrawn from it, the picker is asked only for the remaining slots,
 * leaving needs confirmation once it or the text is non-empty, and publishing walks it in order.
 * Publishing is a chain of callbacks: publishTweet(0) shows loading, each upload success calls the
 * next index, and the index equal to the photo count creates the post with the collected URLs. A
 * successful post opens its detail page, posts a DakaPostedEvent and finishes.
 */
package com.landevan.ubabe.daka.daka;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.ToastHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.account.BabeInfo;
import com.landevan.ubabe.core.helper.account.UserInfo;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.core.helper.api.ConfigInfo;
import com.landevan.ubabe.core.helper.dialog.DialogUtils;
import com.landevan.ubabe.daka.model.TweetAddResponse;
import com.landevan.ubabe.daka.model.UploadImageResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.error.HttpError;
import platform.photo.picker.PhotoPicker;

import zhongan.com.sonny.R;

public class DakaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; its value is read in onCreate and sent unchanged as the video_id parameter
     * when the post is created.
     */
    public static final String VIDEO_ID_EXTRA = "videoId";

    /**
     * Ties the permission request in choosePhotos to the result checked in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 10001;

    /**
     * Photo limit: at this count the grid drops its add cell and choosePhotos refuses to open the
     * picker.
     */
    private static final int MAX_PHOTOS = 9;

    private String videoId;

    private ImageView avatarImageView;

    private TextView nickNameTextView;

    private TextView groupTextView;

    private EditText commentsEditText;

    private ViewGroup photosViewGroup;

    private TextView visibilityTextView;

    /**
     * Local paths of the picked photos in grid order; upload order, and so the order of the
     * uploaded URLs, follows it.
     */
    private final List<String> photoPaths = new ArrayList<>();

    /**
     * Defaults to the first configured option, read from AppState when the activity is
     * constructed. It is null when none are configured, and then no authority is sent and the
     * visibility text keeps its layout value.
     */
    private ConfigInfo.KeyValue selectedVisibility = AppState.getInstance().tweetAuthorities.size() > 0 ? AppState.getInstance().tweetAuthorities.get(0) : null;

    /**
     * Server URLs from the current publish attempt, appended in photo order and cleared when a new
     * attempt starts at index 0.
     */
    private final List<String> uploadedUrls = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoId = getIntent().getStringExtra(VIDEO_ID_EXTRA);

        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        BabeInfo babeInfo = AccountManager.getInstance().getBabeInfo();

        setContentView(R.layout.daka_activity);

        findViewById(R.id.title_bar_back_button).setOnClickListener(this);

        ((TextView) findViewById(R.id.title_bar_text_view)).setText("打卡");

        TextView rightTextView = (TextView) findViewById(R.id.title_bar_right_text_view);
        rightTextView.setText("发布");
        rightTextView.setOnClickListener(this);
        rightTextView.setVisibility(View.VISIBLE);

        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
        ImageLoader.loadWithPlaceholder(avatarImageView, userInfo.userImg);

        nickNameTextView = (TextView) findViewById(R.id.nick_name_text_view);
        nickNameTextView.setText(babeInfo.nickName);

        groupTextView = (TextView) findViewById(R.id.group_text_view);
        groupTextView.setText(AppState.getInstance().tweetAddInfo);

        commentsEditText = (EditText) findViewById(R.id.comments_edit_text);

        photosViewGroup = (ViewGroup) findViewById(R.id.photos_view_group);
        // Cell size comes from the container's measured width, which is zero before the first
        // layout pass, so the first build is posted to run after layout.
        photosViewGroup.post(new Runnable() {
            @Override
            public void run() {
                refreshPhotoGrid();
            }
        });

        visibilityTextView = (TextView) findViewById(R.id.visibility_text_view);
        if (selectedVisibility != null) {
            visibilityTextView.setText(selectedVisibility.value);
        }

        findViewById(R.id.visibility_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_button:
                confirmExit();
                break;
            // Publishing always starts the upload chain at the first photo.
            case R.id.title_bar_right_text_view:
                publishTweet(0);
                break;
            case R.id.add_button:
                choosePhotos();
                break;
            // Each delete button carries its photo path as a tag. List.remove(Object) drops only
            // the first equal entry, so a path picked twice loses one copy per tap.
            case R.id.delete_button: {
                String path = (String) view.getTag();
                photoPaths.remove(path);
                refreshPhotoGrid();
                break;
            }
            case R.id.visibility_button:
                // With no configured options the button does nothing.
                if (AppState.getInstance().tweetAuthorities.size() == 0) {
                    return;
                }
                // Preselects the option whose key equals the current selection's key and falls
                // back to the first option when none matches.
                int selectedIndex = 0;
                String[] options = new String[AppState.getInstance().tweetAuthorities.size()];
                for (int i = 0; i < AppState.getInstance().tweetAuthorities.size(); i++) {
                    ConfigInfo.KeyValue keyValue = AppState.getInstance().tweetAuthorities.get(i);
                    options[i] = keyValue.value;
                    if (selectedVisibility != null && selectedVisibility.key != null && selectedVisibility.key.equals(keyValue.key)) {
                        selectedIndex = i;
                    }
                }
                new AlertDialog.Builder(this).setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes tweetAuthorities directly because options was built from
                        // it in the same order.
                        selectedVisibility = AppState.getInstance().tweetAuthorities.get(which);
                        visibilityTextView.setText(selectedVisibility.value);
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // Leaves at once when there is no text and no photo. Otherwise it asks first, and only the
        // first button finishes.
        if (commentsEditText.getText().length() == 0 && photoPaths.size() == 0) {
            finish();
        } else {
            DialogUtils.showTwoButtonDialog(this,
                    "",
                    "您确认要放弃打卡么？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Do nothing.
                        }
                    }
            );
        }
    }

    /**
     * Rebuilds the grid from photoPaths as rows of four square cells: photos first, then one add
     * cell while fewer than MAX_PHOTOS are picked.
     */
    private void refreshPhotoGrid() {
        photosViewGroup.removeAllViews();
        int width = photosViewGroup.getMeasuredWidth();
        // For example, a measured width of 1080 gives 270-pixel cells; a short last row leaves its
        // remaining space empty.
        int cellWidth = width / 4;

        // The cells needed are the photos plus the add cell, capped at MAX_PHOTOS, divided by four
        // and rounded up. With 3 photos, min(4, 9) = 4 gives one row. With 8 photos, min(9, 9) = 9
        // gives three rows, with the add cell at index 8. With 9 photos, min(10, 9) = 9 gives
        // three rows and no add cell.
        int row = (int) Math.ceil(Math.min(photoPaths.size() + 1, MAX_PHOTOS) / 4.0);
        for (int i = 0; i < row; i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int j = 0; j < 4; j++) {
                int index = i * 4 + j;
                // Photo cells fill the indexes below the photo count. The add cell takes the index
                // right after the last photo, and only while there is room.
                if (index < photoPaths.size()) {
                    View view = getLayoutInflater().inflate(R.layout.daka_activity_photo_item_view, linearLayout, false);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = cellWidth;
                    layoutParams.height = cellWidth;
                    view.setLayoutParams(layoutParams);
                    ImageView imageView = (ImageView) view.findViewById(R.id.photo_image_view);
                    ImageLoader.load(imageView, photoPaths.get(index), true);
                    View deleteButton = view.findViewById(R.id.delete_button);
                    deleteButton.setTag(photoPaths.get(index));
                    deleteButton.setOnClickListener(this);
                    linearLayout.addView(view);
                } else if (index == photoPaths.size() && photoPaths.size() < MAX_PHOTOS) {
                    View view = getLayoutInflater().inflate(R.layout.daka_activity_add_item_view, linearLayout, false);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = cellWidth;
                    layoutParams.height = cellWidth;
                    view.setLayoutParams(layoutParams);
                    view.findViewById(R.id.add_button).setOnClickListener(this);
                    linearLayout.addView(view);
                }
            }
            photosViewGroup.addView(linearLayout);
        }
    }

    private void choosePhotos() {
        // The toast text states the limit on its own, so changing MAX_PHOTOS does not change the
        // message.
        if (photoPaths.size() >= MAX_PHOTOS) {
            ToastHelper.toast("最多选择9张图片哦～");
            return;
        }

        // Without storage read permission there are two paths. If the system says a rationale
        // should be shown, a message dialog points the user to system settings and no request is
        // made. Otherwise the permission is requested, and onRequestPermissionsResult opens the
        // picker if it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                DialogUtils.showMessageDialog(this, "优babe无法访问你的相册", "请在手机系统设置中允许优babe访问存储权限");
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            // Asks for at most the remaining slots, for example 9 - 4 = 5 when four photos are
            // already picked.
            PhotoPicker.pick(this, MAX_PHOTOS - photoPaths.size());
        }
    }

    /**
     * Runs step index of the publish chain: an index below the photo count uploads that photo, and
     * the index equal to it creates the post. With two photos, step 0 uploads photo 0, and its
     * success calls step 1. Step 1 uploads photo 1, and its success calls step 2, which creates
     * the post.
     */
    private void publishTweet(final int index) {
        if (index < 0 || index > photoPaths.size()) {
            return;
        }

        // These checks run again on every step, not only the first.
        if (commentsEditText.getText().length() == 0 && photoPaths.size() == 0) {
            ToastHelper.toast("发张宝宝的照片吧");
            return;
        }

        if (commentsEditText.getText().length() > 2000) {
            ToastHelper.toast("最多输入2000字");
            return;
        }

        // Loading starts and the URLs are reset only at the start of the chain; each end of the
        // chain, whether a failure or a successful post, hides the loading indicator.
        if (index == 0) {
            showLoading();
            uploadedUrls.clear();
        }

        if (index < photoPaths.size()) {
            String path = photoPaths.get(index);

            Map<String, String> params = new HashMap<>();
            Map<String, File> files = new HashMap<>();
            // The upload sends the compressed and rotated file returned by ImageLoader, not the
            // picked file itself.
            File photo = ImageLoader.compressAndRotate(new File(path));
            if (photo == null) {
                // A photo that can't be read or compressed ends the chain like a failed upload.
                ToastHelper.toast("图片处理失败");
                hideLoading();
                return;
            }
            files.put("tweet_img", photo);
            new ApiRequest("/upload/tweetImg")
                    .upload(
                            params,
                            files,
                            new HttpCallback<UploadImageResponse>() {
                                @Override
                                public void onSuccess(@NonNull UploadImageResponse response) {
                                    uploadedUrls.add(response.url);
                                    publishTweet(index + 1);
                                }

                                // A failed upload ends the chain; any URLs gathered so far stay
                                // until the next attempt clears them at index 0.
                                @Override
                                protected void onFailure(HttpError error) {
                                    super.onFailure(error);
                                    hideLoading();
                                }
                            }
                    );
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("video_id", videoId);
            params.put("content", commentsEditText.getText().toString());
            // pics is sent only when photos were uploaded, as a JSON array string of their URLs in
            // photo order.
            if (uploadedUrls != null && uploadedUrls.size() > 0) {
                params.put("pics", JSON.toJSONString(uploadedUrls));
            }
            if (selectedVisibility != null) {
                params.put("authority", selectedVisibility.key);
            }
            new ApiRequest("/tweet/add")
                    .post(
                            params,
                            new HttpCallback<TweetAddResponse>() {
                                @Override
                                public void onSuccess(@NonNull TweetAddResponse response) {
                                    hideLoading();
                                    // Opens the new post's detail page by its id, then tells
                                    // EventBus subscribers that a post was made before this screen
                                    // closes.
                                    Router.route(
                                            DakaActivity.this,
                                            String.format(
                                                    "ubabe://tweetDetailPage?tweet_id=%s",
                                                    response.tweetId
                                            )
                                    );
                                    EventBus.getDefault().post(new DakaPostedEvent());
                                    finish();
                                }

                                @Override
                                protected void onFailure(HttpError error) {
                                    super.onFailure(error);
                                    hideLoading();
                                }
                            }
                    );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the picker only if the single requested permission was granted; a denial does
        // nothing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.pick(this, MAX_PHOTOS - photoPaths.size());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths are appended after the existing ones and the grid is redrawn; a null result
        // intent is ignored.
        if (data != null) {
            PhotoPicker.handleResult(requestCode, resultCode, data, new PhotoPicker.Callback() {
                @Override
                public void onPhotosPicked(List<String> paths) {
                    photoPaths.addAll(paths);
                    refreshPhotoGrid();
                }
            });
        }
    }

}
