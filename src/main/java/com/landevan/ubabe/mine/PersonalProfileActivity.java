/*
 * Lets the user edit the baby's profile and the account avatar. onCreate fills the views from
 * AccountManager's user and baby info and greys out fields the account may not edit. The goto
 * methods open pickers that set both the shown text and the matching index field, and submit posts
 * everything to /userinfo/modifydata. Choosing an avatar runs the permission check, then the
 * album, then onActivityResult, then uploadAvatar, which stores the returned URL as the avatar
 * view's tag. submit sends that tag only if an upload succeeded, so a new avatar is saved only
 * when the form is submitted too.
 */
package com.landevan.ubabe.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.core.helper.dialog.DialogUtils;
import com.landevan.ubabe.mine.model.AvatarResult;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.HttpListener;

import platform.http.response.HttpResponse;

import platform.photo.picker.PhotoPicker;

import zhongan.com.sonny.R;

/**
 * Class: PersonalProfileActivity
 * Description: 修改个人资料
 */
public class PersonalProfileActivity extends BaseActivity {

    /**
     * Request code passed with the storage permission request, so onRequestPermissionsResult can
     * tell its own answer apart.
     */
    private static final int AVATAR_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Index 0 and 1 map to the server gender values 1 and 2, since submit sends genderIndex + 1.
     */
    private static final String[] GENDER_OPTIONS = {"男", "女"};

    // 宝宝头像
    private ImageView avatarView;
    // 宝宝姓名
    private EditText babyNameView;
    // 宝宝性别
    private TextView genderView;
    // 选择宝宝的生日
    private TextView birthdayView;
    // 您是宝宝的
    private TextView parentView;

