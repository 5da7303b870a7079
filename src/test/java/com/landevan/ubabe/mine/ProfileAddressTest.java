/*
 * Tests the personal profile and receiver address screens against the test server. Each test first
 * sets the server state through call, then builds the screen, drives its dialogs, picker and save
 * button as a user would, and checks what the server received or stored. Taps go to the parent of
 * a field's view, because the rows carry the click handlers. The lock test builds the profile
 * screen only after the server's answer has been fetched into AccountManager, and it builds a
 * fresh screen after each change of locks.
 */
package com.landevan.ubabe.mine;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.login.CityPickerTest;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 personal profile with its locked fields, J17 receiver address, and their required fields. */
public class ProfileAddressTest extends AppTestBase {

    /** Taps the row holding the view (rows carry the android:onClick). */
    private static void tapRow(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
    }

    /**
     * Stores a complete address for the logged-in account, so the address screen opens prefilled
     * and every address field is set.
     */
    private static void saveAddress() {
        call("/userinfo/modifyaddress", params("receiver_name", "张三", "receiver_phone", "13800000000",
                "receiver_area", "北京市 北京市 东城区", "receiver_detail_area", "长安街1号"));
    }

    // J16
    @Test
    public void profileIsPrefilledEditedWithNewAvatarAndSaved() throws Exception {
        loginWithProfile();
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://personalCenter");
        PersonalProfileActivity screen = startNext(PersonalProfileActivity.class);
        // The values come from the profile that loginWithProfile saves; the birthday shows
        // zero-padded.
        assertEquals("男", text(screen, R.id.tv_baby_sex));
        assertEquals("2026-05-01", text(screen, R.id.tv_baby_birthday));
        assertEquals("妈妈", text(screen, R.id.tv_baby_parent));

        tapRow(screen, R.id.tv_baby_sex);
        // The sex dialog's item 1 is sent as babe_gender "2" on save.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tapRow(screen, R.id.tv_baby_birthday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June; the birthday is then sent
        // unpadded, as "2025-6-1".
        dialog.updateDate(2025, 5, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tapRow(screen, R.id.tv_baby_parent);
        // The relation dialog lists AppState's relations in order, so a relation's index in that
        // list is its item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(AppState.getInstance().relations.indexOf("爸爸"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRow(screen, R.id.Avatar);
        // The avatar row starts an activity for a result; the test answers that same intent with a
        // file Uri.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Any bytes will do: only their round trip through the upload is compared.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File picked = new File(screen.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), photo);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        View avatar = screen.findViewById(R.id.Avatar);
        // The tag is set once the upload is done; it is the key server.fileBytes looks up, and it
        // is sent as user_img.
        await(() -> avatar.getTag() != null);
        assertArrayEquals(photo, server.fileBytes((String) avatar.getTag()));

        // Baseline: the save's request is the next one after these.
        int sent = server.requests("/userinfo/modifydata").size();
        screen.findViewById(R.id.btn_save).performClick();
        Map<String, String> request = awaitRequest("/userinfo/modifydata", sent + 1);
        assertEquals("小宝", request.get("babe_name")); // prefilled
        assertEquals("2", request.get("babe_gender"));
        assertEquals("2025-6-1", request.get("babe_birthday"));
        assertEquals("爸爸", request.get("relation"));
        assertEquals(avatar.getTag(), request.get("user_img"));
        // A successful save finishes the screen.
        await(screen::isFinishing);
    }

    @Test
    public void profileFieldsAreLockedPerTheServersAnswer() {
        loginWithProfile();
        // Confirming the data locks the birthday on the server; the local user info changes only
        // after fetchUserInfo is answered, hence the wait.
        call("/userinfo/confirmdata", params("babe_name", "小宝", "babe_birthday", "2026-5-1", "receiver_name", "张三",
                "receiver_phone", "13800000000", "receiver_area", "北京市 北京市 东城区", "receiver_detail_area", "长安街1号"));
        AppApi.fetchUserInfo();
        await(() -> AccountManager.getInstance().getUserInfo().birthdayLocked == 1);
        PersonalProfileActivity screen = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        // With only the birthday locked, the name and ModifyBabe1 stay enabled and only the
        // birthday row is disabled.
        assertTrue(screen.findViewById(R.id.et_baby_name).isEnabled());
        assertTrue(screen.findViewById(R.id.ModifyBabe1).isEnabled());
        assertFalse(screen.findViewById(R.id.ll_baby_birthday).isEnabled());

        // An invite from this account is shared, so that the account logged in next can join its
        // family.
        InviteHomeMemberActivityTest.open("妈妈").findViewById(R.id.btnInviteOther).performClick();
        String url = ShareAction.lastShare.url;
        loginWithProfile();
        assertTrue(server.acceptInvite(AccountManager.getInstance().getAuthorization(), url.substring(url.indexOf("code=") + 5)));
        AppApi.fetchUserInfo();
        // An account that joined a family by invite gets babeEditable 0, and then the name,
        // ModifyBabe1 and the birthday row are all disabled.
        await(() -> AccountManager.getInstance().getUserInfo().babeEditable == 0);
        screen = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        assertFalse(screen.findViewById(R.id.et_baby_name).isEnabled());
        assertFalse(screen.findViewById(R.id.ModifyBabe1).isEnabled());
        assertFalse(screen.findViewById(R.id.ll_baby_birthday).isEnabled());
    }

    // J17
    @Test
    public void addressIsLoadedChangedThroughCityPickerAndSaved() {
        loginNewAccount();
        saveAddress();
        // The screen loads the saved address by itself, so the test waits until the name shows.
        SetAddrActivity screen = Robolectric.buildActivity(SetAddrActivity.class).setup().get();
        await(() -> text(screen, R.id.et_name).equals("张三"));
        assertEquals("北京市 北京市 东城区", text(screen, R.id.tv_area));
        assertEquals("长安街1号", text(screen, R.id.et_addr));

        tapRow(screen, R.id.tv_area);
        // The three indexes select the three parts of the area text asserted next.
        CityPickerTest.pickArea(screen, 1, 0, 3);
        assertEquals("广东省 广州市 白云区", text(screen, R.id.tv_area));
        ((EditText) screen.findViewById(R.id.et_addr)).setText("机场路2号");
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);
        // The stored address must equal exactly these four fields, so an extra or a missing key
        // fails.
        Map<String, String> address = server.account(AccountManager.getInstance().getAuthorization()).getObject("address", Map.class);
        assertEquals(params("receiver_name", "张三", "receiver_phone", "13800000000",
                "receiver_area", "广东省 广州市 白云区", "receiver_detail_area", "机场路2号"), address);
    }

    @Test
    public void emptyFieldsAreRefused() {
        // Profile and address are both complete first, so clearing a single field is the only
        // reason a save can be refused.
        loginWithProfile();
        saveAddress();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_baby_name)).setText("");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写全部资料", latestToast());

        SetAddrActivity address = Robolectric.buildActivity(SetAddrActivity.class).setup().get();
        await(() -> text(address, R.id.et_name).equals("张三"));
        ((EditText) address.findViewById(R.id.et_phone)).setText("");
        address.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写全部资料", latestToast());
    }
}
