/*
 * Test driver for the service: open builds an Activity holding one EditText, creates
 * ArchThaiKeyboard, gives its window a token and routes its hide request back to the input method.
 * It then starts input, shows the window and finds the LatinKeyboardView by its id. Every touch
 * and input start ends in sync, which runs the main looper and reports each new selection to the
 * session, as the framework would. Tests call open first: tap, longPress, swipe and touch need the
 * view it found, while key, shows and face read whichever keyboard is shown at that moment.
 */
package com.pelredex.thaikeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard.Key;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ImeTracker;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;
import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Android's part, played under Robolectric: it creates the real service, starts input on an
 * EditText in an Activity, shows the keyboard and sends taps, long presses and swipes to the shown
 * LatinKeyboardView. The tests use it; its one test is the start (surefire runs it only when asked):
 * mvn -q test -Dtest=Phone -Dkeys="h i Space ~a"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * Input type for a text field that accepts new lines.
     */
    static final int MULTI_LINE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    ArchThaiKeyboard ime;
    EditText field;
    LatinKeyboardView view;
    InputMethod inputMethod;
    InputMethodSession session;
    /**
     * Last selection reported to the session, starting at 0, 0; sync compares the field's
     * selection against these to send only changes.
     */
    private int selStart, selEnd;

    @Test
    public void start() throws Exception {
        Phone phone = open(InputType.TYPE_CLASS_TEXT, 0, "");
        // The property is trimmed and split on runs of spaces. A name starting with '~' and longer
        // than one character is long-pressed without the '~', and any other non-empty name is
        // tapped, so '~a' long-presses 'a'. An unset property gives one empty name, which is
        // skipped.
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.startsWith("~") && key.length() > 1) {
                phone.longPress(key.substring(1));
            } else if (!key.isEmpty()) {
                phone.tap(key);
            }
        }
        // Prints the resulting text and saves the final keyboard to target/keyboard.png.
        System.out.println(phone.field.getText());
        phone.picture(new File("target/keyboard.png"));
    }

    /** Creates the service and starts input on a new focused field of that type and text. */
    static Phone open(int inputType, int imeOptions, String text) throws Exception {
        Phone phone = new Phone();
        // setup takes the activity through create, start and resume, so it has a window for the
        // field.
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = app.get();
        phone.field = new EditText(activity);
        phone.field.setInputType(inputType);
        phone.field.setImeOptions(imeOptions);
        // With the text set before focus, the cursor is moved to its end further down.
        phone.field.setText(text);
        activity.setContentView(phone.field);
        phone.field.requestFocus();
        phone.ime = Robolectric.buildService(ArchThaiKeyboard.class).create().get();
        Object window = phone.ime.getWindow();
        // The input window's setToken is private, so it is called by reflection with a new Binder,
        // as the system gives a token before showing the window.
        Method setToken = window.getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(window, new Binder());
        // These are the interfaces the system would call; startInput and sync use them in place of
        // the framework.
        phone.inputMethod = (InputMethod) phone.ime.onCreateInputMethodInterface();
        phone.session = (InputMethodSession) phone.ime.onCreateInputMethodSessionInterface();
        // The system hides the input method when it asks to hide itself.
        Field privOps = InputMethodService.class.getDeclaredField("mPrivOps");
        privOps.setAccessible(true);
        ((InputMethodPrivilegedOperations) privOps.get(phone.ime)).set(new IInputMethodPrivilegedOperations.Default() {
            @Override
            public void hideMySoftInput(ImeTracker.Token token, int flags, int reason, AndroidFuture future) {
                phone.inputMethod.hideSoftInputWithToken(flags, null, null, token);
                future.complete(null);
            }
        });
        // Input starts before showWindow, so the window is shown with input already running on
        // this field.
        phone.startInput(false);
        phone.ime.showWindow(true);
        // The input window takes no focus: the field's window keeps it.
        app.windowFocusChanged(true);
        // The cursor goes to the end, e.g. 3 for 'abc', and sync reports that move from 0, 0 to
        // the session.
        phone.field.setSelection(text.length());
        phone.sync();
        // The keyboard view is found in the decor view of the service's dialog window by its id.
        phone.view = (LatinKeyboardView) phone.ime.getWindow().getWindow().getDecorView()
                .findViewById(R.id.keyboard);
        return phone;
    }

    /** Starts input on the field again, as a new field or as a restart in the same one. */
    void startInput(boolean restarting) {
        // A fresh EditorInfo that the field fills in through onCreateInputConnection with its
        // type, options and selection.
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        // restartInput presents the same field again, and startInput presents a new one.
        if (restarting) {
            inputMethod.restartInput(connection, editorInfo);
        } else {
            inputMethod.startInput(connection, editorInfo);
        }
        sync();
    }

    /** Runs what is posted, and tells the session of each change of the field's selection. */
    void sync() {
        // At most 50 rounds run. Each round runs all posted work, then compares the selection, and
        // the loop returns at the first round with no change. A service that keeps moving the
        // cursor therefore cannot keep it looping.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int start = field.getSelectionStart();
            int end = field.getSelectionEnd();
            if (start == selStart && end == selEnd) {
                return;
            }
            // Old values come first, then new. The -1, -1 pair means there is no composing region.
            session.updateSelection(selStart, selEnd, start, end, -1, -1);
            selStart = start;
            selEnd = end;
        }
    }

    /** Sets a setting as the settings screen stores it. */
    void set(String key, Object value) {
        // Commits synchronously to the default preferences that the service reads. A Boolean is
        // stored as a boolean, and any other value is cast to String, so other types throw
        // ClassCastException.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ime).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * True when any key of the shown keyboard has exactly that label.
     */
    boolean shows(String label) {
        return labelled(label) != null;
    }

    /**
     * Returns the first key in keyboard order whose label equals the text; keys without a label,
     * such as icon keys, are skipped.
     */
    private Key labelled(String label) {
        for (Key key : view.getKeyboard().getKeys()) {
            if (key.label != null && label.contentEquals(key.label)) {
                return key;
            }
        }
        return null;
    }

    /** The shown keyboard's key with that label, else with that code. */
    Key key(String name) {
        // A label match wins. Only when there is none, and the name is a whole number (possibly
        // negative), is each key's first code compared; '10' finds the key whose first code is 10.
        // No match throws AssertionError and fails the test.
        Key found = labelled(name);
        for (Key key : view.getKeyboard().getKeys()) {
            // The first code match is kept, because found is set only while it is still null.
            if (found == null && name.matches("-?\\d+") && key.codes[0] == Integer.parseInt(name)) {
                found = key;
            }
        }
        if (found == null) {
            throw new AssertionError("no key " + name);
        }
        return found;
    }

    void tap(String name) {
        press(name, 0);
    }

    void longPress(String name) {
        // Holds 100 ms past the platform's long-press timeout, so the hold counts as long.
        press(name, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Touches a key's centre, holds it that long on Android's clock and lets go. */
    private void press(String name, long millis) {
        Key key = key(name);
        // Key coordinates are inside the keyboard, so the view's padding is added to reach the
        // key's centre.
        int x = view.getPaddingLeft() + key.x + key.width / 2;
        int y = view.getPaddingTop() + key.y + key.height / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // idleFor moves the looper's clock ahead between the two touches, running delayed work due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A move from the view's centre by (dx, dy) pixels that lasts that many milliseconds. */
    void swipe(int dx, int dy, long millis) throws InterruptedException {
        // Swipes start at the view's centre. A negative dx moves west, and a negative dy moves
        // north, since screen y grows downwards.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Real time passes here, not the looper's clock that press moves forward.
        Thread.sleep(millis);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    void touch(int action, int x, int y) {
        // The down time and the event time are the same, so each event is built as its own
        // gesture, with no meta state.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // The event goes back to the pool once the view has handled it, then sync runs what the
        // touch posted.
        event.recycle();
        sync();
    }

    Bitmap draw() {
        // The bitmap has the view's full size, so the whole view, padding included, is painted
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether a key's face, beside its left edge, is drawn in about that colour. */
    boolean face(String label, int rgb) {
        Key key = key(label);
        // Samples 4 pixels inside the key's left edge at half its height, where the key's face
        // shows beside any label.
        int pixel = draw().getPixel(view.getPaddingLeft() + key.x + 4, view.getPaddingTop() + key.y + key.height / 2);
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each may
        // differ by at most 8. For example, 0x383838 against 0x333333 differs by 5 in each and
        // matches.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** Saves the shown keyboard as a PNG picture. */
    void picture(File file) throws Exception {
        Bitmap bitmap = draw();
        // The stream is closed even if compress fails. Quality 100 does not matter for PNG, which
        // is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
