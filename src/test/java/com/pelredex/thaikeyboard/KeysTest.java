/*
 * Checks what taps and long presses on the shown keyboard do: typing, the action and navigation
 * keys, keyboard switching, selection and clipboard, URL keys, the Enter key's label, the key
 * preview, and vibrate and sound feedback. Each test opens a Phone, which starts the real service
 * on a focused field, and checks the field's text, cursor or shown keyboard after each step.
 * SoundEffects replaces the audio service's playSoundEffect, so feedback can read which effect
 * types were asked for.
 */
package com.pelredex.thaikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.Keyboard.Key;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/** Jobs 2 to 9: what taps and long presses on the shown keyboard do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nokeys", shadows = KeysTest.SoundEffects.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeysTest {
    /** Records the key sounds that the audio service would play. */
    @Implements(AudioManager.class)
    public static class SoundEffects extends ShadowAudioManager {
        /**
         * Static and shared by every test in the run, so a test that reads it must clear it first,
         * as feedback does.
         */
        static final List<Integer> played = new ArrayList<>();

        /**
         * Nothing is played; only the effect type is appended, in the order of the requests.
         */
        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            played.add(effectType);
        }
    }

    @Test
    public void typing() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        phone.tap("h");
        phone.tap("i");
        // A long press types the key's second character: '@' on 'a'. After TH switches to Thai,
        // the long press on 'ก' gives 'ฏ'.
        phone.longPress("a");
        phone.tap("TH");
        phone.tap("ก");
        phone.tap("่");
        phone.longPress("ก");
        assertEquals("hi@ก่ฏ", phone.field.getText().toString());
    }

    @Test
    public void actionKeys() throws Exception {
        // The field is multi-line, and Enter adds a new line to it.
        Phone phone = Phone.open(Phone.MULTI_LINE, 0, "");
        phone.tap("a");
        phone.tap("Space");
        phone.tap("Enter");
        phone.tap("b");
        // Del removes the 'b' just typed, leaving 'a \n'.
        phone.tap("Del");
        assertEquals("a \n", phone.field.getText().toString());
        // Shift capitalises only the next letter, giving 'B' then 'c'. A long press on Shift locks
        // it, so both 'D' and 'E' are capitals.
        phone.tap("Shift");
        phone.tap("B");
        phone.tap("c");
        phone.longPress("Shift");
        phone.tap("D");
        phone.tap("E");
        assertEquals("a \nBcDE", phone.field.getText().toString());
        // Starting input again brings back the lower-case English keyboard after the locked Shift,
        // and TH and EN then switch the language.
        phone.startInput(false);
        assertTrue(phone.shows("q"));
        phone.tap("TH");
        assertTrue(phone.shows("ก"));
        phone.tap("EN");
        assertTrue(phone.shows("q"));
        // A long press on Space hides the input view through the hide request that Phone wires
        // back to the input method.
        phone.longPress("Space");
        assertFalse(phone.ime.isInputViewShown());
    }

    /**
     * The +land qualifier runs this test in landscape, where the extract view shows.
     */
    @Test
    @Config(qualifiers = "+land")
    public void longPressEnterHidesTheExtractView() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        assertTrue(phone.ime.isExtractViewShown());
        phone.longPress("Enter");
        assertFalse(phone.ime.isExtractViewShown());
    }

    @Test
    public void keyboardSwitching() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        // Nav flips to the navigation keyboard (PgUp) and back, and 123 flips to digits and back.
        phone.tap("Nav");
        assertTrue(phone.shows("PgUp"));
        phone.tap("Nav");
        assertTrue(phone.shows("q"));
        phone.tap("123");
        assertTrue(phone.shows("0"));
        phone.tap("Shift"); // MATH is off
        assertTrue(phone.shows("0"));
        phone.tap("123");
        assertTrue(phone.shows("q"));
        // While the math keyboard is off, a long press on 123 stays on the letters. A long press
        // on Nav opens the web keyboard (.com), whose Shift flips with the navigation keyboard.
        phone.longPress("123");
        assertTrue(phone.shows("q"));
        phone.longPress("Nav");
        assertTrue(phone.shows(".com"));
        phone.tap("Shift");
        assertTrue(phone.shows("PgUp"));
        phone.tap("Shift");
        assertTrue(phone.shows(".com"));
        phone.tap("ABC");
        // The two settings show only after startInput. Then a long press on 123 opens the math
        // keyboard (π), whose Shift flips with the digits. With the web keyboard off, a long press
        // on Nav stays on the letters.
        phone.set("use_math_kb", true);
        phone.set("use_www_kb", false);
        phone.startInput(false);
        phone.longPress("123");
        assertTrue(phone.shows("π"));
        phone.tap("Shift");
        assertTrue(phone.shows("0"));
        phone.tap("Shift");
        assertTrue(phone.shows("π"));
        phone.tap("ABC");
        phone.longPress("Nav");
        assertTrue(phone.shows("q"));
    }

    @Test
    public void navigationKeys() throws Exception {
        // Eight one-digit lines joined by seven new lines make 15 characters, so the cursor starts
        // at 15.
        Phone phone = Phone.open(Phone.MULTI_LINE, 0, "1\n2\n3\n4\n5\n6\n7\n8");
        phone.tap("Nav");
        String[] keys = {"Left", "Up", "Ln end", "Ln start", "Right", "Down", "PgUp", "PgDn", "Home", "End"};
        // Traced: Left 15 to 14; Up keeps column 0 and goes to 12; Ln end 13; Ln start 12; Right
        // 13; Down keeps column 1 on the last line, 15; PgUp 3, column 1 of the second line; PgDn
        // 15; Home 0; End 15.
        int[] cursor = {14, 12, 13, 12, 13, 15, 3, 15, 0, 15};
        for (int i = 0; i < keys.length; i++) {
            phone.tap(keys[i]);
            // The key's name is the assertion message, so a failure names the key that moved the
            // cursor wrongly.
            assertEquals(keys[i], cursor[i], phone.field.getSelectionStart());
        }
    }

    @Test
    public void forwardDeleteTakesTheTonalMarksAlong() throws Exception {
        // 'xกี่y' is five characters. Home then Right puts the cursor at 1, after 'x', and Fwd Del
        // removes the consonant with both its marks, three characters, leaving 'xy'.
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "xกี่y");
        phone.tap("Nav");
        phone.tap("Home");
        phone.tap("Right");
        phone.tap("Fwd Del");
        assertEquals("xy", phone.field.getText().toString());
    }

    @Test
    public void selectionAndClipboard() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "abcd");
        phone.tap("Nav");
        // From 4, two Lefts bring the cursor to 2. Select turns on selection mode, shown by the
        // Cancel key, and Right then extends the selection over 'c'.
        phone.tap("Left");
        phone.tap("Left");
        phone.tap("Select");
        assertTrue(phone.shows("Cancel"));
        phone.tap("Right");
        assertEquals("c", selected(phone));
        // Cut removes 'c' and ends selection mode, and Paste puts 'c' back at the cursor.
        phone.tap("Cut");
        assertEquals("abd", phone.field.getText().toString());
        assertTrue(phone.shows("Select"));
        phone.tap("Paste");
        assertEquals("abcd", phone.field.getText().toString());
        phone.tap("Select");
        // A long press on Cancel also leaves selection mode.
        phone.longPress("Cancel");
        assertTrue(phone.shows("Select"));
        // All selects the whole text and turns selection mode on. Copy, End and Paste then append
        // a second 'abcd'.
        phone.tap("All");
        assertTrue(phone.shows("Cancel"));
        assertEquals("abcd", selected(phone));
        phone.tap("Copy");
        phone.tap("End");
        phone.tap("Paste");
        assertEquals("abcdabcd", phone.field.getText().toString());
        phone.tap("Select");
        // Tab in selection mode ends it.
        phone.tap("Tab");
        assertTrue(phone.shows("Select"));
    }

    /**
     * Text between the field's selection start and end, which is empty when there is no selection.
     */
    private static String selected(Phone phone) {
        return phone.field.getText().subSequence(phone.field.getSelectionStart(),
                phone.field.getSelectionEnd()).toString();
    }

    @Test
    public void urlKeys() throws Exception {
        int url = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        Phone phone = Phone.open(url, 0, "");
        phone.tap(".com");
        assertEquals("http://www..com", phone.field.getText().toString());
        assertEquals(11, phone.field.getSelectionStart());
        phone.tap("a");
        phone.tap("b");
        assertEquals("http://www.ab.com", phone.field.getText().toString());
        Phone other = Phone.open(url, 0, "");
        other.longPress(".org");
        assertEquals("http://.org", other.field.getText().toString());
        assertEquals(7, other.field.getSelectionStart());
    }

    @Test
    public void enterKeyShowsTheFieldsAction() throws Exception {
        int url = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        int[] actions = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEND};
        String[] labels = {"Go", "Next", "Send"};
        for (int i = 0; i < actions.length; i++) {
            Phone phone = Phone.open(url, actions[i], "");
            // Enter is found by its code 10 rather than by label, since its label follows the
            // field's action: Go, Next or Send.
            assertEquals(labels[i], phone.key("10").label.toString());
        }
        // Search and no action leave Enter with an icon and no label.
        for (int action : new int[] {EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_NONE}) {
            Key enter = Phone.open(url, action, "").key("10");
            assertNull(enter.label);
            assertNotNull(enter.icon);
        }
    }

    @Test
    public void keyPreview() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        Key a = phone.key("a");
        int x = a.x + a.width / 2;
        int y = a.y + a.height / 2;
        // Pressing 'a' opens the preview popup with the key's character and its long-press
        // character '@'.
        phone.touch(MotionEvent.ACTION_DOWN, x, y);
        assertTrue(ArchThaiKeyboard.feedbackPreview.isShowing());
        assertEquals("a", ArchThaiKeyboard.textView1.getText().toString());
        assertEquals("@", ArchThaiKeyboard.textView2.getText().toString());
        // Letting go hides the preview's layout, but the popup stays open until the Back key
        // closes it.
        phone.touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(View.INVISIBLE, ArchThaiKeyboard.layout.getVisibility());
        phone.ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ArchThaiKeyboard.feedbackPreview.isShowing());
        // With key_preview off, a new press no longer opens the popup.
        phone.set("key_preview", false);
        phone.touch(MotionEvent.ACTION_DOWN, x, y);
        assertFalse(ArchThaiKeyboard.feedbackPreview.isShowing());
    }

    @Test
    public void feedback() throws Exception {
        // Vibrate and sound are off by default, so tapping 'a' leaves zero milliseconds and no
        // recorded effect.
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        Vibrator vibrator = (Vibrator) phone.ime.getSystemService(Context.VIBRATOR_SERVICE);
        SoundEffects.played.clear();
        phone.tap("a");
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertTrue(SoundEffects.played.isEmpty());
        // After Short and Loud, Space, Nav and Left each request one sound, recorded as types 6, 6
        // and 5. The shadow reports 40 ms as the last vibration's length.
        phone.set("haptic_feedback_vibrate", "Short");
        phone.set("haptic_feedback_sound", "Loud");
        phone.tap("Space");
        phone.tap("Nav");
        phone.tap("Left");
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        assertEquals(List.of(6, 6, 5), SoundEffects.played);
        // With Long, the next tap's vibration lasts 120 ms.
        phone.set("haptic_feedback_vibrate", "Long");
        phone.tap("Right");
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }
}
