/*
 * Checks the settings screen and that its stored values change the keyboard. A long press on TH
 * starts ArchSettings, which has a preference for each key the tests set, and the service's
 * meta-data names it as the settings activity. Changed values show after input starts again, and a
 * theme shows on a newly opened Phone.
 */
package com.pelredex.thaikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.text.InputType;
import android.view.inputmethod.InputMethodInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: the settings screen and how its changes show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Test
    public void longPressOfTheLanguageKeyOpensTheSettings() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        phone.longPress("TH");
        // The started activity is read from the application's shadow, then built with the same
        // intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArchSettings.class.getName(), intent.getComponent().getClassName());
        ArchSettings settings = Robolectric.buildActivity(ArchSettings.class, intent).setup().get();
        // Every preference key that the tests write through set must exist on this screen.
        for (String key : new String[] {"keyboard_layout", "use_math_kb", "use_www_kb", "haptic_feedback_vibrate",
                "haptic_feedback_sound", "key_preview", "swipe_sensitivities", "swipe_west", "swipe_east", "swipe_north",
                "swipe_south", "swipe_northwest", "swipe_northeast", "swipe_southwest", "swipe_southeast", "themes",
                "keyboard_height", "capitalization"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        ((ListPreference) settings.findPreference("haptic_feedback_vibrate")).setValue("Medium");
        // The service's meta-data is read so that InputMethodInfo names its settings activity, as
        // the system would.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = phone.ime.getPackageManager().getServiceInfo(
                new ComponentName(phone.ime, ArchThaiKeyboard.class), PackageManager.GET_META_DATA);
        assertEquals(ArchSettings.class.getName(), new InputMethodInfo(phone.ime, service).getSettingsActivity());
        phone.tap("q");
        assertEquals(80, shadowOf((Vibrator) phone.ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void layoutHeightAndThemeShowOnTheKeyboard() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        // Shift sits at the left edge in the default layout, and TH does in Computer keyboard.
        // With +50%, 'q' grows by half in integer arithmetic, e.g. 100 becomes 150.
        assertEquals(0, phone.key("Shift").x);
        int height = phone.key("q").height;
        phone.set("keyboard_layout", "Computer keyboard");
        phone.set("keyboard_height", "+50%");
        phone.startInput(false);
        assertEquals(0, phone.key("TH").x);
        assertEquals(height * 3 / 2, phone.key("q").height);
        // A theme change sets the static mRestart flag. The colour is checked on a newly opened
        // Phone, where face allows 8 per byte.
        phone.set("themes", "Flame");
        assertTrue(ArchThaiKeyboard.mRestart);
        ArchThaiKeyboard.mRestart = false; // as leaving the settings does before the process ends
        assertTrue(Phone.open(InputType.TYPE_CLASS_TEXT, 0, "").face("q", 0x8B1A00));
    }
}
