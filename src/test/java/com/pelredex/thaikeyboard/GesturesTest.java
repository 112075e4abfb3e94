/*
 * Drives swipes, the cursor beside Thai tonal marks and auto-capital through Phone, which starts
 * the real service on a focused field and sends touches to the shown keyboard view. Each test
 * opens its own Phone, then checks the field's text, its cursor or the keyboard shown after each
 * step.
 */
package com.pelredex.thaikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 10 to 12: swipes, the cursor beside Thai tonal marks and auto-capital. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GesturesTest {
    @Test
    public void swipesRunTheDefaultActions() throws Exception {
        // Open puts the cursor at the end of the text, so it starts at 3 in 'abc', and a 150-pixel
        // west swipe deletes the 'c' before it.
        Phone phone = Phone.open(Phone.MULTI_LINE, 0, "abc");
        phone.swipe(-150, 0, 0);
        assertEquals("ab", phone.field.getText().toString());
        phone.swipe(150, 0, 0);
        assertTrue(phone.shows("ก"));
        phone.swipe(0, -150, 0);
        assertTrue(phone.shows("ๅ"));
        phone.swipe(0, 150, 0);
        assertTrue(phone.shows("PgUp"));
        // With 'ab' in the field, the northwest swipe leaves the cursor at 1, between the two
        // letters.
        phone.swipe(-150, -150, 0);
        assertEquals(1, phone.field.getSelectionStart());
        // The northeast and southwest swipes insert a space and a new line at that cursor, so 'ab'
        // becomes 'a \nb'.
        phone.swipe(150, -150, 0);
        phone.swipe(-150, 150, 0);
        assertEquals("a \nb", phone.field.getText().toString());
        // The southeast swipe puts the cursor at 4, the end of the four-character 'a \nb'.
        phone.swipe(150, 150, 0);
        assertEquals(4, phone.field.getSelectionStart());
    }

    @Test
    public void shortSlowAndDisabledSwipesAreNoActions() throws Exception {
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "abc");
        // At the default sensitivity, a 65-pixel move is too short to count as a swipe. A
        // 150-pixel move held past limitTime is too slow. Both are taken as taps on the key under
        // the view's centre, which adds 'h' twice.
        phone.swipe(-65, 0, 0);
        phone.swipe(-150, 0, LatinKeyboardView.limitTime + 100);
        assertEquals("abchh", phone.field.getText().toString()); // taps on the key pressed
        // With +30% sensitivity, the same 65-pixel move counts as a west swipe and deletes one
        // 'h'.
        phone.set("swipe_sensitivities", "+30%");
        phone.swipe(-65, 0, 0);
        assertEquals("abch", phone.field.getText().toString());
        // Once west is set to Disable, a full swipe changes nothing and is not typed as a tap
        // either.
        phone.set("swipe_west", "Disable");
        phone.swipe(-150, 0, 0);
        assertEquals("abch", phone.field.getText().toString());
    }

    @Test
    public void cursorDoesNotStopBeforeATonalMark() throws Exception {
        // 'กี่' is three characters, a consonant and two marks above it, with the cursor at 3. One
        // Left lands at 0 and one Right returns to 3, never stopping between the marks.
        Phone phone = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "กี่");
        phone.tap("Nav");
        phone.tap("Left");
        assertEquals(0, phone.field.getSelectionStart());
        phone.tap("Right");
        assertEquals(3, phone.field.getSelectionStart());
    }

    @Test
    public void autoCapital() throws Exception {
        Phone phone = Phone.open(Phone.MULTI_LINE, 0, "");
        assertTrue(phone.shows("q"));
        // Input is started again after the setting is stored, and only then is the shifted
        // keyboard checked.
        phone.set("capitalization", true);
        phone.startInput(false);
        assertTrue(phone.shows("Q"));
        phone.tap("H");
        phone.tap("i");
        // After 'Hi' and a space the keyboard is back in lower case, while a full stop and a space
        // shift it again.
        phone.tap("Space");
        assertTrue(phone.shows("q"));
        phone.tap(".");
        phone.tap("Space");
        assertTrue(phone.shows("Q"));
        phone.tap("Y");
        phone.tap("Enter");
        phone.startInput(true); // the same field again, its text ending in a new line
        assertTrue(phone.shows("Q"));
        // The setting stays stored for this new Phone, yet a password field starts in lower case.
        Phone password = Phone.open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0, "");
        assertTrue(password.shows("q"));
    }
}