    /**
     * Indexes into GENDER_OPTIONS and the AppState relations; -1 means none is chosen, which
     * submit refuses.
     */
    private int genderIndex = -1;
    private int relationIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_persional_profile);

        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title_bar_text_view);
        titleView.setText("修改资料");

        //宝宝头像
        avatarView = (ImageView) findViewById(R.id.Avatar);
        //宝宝姓名
        babyNameView = (EditText) findViewById(R.id.et_baby_name);
        //宝宝性别
        genderView = (TextView) findViewById(R.id.tv_baby_sex);
        //选择宝宝的生日
        birthdayView = (TextView) findViewById(R.id.tv_baby_birthday);
        //您是宝宝的
        parentView = (TextView) findViewById(R.id.tv_baby_parent);
        // 提交
        View submit = findViewById(R.id.btn_save);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });

        ImageLoader.loadWithPlaceholder(avatarView, AccountManager.getInstance().getUserInfo().userImg);
        babyNameView.setText(AccountManager.getInstance().getBabeInfo().babeName);
        // Any stored gender other than 1 shows as the second option, so genderIndex below ends up
        // 0 or 1. For example, babeGender 2 gives index 1, which submit sends back as 2.
        genderView.setText(AccountManager.getInstance().getBabeInfo().babeGender == 1 ? "男" : "女");
        genderIndex = genderView.getText().toString().equals(GENDER_OPTIONS[0]) ? 0 : 1;
        birthdayView.setText(AccountManager.getInstance().getBabeInfo().babeBirthday);
        parentView.setText(AccountManager.getInstance().getBabeInfo().relation);
        // babeEditable 0 locks the name, gender row and birthday row together; otherwise
        // birthdayLocked 1 locks only the birthday row. Locked fields are greyed with rgb_999999,
        // and the relation and avatar stay editable in both cases.
        if (AccountManager.getInstance().getUserInfo().babeEditable == 0) {
            babyNameView.setEnabled(false);
            babyNameView.setTextColor(getResources().getColor(R.color.rgb_999999));
            findViewById(R.id.ModifyBabe1).setEnabled(false);
            genderView.setTextColor(getResources().getColor(R.color.rgb_999999));
            findViewById(R.id.ll_baby_birthday).setEnabled(false);
            birthdayView.setTextColor(getResources().getColor(R.color.rgb_999999));
        } else if (AccountManager.getInstance().getUserInfo().birthdayLocked == 1) {
            findViewById(R.id.ll_baby_birthday).setEnabled(false);
            birthdayView.setTextColor(getResources().getColor(R.color.rgb_999999));
        }

        // relationIndex stays -1 when the stored relation is not among the relations. The user
        // must then pick one before submit passes, and the dialog preselects the first one.
        for (int i = 0; i < AppState.getInstance().relations.size(); i++) {
            if (parentView.getText().toString().equals(AppState.getInstance().relations.get(i))) {
                relationIndex = i;
                break;
            }
        }
    }

    // 跳转至图库
    public void gotoPhoto(View v) {
        // Without read access the system prompt is tried first. Once the system says a rationale
        // is due, only an explanation dialog is shown and no request is made. The album therefore
        // opens from here only when access is already granted, or from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                DialogUtils.showMessageDialog(this, "优babe无法访问你的相册", "请在手机系统设置中允许优babe访问存储权限");
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AVATAR_PERMISSION_REQUEST_CODE);
                return;
            }
        }
        PhotoPicker.openAlbum(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked because just one permission is requested; a
        // denial does nothing.
        if (requestCode == AVATAR_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.openAlbum(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when picking is cancelled, is ignored; of the picked paths only
        // the first is uploaded.
        if (data != null) {
            PhotoPicker.handleResult(requestCode, resultCode, data, new PhotoPicker.Callback() {
                @Override
                public void onPhotosPicked(List<String> paths) {
                    uploadAvatar(new File(paths.get(0)));
                }
            });
        }
    }

    private void uploadAvatar(File file) {
        Map<String, String> params = new HashMap<>();
        Map<String, File> files = new HashMap<>();
        // The file goes under the form field user_img, with no other parameters.
        files.put("user_img", file);

        new ApiRequest("/upload/userImg")
                .upload(params, files, new HttpCallback<AvatarResult>() {
                    @Override
                    public void onSuccess(AvatarResult result) {
                        ImageLoader.loadWithPlaceholder(avatarView, result.url);
                        // A later upload overwrites the tag, so submit sends the most recent URL.
                        avatarView.setTag(result.url);
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // Defers to the base callback's error handling; the tag is left as it was,
                        // so submit keeps the earlier URL or none.
                        super.onError(response);
                    }
                });
    }

    // 宝宝 性别
    public void gotoGenderChoices(View v) {
        // Preselects the current choice, or the first option when there is none; a pick sets the
        // text and the index together, then closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("请选择性别")
                .setSingleChoiceItems(GENDER_OPTIONS, genderIndex == -1 ? 0 : genderIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setGender(which);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void setGender(int index) {
        genderView.setText(GENDER_OPTIONS[index]);
        genderIndex = index;
    }
    // 宝宝 生日

    public void gotoChooseBirthday(View v) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence the + 1.
                setBirthday(year, month + 1, day);
            }
        }, year, month, day);
        dpd.setTitle("请选择宝宝出生日期");
        // Caps the picker at today, so a future birthday cannot be chosen; the dialog also opens
        // on today rather than on the current birthday.
        dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dpd.show();
    }

    private void setBirthday(int year, int month, int day) {
        // The parts are joined without zero padding; for example, 2021, 3, 7 gives 2021-3-7.
        birthdayView.setText(year + "-" + month + "-" + day);
    }

    // 您 是宝宝的
    public void gotoRelationshipChoices(View v) {
        // The choice list is built from the AppState relations at the moment the dialog opens;
        // setRelation and submit look the chosen index up in that same list again.
        new AlertDialog.Builder(this)
                .setTitle("您是宝宝的？")
                .setSingleChoiceItems(AppState.getInstance().relations.toArray(new String[AppState.getInstance().relations.size()]), relationIndex == -1 ? 0 : relationIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRelation(which);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void setRelation(int index) {
        parentView.setText(AppState.getInstance().relations.get(index));
        relationIndex = index;
    }

    public void submit(View btn) {

        // All four fields are required; the name is tested as typed, so a name of only spaces
        // passes.
        if (TextUtils.isEmpty(babyNameView.getText().toString()) || genderIndex == -1 || TextUtils.isEmpty(birthdayView.getText().toString()) || relationIndex == -1) {
            Router.toast(this, "请填写全部资料");
            return;
        }

        // This showLoading is paired with hideLoading in onFinish of the request below.
        showLoading();

        Map<String, String> args = new HashMap<>();
        args.put("babe_name", babyNameView.getText().toString());
        args.put("babe_gender", String.valueOf(genderIndex + 1));
        args.put("babe_birthday", birthdayView.getText().toString());
        // The relation text itself is sent, looked up by index, so relations must not change order
        // between choosing and submitting.
        args.put("relation", AppState.getInstance().relations.get(relationIndex));
        // user_img is sent only after a successful upload on this screen; otherwise the avatar is
        // left out of the request.
        if (avatarView.getTag() != null) {
            args.put("user_img", (String) avatarView.getTag());
        }
        new ApiRequest("/userinfo/modifydata")
                .post(args, new HttpListener() {
                    @Override
                    public void onSuccess() {
                        // The screen closes first, and then the user info is fetched again from
                        // the server.
                        finish();
                        AppApi.fetchUserInfo();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });

    }
}
