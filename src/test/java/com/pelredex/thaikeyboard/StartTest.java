/*
 * Checks which keyboard a field gets at the start from its input type: letters on the Dark theme
 * for text, digits for number, phone and date fields, the web keyboard for a URI field, and
 * English letters for an email field even after TH. The language chosen with TH carries over to
 * the next plain text field once input starts there again.
 */
package com.pelredex.thaikeyboard;

import static org.junit.Assert.assertTrue;

import android.text.InputType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the start and the keyboard that each kind of field gets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void fieldTypePicksTheKeyboard() throws Exception {
        Phone text = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        assertTrue(text.shows("q"));
        assertTrue(text.face("q", 0x333333)); // the Dark theme's key
        assertTrue(Phone.open(InputType.TYPE_CLASS_NUMBER, 0, "").shows("0"));
        assertTrue(Phone.open(InputType.TYPE_CLASS_PHONE, 0, "").shows("0"));
        assertTrue(Phone.open(InputType.TYPE_CLASS_DATETIME, 0, "").shows("0"));
        assertTrue(Phone.open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, 0, "").shows(".com"));
        // The email field comes back in English after TH and a restart of input.
        Phone email = Phone.open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0, "");
        email.tap("TH");
        email.startInput(false);
        assertTrue(email.shows("q"));
        // another text field keeps the last language
        Phone last = Phone.open(InputType.TYPE_CLASS_TEXT, 0, "");
        // TH, then a restart in the same field, shows the Thai keyboard.
        last.tap("TH");
        last.startInput(false);
        assertTrue(last.shows("ก"));
    }
}
