/*
 * Checks the province, city and district wheels of CityPickerDialogActivity. The wheels cascade:
 * choosing a province refills the city wheel, and choosing a city refills the district wheel.
 * Confirming finishes the picker with RESULT_OK and the three chosen names. pickArea is shared
 * with other tests, such as the profile confirmation. It drives a picker that the caller's own
 * screen started for a result, then feeds the answer back to that caller.
 */
package com.landevan.ubabe.login;

import android.app.Activity;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.widget.citypicker.CityPickerDialogActivity;
import com.landevan.ubabe.core.widget.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 city picker and its province-city-district cascade. */
public class CityPickerTest extends AppTestBase {

    private static WheelView wheel(Activity picker, int id) {
        return (WheelView) picker.findViewById(id);
    }

    /** Opens the picker the caller started for its result, turns the wheels, confirms, hands the result back. */
    public static void pickArea(Activity caller, int province, int city, int district) {
        // Takes the caller's most recent start-for-result. The class check fails early if the
        // caller launched something else.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CityPickerDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        // The picker is built from the same intent, so it sees any extras the caller passed.
        CityPickerDialogActivity picker = Robolectric.buildActivity(CityPickerDialogActivity.class, started.intent).setup().get();
        // The wheels are set from parent to child, because each change refills the next wheel and
        // would undo a child chosen first.
        wheel(picker, R.id.id_province).setCurrentItem(province);
        wheel(picker, R.id.id_city).setCurrentItem(city);
        wheel(picker, R.id.id_district).setCurrentItem(district);
        picker.findViewById(R.id.tv_confirm).performClick();
        // receiveResult delivers the picker's code and data to the caller's onActivityResult for
        // the original request. Without it the caller never sees the choice.
        shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // J8
    @Test
    public void wheelsComeFromAssetsCascadeAndConfirmReturnsTheArea() {
        CityPickerDialogActivity picker = Robolectric.buildActivity(CityPickerDialogActivity.class).setup().get();
        // With nothing chosen, the first province is current, so its single city and that city's
        // districts are shown.
        assertArrayEquals(new String[]{"北京市", "广东省", "浙江省", "江苏省"}, wheel(picker, R.id.id_province).getDisplayedValues());
        assertArrayEquals(new String[]{"北京市"}, wheel(picker, R.id.id_city).getDisplayedValues());
        assertArrayEquals(new String[]{"东城区", "西城区", "朝阳区", "海淀区"}, wheel(picker, R.id.id_district).getDisplayedValues());

        // Province index 1 refills the city wheel with that province's three cities.
        wheel(picker, R.id.id_province).setCurrentItem(1);
        assertArrayEquals(new String[]{"广州市", "深圳市", "珠海市"}, wheel(picker, R.id.id_city).getDisplayedValues());
        wheel(picker, R.id.id_city).setCurrentItem(2);
        assertArrayEquals(new String[]{"香洲区", "斗门区", "金湾区"}, wheel(picker, R.id.id_district).getDisplayedValues());
        wheel(picker, R.id.id_district).setCurrentItem(1);

        wheel(picker, R.id.id_province).setCurrentItem(2); // back to the first city and district
        // Changing the province resets the city and district wheels to index 0. The earlier
        // choices, city 2 and district 1, do not carry over into the new lists.
        assertEquals("杭州市", wheel(picker, R.id.id_city).getDisplayedValues()[wheel(picker, R.id.id_city).getCurrentItem()]);
        assertEquals(0, wheel(picker, R.id.id_district).getCurrentItem());
        picker.findViewById(R.id.tv_confirm).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds the names, not the indices, of the three chosen entries.
        assertEquals("浙江省", shadowOf(picker).getResultIntent().getStringExtra("ProviceName"));
        assertEquals("杭州市", shadowOf(picker).getResultIntent().getStringExtra("CityName"));
        assertEquals("上城区", shadowOf(picker).getResultIntent().getStringExtra("DistrictName"));
    }
}
