/*
 * Tests EditProfileActivity, which creates a baby profile either plainly or from an invitation
 * link, and ConfirmProfileActivity, which confirms profile details and a delivery address. Screens
 * are reached through Router with ubabe links or built directly. Choices are made through the real
 * row dialogs, using chooseItem and chooseDate. Submissions are checked by the parameters the test
 * server records. The per-request authorization is removed first, so the maps compare by content
 * alone.
 */
package com.landevan.ubabe.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 create profile (plain and invited), J7 confirm profile, and their required fields. */
public class ProfileTest extends AppTestBase {

    /**
     * Clicking the row opens a list dialog. clickOnItem picks by position, so item numbers follow
     * the dialog's order.
     */
    private static void chooseItem(Activity activity, int rowId, int item) {
        activity.findViewById(rowId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * updateDate takes a zero-based month, so month 2 is the third month and is later sent as 3.
     * The positive button applies the date, and idle lets the row's text update.
     */
    private static void chooseDate(Activity activity, int rowId, int year, int month, int day) {
        activity.findViewById(rowId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // J6
    @Test
    public void createProfileSendsTheChoices() {
        loginNewAccount();
        String authorization = AccountManager.getInstance().getAuthorization();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> server.requests("/userinfo/index").stream() // answered before the profile is saved
                .anyMatch(request -> authorization.equals(request.get("_authorization"))));
        // Routing createProfile from the home starts the editor the same way a link would.
        Router.route(home, "ubabe://createProfile");
        EditProfileActivity screen = startNext(EditProfileActivity.class);
        ((EditText) screen.findViewById(R.id.nick_name_edit_text)).setText("豆豆");
        // Gender item 1 is sent as babe_gender 2.
        chooseItem(screen, R.id.edit_gender_button, 1);
        chooseDate(screen, R.id.edit_birthday_button, 2025, 2, 7);
        // The relation is chosen by its text in the app's relation list, so the test does not
        // depend on that list's order.
        chooseItem(screen, R.id.edit_relationship_button, AppState.getInstance().relations.indexOf("爸爸"));

        int sent = server.requests("/userinfo/perfectdata").size();
        screen.findViewById(R.id.submit_button).performClick();
        // The month index 2 arrives as 3, and the day is not zero-padded.
        assertEquals(params("babe_name", "豆豆", "babe_gender", "2", "babe_birthday", "2025-3-7", "relation", "爸爸"),
                withoutAuthorization(awaitRequest("/userinfo/perfectdata", sent + 1)));
        await(screen::isFinishing);
        await(() -> "豆豆".equals(text(home, R.id.nick_name_text_view))); // the home header shows it
    }

    @Test
    public void invitedProfileIsPrefilledAndLocked() {
        loginNewAccount();
        // The babe name arrives percent-encoded and must be shown decoded. The zero-padded
        // birthday must come back unpadded.
        Router.route(RuntimeEnvironment.getApplication(),
                "ubabe://createProfile?isInvited=1&babeName=%E5%B0%8F%E7%B1%B3&gender=男&birthday=2024-01-02");
        EditProfileActivity screen = startNext(EditProfileActivity.class);
        assertEquals("小米", text(screen, R.id.nick_name_edit_text));
        assertEquals("男", text(screen, R.id.edit_gender_button));
        assertEquals("2024-1-2", text(screen, R.id.edit_birthday_button));
        // An invitation locks the name, gender and birthday, and only the relationship stays
        // editable.
        assertFalse(screen.findViewById(R.id.nick_name_edit_text).isEnabled());
        assertFalse(screen.findViewById(R.id.edit_gender_button).isEnabled());
        assertFalse(screen.findViewById(R.id.edit_birthday_button).isEnabled());
        assertTrue(screen.findViewById(R.id.edit_relationship_button).isEnabled());
    }

    // J7
    @Test
    public void confirmProfileIsPrefilledAndSendsTheAddress() throws Exception {
        // The address is stored on the server first, so the confirm screen can prefill it.
        loginWithProfile();
        call("/userinfo/modifyaddress", params("receiver_name", "张三", "receiver_phone", "13800000000",
                "receiver_area", "北京市 北京市 东城区", "receiver_detail_area", "长安街1号"));
        // The Router skips a confirmProfile that follows another one in this process.
        Field last = Router.class.getDeclaredField("lastAuthority");
        // The field is static, so it is set with a null target. Clearing it lets this route go
        // through whatever earlier tests routed.
        last.setAccessible(true);
        last.set(null, null);
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://confirmProfile");
        ConfirmProfileActivity screen = startNext(ConfirmProfileActivity.class);
        // Waits until both the receiver name and the lesson period are filled before reading any
        // other field.
        await(() -> text(screen, R.id.receiver_name_edit_text).equals("张三")
                && text(screen, R.id.lesson_period_text_view).matches("\\d+ - \\d+ 月龄"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
        assertEquals("北京市 北京市 东城区", text(screen, R.id.receiver_area_button));

        screen.findViewById(R.id.receiver_area_button).performClick();
        // Indices 2, 0, 2 pick the third province, its first city and that city's third district.
        CityPickerTest.pickArea(screen, 2, 0, 2);
        assertEquals("浙江省 杭州市 西湖区", text(screen, R.id.receiver_area_button));
        // Back is swallowed: the screen stays open until the profile is confirmed.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        int sent = server.requests("/userinfo/confirmdata").size();
        screen.findViewById(R.id.confirm_button).performClick();
        // the name, birthday and receiver come from the prefill
        assertEquals(params("babe_name", "小宝", "babe_birthday", "2026-5-1", "receiver_name", "张三",
                "receiver_phone", "13800000000", "receiver_area", "浙江省 杭州市 西湖区",
                "receiver_detail_area", "长安街1号"), withoutAuthorization(awaitRequest("/userinfo/confirmdata", sent + 1)));
        await(screen::isFinishing);
    }

    @Test
    public void incompleteProfilesAreRefused() {
        loginWithProfile();
        // Built directly, the editor opens without going through a route.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.nick_name_edit_text)).setText("豆豆");
        chooseItem(edit, R.id.edit_gender_button, 0);
        chooseDate(edit, R.id.edit_birthday_button, 2025, 0, 1);
        // Month index 0 shows as 1.
        assertEquals("2025-1-1", text(edit, R.id.edit_birthday_button));
        // No relationship has been chosen, so the submit is refused with a toast.
        edit.findViewById(R.id.submit_button).performClick();
        assertEquals("请填写全部资料", latestToast());

        ConfirmProfileActivity confirm = Robolectric.buildActivity(ConfirmProfileActivity.class).setup().get();
        await(() -> text(confirm, R.id.lesson_period_text_view).endsWith("月龄")); // prefilled
        ((EditText) confirm.findViewById(R.id.receiver_name_edit_text)).setText("张三");
        ((EditText) confirm.findViewById(R.id.receiver_cellphone_edit_text)).setText("13800000000");
        ((EditText) confirm.findViewById(R.id.receiver_address_edit_text)).setText("长安街1号");
        confirm.findViewById(R.id.confirm_button).performClick();
        assertEquals("请填写完整资料", latestToast()); // no area picked
    }

    private static Map<String, String> withoutAuthorization(Map<String, String> request) {
        // Works on a copy, so the recorded request stays whole. It drops _authorization, which
        // differs for each account, so params(...) can be compared with equals.
        Map<String, String> copy = new HashMap<>(request);
        copy.remove("_authorization");
        return copy;
    }
}
