/*
 * Robolectric tests that load the app's compiled resources and check that they resolve and hold
 * the expected values: every generated R id maps back to its own name, the app label, icon and
 * theme window flags are set, dialog texts appear, SMS error strings and country groups are found
 * by built names, and share cells change colour when pressed. All tests read through the shared
 * context and res fields. Small helpers turn a resource id into a comparable value: theme
 * booleans, view text, identifiers looked up by name, or drawable colours.
 */
package com.quanotro.xibei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Context of the Robolectric application; res is taken from it and used by every test and
     * helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyIdNamesItsOwnResource() throws Exception {
        int count = 0;
        // getClasses yields the nested classes such as R.string, and each static int field is read
        // with getInt(null); an entry named A.B has R field A_B, hence the replace before
        // comparing.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(context.getPackageName() + ":" + type.getSimpleName() + "/" + field.getName(),
                        res.getResourcePackageName(id) + ":" + res.getResourceTypeName(id) + "/"
                                + res.getResourceEntryName(id).replace('.', '_'));
                count++;
            }
        }
        // Pins the total number of generated ids, so adding or removing any resource fails here.
        assertEquals(456, count);
    }

    @Test
    public void appIdentity() {
        assertEquals("Xibei", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        assertEquals(R.drawable.app_icon, context.getApplicationInfo().icon);
        assertTrue(res.getDrawable(R.drawable.app_icon, null).getIntrinsicWidth() > 0);
        assertEquals(R.style.UnityThemeSelector, context.getApplicationInfo().theme);
        // flags returns its booleans in this order, so the expected arrays below line up with it.
        int[] window = {android.R.attr.windowNoTitle, android.R.attr.windowFullscreen,
                android.R.attr.windowIsTranslucent};
        assertArrayEquals(new boolean[] {true, true, false}, flags(R.style.UnityThemeSelector, window));
        // The translucent variant differs from the base theme only in windowIsTranslucent.
        assertArrayEquals(new boolean[] {true, true, true}, flags(R.style.UnityThemeSelector_Translucent, window));
    }

    /**
     * Applies the style to a fresh theme with force true and reads each attribute as a boolean,
     * with false when it is unset; recycle hands the TypedArray back.
     */
    private boolean[] flags(int theme, int[] attrs) {
        Resources.Theme t = res.newTheme();
        t.applyStyle(theme, true);
        TypedArray a = t.obtainStyledAttributes(attrs);
        boolean[] out = new boolean[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            out[i] = a.getBoolean(i, false);
        }
        a.recycle();
        return out;
    }

    @Test
    public void authorizeDialogShowsItsStrings() {
        View dialog = LayoutInflater.from(context).inflate(R.layout.mob_authorize_dialog, null);
        assertEquals("Permission needed", text(dialog, R.id.mobcommon_authorize_dialog_title_tv));
        // Content is checked against its string resource rather than a literal.
        assertEquals(context.getString(R.string.mobcommon_authorize_dialog_content),
                text(dialog, R.id.mobcommon_authorize_dialog_content_tv));
        assertEquals("Deny", text(dialog, R.id.mobcommon_authorize_dialog_reject_tv));
        assertEquals("Allow", text(dialog, R.id.mobcommon_authorize_dialog_accept_tv));
    }

    private static String text(View root, int id) {
        // Throws NullPointerException if the id is absent from the tree, or ClassCastException if
        // the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void smsErrorMessagesAreFoundByCode() {
        assertEquals(R.string.smssdk_error_desc_468, errorId("desc", 468));
        assertEquals(R.string.smssdk_error_detail_468, errorId("detail", 468));
        assertEquals("Verification error 468", context.getString(errorId("desc", 468)));
        assertTrue(context.getString(errorId("detail", 468)).contains("error 468."));
        assertEquals("Server error 503", context.getString(errorId("desc", 503)));
        // getIdentifier returns 0 when no such name exists, so codes 479 and 509 have no strings.
        assertEquals(0, errorId("desc", 479));
        assertEquals(0, errorId("detail", 509));
    }

    private int errorId(String kind, int code) {
        // Builds a name such as smssdk_error_desc_468 and resolves it at runtime, mapping numeric
        // codes to strings without fixed R references.
        return res.getIdentifier("smssdk_error_" + kind + "_" + code, "string", context.getPackageName());
    }

    @Test
    public void countryGroupsHoldTheirLettersCountries() {
        for (char letter = 'a'; letter <= 'z'; letter++) {
            // A missing group gives id 0, and getStringArray then throws, so all 26 arrays must
            // exist.
            int id = res.getIdentifier("smssdk_country_group_" + letter, "array", context.getPackageName());
            for (String country : res.getStringArray(id)) {
                // Entries are "Name,code": the name starts with the group's upper-case letter and
                // has no comma, and the code is positive with no leading zero, e.g. "China,86" in
                // group c.
                assertTrue(country, country.matches(Character.toUpperCase(letter) + "[^,]*,[1-9][0-9]*"));
            }
        }
        assertTrue(Arrays.asList(res.getStringArray(R.array.smssdk_country_group_c)).contains("China,86"));
        assertEquals(0, res.getStringArray(R.array.smssdk_country_group_x).length);
    }

    @Test
    public void shareMenuShowsPlatforms() {
        assertEquals("WeChat", context.getString(R.string.ssdk_wechat));
        assertTrue(res.getDrawable(R.drawable.ssdk_oks_classic_wechat, null).getIntrinsicWidth() > 0);
        StateListDrawable cell =
                (StateListDrawable) res.getDrawable(R.drawable.ssdk_oks_classic_platform_cell_back, null);
        // Before any setState call, getCurrent gives the default item.
        int normal = color(cell.getCurrent());
        assertEquals(color(res.getDrawable(R.drawable.ssdk_oks_classic_platfrom_cell_back_nor, null)), normal);
        cell.setState(new int[] {android.R.attr.state_pressed});
        assertEquals(color(res.getDrawable(R.drawable.ssdk_oks_classic_platfrom_cell_back_sel, null)),
                color(cell.getCurrent()));
        // Shows that the pressed and normal colours really differ.
        assertNotEquals(normal, color(cell.getCurrent()));
    }

    private static int color(Drawable drawable) {
        // Works only for plain colour drawables; any other type throws ClassCastException.
        return ((ColorDrawable) drawable).getColor();
    }

    @Test
    public void webLoginPagesShowTheirTexts() {
        assertEquals("Log in to Sina Weibo", context.getString(R.string.ssdk_sina_web_login_title));
        String form = context.getString(R.string.ssdk_instapager_login_html);
        // The form string is the failure message, so a failing run prints it.
        assertTrue(form, form.contains("<form") && form.contains("type=password"));
        assertEquals("Email or password is incorrect",
                context.getString(R.string.ssdk_instapager_email_or_password_incorrect));
        assertEquals("One-key login", context.getString(R.string.ssdk_cmcc_login_one_key));
    }
}
