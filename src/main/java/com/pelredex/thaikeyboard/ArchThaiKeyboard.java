/*
 * Runs a Thai/English soft keyboard as an input method service. It builds one LatinKeyboard
 * instance for each layout (English, Thai, their shifted forms, navigation, number, and the
 * optional math and web keyboards). It tells them apart only by reference, so every instance is
 * rebuilt together in onInitializeInterface. Key codes arrive through onKey, which buffers them
 * until a release code commits them through mOnKey. Text gathered by onText is committed through
 * mOnText. Preferences are read into fields here and into static fields of LatinKeyboardView.
 * onUpdateSelection uses the shared cursor fields, notFixThai and handleArrowL to keep the caret
 * from resting beside a Thai tonal mark.
 */
package com.pelredex.thaikeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Receives key and text callbacks from the KeyboardView and settings changes from the default
 * SharedPreferences, so one object owns both input handling and preference state.
 */
public class ArchThaiKeyboard extends InputMethodService
        implements
            KeyboardView.OnKeyboardActionListener,
            SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each keyboard field is compared by identity against mInputView.getKeyboard() to decide what
     * Shift, mode change and the other handlers do, so a rebuilt instance must replace the field
     * it came from.
     */
    private LatinKeyboard mENKeyboard;

    private LatinKeyboard mENShiftedKeyboard;

    private LatinKeyboard mTHKeyboard;

    private LatinKeyboard mTHShiftedKeyboard;

    private LatinKeyboard mNAVKeyboard;

    private LatinKeyboard mNUMKeyboard;

    private LatinKeyboard mMATHKeyboard;

    private LatinKeyboard mWWWKeyboard;

    /** Keyboard type last not NAV and NUM */
    private LatinKeyboard mLastLangKeyboard;

    /**
     * Chosen in onStartInput from the editor's input type and applied to the view in
     * onStartInputView; handleModeChange also points it at the last language keyboard.
     */
    private LatinKeyboard mCurKeyboard;

    /**
     * Set to true only when the theme preference changes, because the theme is read only in
     * onCreateInputView when the view is inflated.
     */
    static boolean mRestart = false;

    /**
     * Holds isFullscreenMode() from onStartInputView; page up and down send 3 line moves when it
     * is true and 6 otherwise.
     */
    static boolean isLandscape;

    static boolean isExtract;

    static boolean mFeedbackPreview;

    static PopupWindow feedbackPreview;

    static LinearLayout layout;

    static TextView textView1, textView2;

    /**
     * Display density used to turn the popup's dp size into pixels.
     */
    static float mDensity;

    /**
     * User setting for auto-capitalization, while canCapital is decided per editor in
     * onStartInput; checkCapital acts only when both are true.
     */
    private boolean mCapital;

    private boolean canCapital;

    /**
     * Latest selection start and end reported by onUpdateSelection, reset to 0 when a new input
     * starts; arrow, delete, URL and capitalization logic all read them instead of querying the
     * editor.
     */
    private static int newCurentCursorS, newCurentCursorE;

    /**
     * One-shot flag: when set, the next onUpdateSelection clears it and skips the tonal-mark
     * cursor correction, so cursor moves caused by this service's own edits are left alone.
     */
    private boolean notFixThai;

    /**
     * Set by getThaiTonalMark: B means the character before the cursor is a tonal mark, A means
     * the one after it is.
     */
    private boolean haveThaiTonalMarkB;

    private boolean haveThaiTonalMarkA;

    /**
     * True while the user is moving left, so onUpdateSelection steps further left past a tonal
     * mark instead of forward.
     */
    private boolean handleArrowL;

    /**
     * String of Thai tonal mark characters loaded from resources in onCreate; isthaiTonalMark
     * matches against it with contains.
     */
    private static String thaiTonalMark;

    private boolean useMATHKeyboard;

    private boolean useWWWKeyboard;

    /**
     * Layout number 1 to 4 picked by setKeyboardLayout and passed to every LatinKeyboard
     * constructor.
     */
    private int mKeyboardlayout;

    private AudioManager soundManager;

    /**
     * Divisor of the maximum system volume: 1, 2 or 3 turn sound on, and the "No sound" value 1000
     * fails the < 4 checks, so neither setSound nor sound() touches audio.
     */
    private int mSoundVolume;

    /**
     * Vibration length in milliseconds; 0 disables vibrate().
     */
    static int mVibrateDuration;

    private int mThemes;

    static int mKeyboardHeight;

    // char|keyCode of current key
    static CharSequence entryText;

    /**
     * Key code waiting for the release code -777; 0 means nothing is pending.
     */
    static int entryCode;

    /**
     * Static result of offsetInWindow, recomputed on every onStartInputView.
     */
    static int mOffsetInWindow = 0;

    // This boolean is set to true if selection key pressed and text
    // selected by arrow keys then set to false if arrow keys pressed without
    // selection key pressed or if comping text or back space or
    // pressed copy paste or cut
    static boolean metaSelection = false;

    /**
     * Static flag that makes mOnText use the shorter URL prefix once; mOnText resets it to false
     * after use.
     */
    public static boolean noWWW;

    static KeyboardView mInputView;

    @Override
    public void onCreate() {
        super.onCreate();
        // The tonal-mark string must be loaded before any selection update, because
        // isthaiTonalMark reads it from a static field.
        thaiTonalMark = this.getResources().getString(
                R.string.thai_tonal_mark);
        mDensity = getResources().getDisplayMetrics().density;
        // Builds the custom key preview popup: a smaller gray line above a larger black one, each
        // stretched twice as wide, sized 50 by 75 dp; at density 2.0 that is 100 by 150 pixels.
        feedbackPreview = new PopupWindow(this);
        layout = new LinearLayout(this);
        textView1 = new TextView(this);
        textView2 = new TextView(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.feedback));
        textView1.setGravity(Gravity.CENTER);
        textView1.setTextColor(Color.BLACK);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        textView1.setTextScaleX(2f);
        textView2.setGravity(Gravity.CENTER);
        textView2.setTextColor(Color.GRAY);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView2.setTextScaleX(2f);
        textView2.setPadding(0, 14, 0, 0);
        layout.addView(textView2);
        layout.addView(textView1);
        feedbackPreview.setContentView(layout);
        feedbackPreview.setBackgroundDrawable(null);
        feedbackPreview.setWidth((int) (50 * mDensity));
        feedbackPreview.setHeight((int) (75 * mDensity));
        // With readAgain false, the defaults from the settings screen are written only on the
        // first run and never overwrite values the user has already chosen.
        PreferenceManager.setDefaultValues(ArchThaiKeyboard.this,
                R.layout.setting, false);
        // soundManager must exist before loadSettings runs, because setSound calls
        // getStreamMaxVolume on it.
        soundManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        loadSettings();
    }

    private void loadSettings() {
        // Registers this service for later changes, then applies every stored value once. The
        // default strings here must match those in onSharedPreferenceChanged, or a reset setting
        // would behave differently at startup than after a change.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);
        // Load keyboard layout;
        setKeyboardLayout(sp.getString("keyboard_layout",
                "Arch 4x11 standard I"));
        // Load math keyboard setting;
        setMathKeyboard(sp.getBoolean("use_math_kb", false));
        // Load www keyboard setting;
        setWWWKeyboard(sp.getBoolean("use_www_kb", true));
        // Load haptic feedback setting;
        setVibrate(sp.getString("haptic_feedback_vibrate", "No vibrate"));
        setSound(sp.getString("haptic_feedback_sound", "No sound"));
        setFeedbackPreview(sp.getBoolean("key_preview", true));
        setSwipeSensitivities(sp.getString("swipe_sensitivities", "Default"));
        setSwipeDirection(1, sp.getString("swipe_west", "Back space"));
        setSwipeDirection(2, sp.getString("swipe_east", "Switch language"));
        setSwipeDirection(3, sp.getString("swipe_north", "Shift"));
        setSwipeDirection(4, sp.getString("swipe_south", "Navigator keyboard"));
        setSwipeDirection(5, sp.getString("swipe_northwest", "Cursor left"));
        setSwipeDirection(6, sp.getString("swipe_northeast", "Space bar"));
        setSwipeDirection(7, sp.getString("swipe_southwest", "Enter"));
        setSwipeDirection(8, sp.getString("swipe_southeast", "Cursor right"));
        setThemes(sp.getString("themes", "Dark"));
        setKeyboardHeight(sp.getString("keyboard_height", "Default"));
        setAutoCapital(sp.getBoolean("capitalization", false));

    }

    private void setKeyboardLayout(String value) {
        // Independent contentEquals checks; a string that matches none leaves mKeyboardlayout
        // unchanged. Only the four listed names are recognized.
        if (value.contentEquals("Arch 4x11 standard I")) {
            mKeyboardlayout = 1;
        }
        if (value.contentEquals("Arch 4x11 standard II")) {
            mKeyboardlayout = 2;
        }
        if (value.contentEquals("Android Latin IME")) {
            mKeyboardlayout = 3;
        }
        if (value.contentEquals("Computer keyboard")) {
            mKeyboardlayout = 4;
        }
    }

    private void setMathKeyboard(boolean fact) {
        if (fact) {
            useMATHKeyboard = true;
        } else {
            useMATHKeyboard = false;
        }
    }

    private void setWWWKeyboard(boolean fact) {
        if (fact) {
            useWWWKeyboard = true;
        } else {
            useWWWKeyboard = false;
        }
    }

    private void setVibrate(String value) {
        if (value.contentEquals("No vibrate")) {
            mVibrateDuration = 0;
        }
        if (value.contentEquals("Short")) {
            mVibrateDuration = 40;
        }
        if (value.contentEquals("Medium")) {
            mVibrateDuration = 80;
        }
        if (value.contentEquals("Long")) {
            mVibrateDuration = 120;
        }
    }

    private void setSound(String value) {
        // Converts the setting to a divisor and sets the system stream to max / divisor; with a
        // maximum of 7, Soft gives 7/3 = 2, Medium 3 and Loud 7.
        int maxVolume = soundManager
                .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        if (value.contentEquals("No sound")) {
            mSoundVolume = 1000;
        }
        if (value.contentEquals("Soft")) {
            mSoundVolume = 3;
        }
        if (value.contentEquals("Medium")) {
            mSoundVolume = 2;
        }
        if (value.contentEquals("Loud")) {
            mSoundVolume = 1;
        }
        // "No sound" stores 1000 and skips this call, so the system volume is left as it was.
        if (mSoundVolume < 4) {
            // The volume will be different depending on your settings
            soundManager.setStreamVolume(AudioManager.STREAM_SYSTEM, maxVolume
                    / mSoundVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private void setFeedbackPreview(boolean fact) {
        if (fact) {
            mFeedbackPreview = true;
        } else {
            mFeedbackPreview = false;
        }
    }

    private void setSwipeSensitivities(String value) {
        // Unknown strings fall back to 0, giving the default thresholds.
        int aSensitivities = 0;
        if (value.contentEquals("-10%")) {
            aSensitivities = -10;

        }
        if (value.contentEquals("Default")) {
            aSensitivities = 0;
        }
        if (value.contentEquals("+10%")) {
            aSensitivities = 10;
        }
        if (value.contentEquals("+20%")) {
            aSensitivities = 20;
        }
        if (value.contentEquals("+30%")) {
            aSensitivities = 30;
        }
        // Scales the swipe thresholds in opposite directions: the time limit grows and the
        // distance limit shrinks as sensitivity rises. For +20% that is 120*300/100 = 360 and
        // 80*80/100 = 64; for -10% it is 270 and 88; the default gives 300 and 80.
        LatinKeyboardView.limitTime = ((100 + aSensitivities) * 300) / 100;
        LatinKeyboardView.limitRange = ((100 - aSensitivities) * 80) / 100;
    }

    /* WEST:1 EAST:2 NORTH:3 SOUTH:4 NORTHWEST:5 NORTHEAST:6 SOUTHWEST:7 SOUTHEAST:8 */
    private void setSwipeDirection(int direction, String value) {
        // Maps a setting label to the code mOnKey dispatches on, so any code added here needs a
        // matching case there (and in sound for its click). A label that matches nothing leaves 0,
        // which mOnKey ignores.
        int actionCode = 0;
        if (value.contentEquals("Disable")) {
            actionCode = KeyEvent.KEYCODE_UNKNOWN;
        }
        if (value.contentEquals("Back space")) {
            actionCode = -555;
        }
        if (value.contentEquals("Switch language")) {
            actionCode = Keyboard.KEYCODE_MODE_CHANGE;
        }
        if (value.contentEquals("Shift")) {
            actionCode = Keyboard.KEYCODE_SHIFT;
        }
        if (value.contentEquals("Enter")) {
            actionCode = 10;
        }
        if (value.contentEquals("Tab")) {
            // Codes such as 25000000 and 19000000 to 27000000 are this keyboard's own action
            // codes, chosen far from character and Android key codes; mOnKey translates them into
            // key events.
            actionCode = 25000000;
        }
        if (value.contentEquals("Delete")) {
            actionCode = 27000000;
        }
        if (value.contentEquals("Space bar")) {
            actionCode = 32;
        }
        if (value.contentEquals("Navigator keyboard")) {
            actionCode = -102;
        }
        if (value.contentEquals("Number keyboard")) {
            actionCode = -101;
        }
        if (value.contentEquals("Math keyboard")) {
            actionCode = -103;
        }
        if (value.contentEquals("WWW keyboard")) {
            actionCode = -104;
        }
        if (value.contentEquals("Close keyboard")) {
            actionCode = Keyboard.KEYCODE_CANCEL;
        }
        if (value.contentEquals("Select all")) {
            // Context-menu ids from android.R.id are used directly as action codes and later
            // handed to handleContextMenu.
            actionCode = android.R.id.selectAll;
        }
        if (value.contentEquals("Select")) {
            actionCode = android.R.id.startSelectingText;
        }
        if (value.contentEquals("Cancel select")) {
            actionCode = android.R.id.stopSelectingText;
        }
        if (value.contentEquals("Cut")) {
            actionCode = android.R.id.cut;
        }
        if (value.contentEquals("Copy")) {
            actionCode = android.R.id.copy;
        }
        if (value.contentEquals("Paste")) {
            actionCode = android.R.id.paste;
        }
        if (value.contentEquals("Cursor left")) {
            actionCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        if (value.contentEquals("Cursor right")) {
            actionCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        if (value.contentEquals("Cursor up")) {
            actionCode = KeyEvent.KEYCODE_DPAD_UP;
        }
        if (value.contentEquals("Cursor down")) {
            actionCode = KeyEvent.KEYCODE_DPAD_DOWN;
        }
        if (value.contentEquals("Begin of line")) {
            actionCode = 23000000;
        }
        if (value.contentEquals("End of line")) {
            actionCode = 24000000;
        }
        if (value.contentEquals("Home")) {
            actionCode = 21000000;
        }
        if (value.contentEquals("End")) {
            actionCode = 22000000;
        }
        if (value.contentEquals("Page up")) {
            actionCode = 19000000;
        }
        if (value.contentEquals("Page down")) {
            actionCode = 20000000;
        }
        // The direction numbers follow the table above; the result goes into LatinKeyboardView's
        // static fields, which hold one action per swipe direction.
        if (direction == 1) {
            LatinKeyboardView.mSwipeWest = actionCode;
        }
        if (direction == 2) {
            LatinKeyboardView.mSwipeEast = actionCode;
        }
        if (direction == 3) {
            LatinKeyboardView.mSwipeNorth = actionCode;
        }
        if (direction == 4) {
            LatinKeyboardView.mSwipeSouth = actionCode;
        }
        if (direction == 5) {
            LatinKeyboardView.mSwipeNorthWest = actionCode;
        }
        if (direction == 6) {
            LatinKeyboardView.mSwipeNorthEast = actionCode;
        }
        if (direction == 7) {
            LatinKeyboardView.mSwipeSouthWest = actionCode;
        }
        if (direction == 8) {
            LatinKeyboardView.mSwipeSouthEast = actionCode;
        }
    }

    private void setThemes(String value) {
        // Numbering must match the case labels in onCreateInputView; an unmatched name leaves the
        // previous theme.
        if (value.contentEquals("System default")) {
            mThemes = 0;
        }
        if (value.contentEquals("Dark")) {
            mThemes = 1;
        }
        if (value.contentEquals("Flame")) {
            mThemes = 2;
        }
        if (value.contentEquals("Metallic")) {
            mThemes = 3;
        }
        if (value.contentEquals("Ocean")) {
            mThemes = 4;
        }
        if (value.contentEquals("Olive")) {
            mThemes = 5;
        }
        if (value.contentEquals("Rust")) {
            mThemes = 6;
        }
    }

    private void setKeyboardHeight(String value) {
        // Stores a signed percentage in a static field; a preference change rebuilds the keyboards
        // through onInitializeInterface so the new height can take effect.
        if (value.contentEquals("-20%")) {
            mKeyboardHeight = -20;
        }
        if (value.contentEquals("-10%")) {
            mKeyboardHeight = -10;
        }
        if (value.contentEquals("Default")) {
            mKeyboardHeight = 0;
        }
        if (value.contentEquals("+10%")) {
            mKeyboardHeight = 10;
        }
        if (value.contentEquals("+20%")) {
            mKeyboardHeight = 20;
        }
        if (value.contentEquals("+30%")) {
            mKeyboardHeight = 30;
        }
        if (value.contentEquals("+40%")) {
            mKeyboardHeight = 40;
        }
        if (value.contentEquals("+50%")) {
            mKeyboardHeight = 50;
        }
        if (value.contentEquals("+60%")) {
            mKeyboardHeight = 60;
        }
        if (value.contentEquals("+70%")) {
            mKeyboardHeight = 70;
        }
        if (value.contentEquals("+80%")) {
            mKeyboardHeight = 80;
        }
    }

    private void setAutoCapital(boolean fact) {
        // Only the user setting is stored here; checkCapital also needs canCapital and an
        // unshifted view before it shifts.
        if (fact) {
            mCapital = true;
        } else {
            mCapital = false;
        }
    }

    @Override
    public void onInitializeInterface() {
        // Records which language was last used before the keyboards are rebuilt, because the old
        // references will no longer equal the new instances. A null value (first start) counts as
        // English.
        boolean lastENKeyboard = true;
        if ((mLastLangKeyboard == mENKeyboard) || (mLastLangKeyboard == null)) {
            lastENKeyboard = true;
        } else {
            lastENKeyboard = false;
        }
        mENKeyboard = new LatinKeyboard(this, R.xml.kb_en, mKeyboardlayout);
        mENShiftedKeyboard = new LatinKeyboard(this, R.xml.kb_en_shift,
                mKeyboardlayout);
        mTHKeyboard = new LatinKeyboard(this, R.xml.kb_th, mKeyboardlayout);
        mTHShiftedKeyboard = new LatinKeyboard(this, R.xml.kb_th_shift,
                mKeyboardlayout);
        mNAVKeyboard = new LatinKeyboard(this, R.xml.nav, mKeyboardlayout);
        mNUMKeyboard = new LatinKeyboard(this, R.xml.number, mKeyboardlayout);
        // Disabled math or web keyboards are left null; handlers check useMATHKeyboard or
        // useWWWKeyboard before showing them.
        if (useMATHKeyboard) {
            mMATHKeyboard = new LatinKeyboard(this, R.xml.math, mKeyboardlayout);
        } else {
            mMATHKeyboard = null;
        }
        if (useWWWKeyboard) {
            mWWWKeyboard = new LatinKeyboard(this, R.xml.www, mKeyboardlayout);
        } else {
            mWWWKeyboard = null;
        }
        if (lastENKeyboard) {
            mLastLangKeyboard = mENKeyboard;
        } else {
            mLastLangKeyboard = mTHKeyboard;
        }
        // A selection still active across a rebuild is shown again on the new Select key.
        if (metaSelection) {
            validNavKeyboard(true);
        }
    }

    @Override
    public View onCreateInputView() {
        // mThemes values 0 to 6 each pick one inflated layout; mInputView is static, so other
        // classes reach the current view through it.
        switch (mThemes) {
            case 0 :// System default
                mInputView = (KeyboardView) getLayoutInflater().inflate(
                        R.layout.input, null);
                break;
            case 1 :// Dark
                mInputView = (KeyboardView) getLayoutInflater().inflate(
                        R.layout.input_dark, null);
                break;
            case 2 :// Flame
                mInputView = (KeyboardView) getLayoutInflater().inflate(
                        R.layout.input_flame, null);
                break;
            case 3 :// Metallic
                mInputView = (KeyboardView) getLayoutInflater().inflate(
                        R.layout.input_metallic, null);
                break;
            case 4 :// Ocean
                mInputView = (KeyboardView) getLayoutInflater().inflate(
                        R.layout.input_ocean, null);
                break;
            case 5 :// Olive
                mInputView = (KeyboardView) getLayoutInflater().inflate(
                        R.layout.input_olive, null);
                break;
            case 6 :// Rust
                mInputView = (KeyboardView) getLayoutInflater().inflate(
                        R.layout.input_rust, null);
                break;
        }
        // Key callbacks from the new view go to this service's onKey and onText.
        mInputView.setOnKeyboardActionListener(this);
        return mInputView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // A fresh input (not a restart of the same editor) forgets the old cursor position and
        // ends any shift-based selection.
        if (!restarting) {
            newCurentCursorS = 0;
            newCurentCursorE = 0;
            cancleSelection();
        }
        // recentKey is reset to a no-break space whenever a visible preview is dismissed, so no
        // stale key remains recorded.
        if (feedbackPreview.isShowing()) {
            feedbackPreview.dismiss();
            LatinKeyboard.recentKey = "\u00A0";
        }
        // Numbers, dates and phone fields get the number keyboard without auto-capitals. Plain
        // text uses the last language keyboard, except that email and filter fields are forced to
        // English and URI fields use the web keyboard when it is enabled. Any other class behaves
        // like plain text.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER :
                mCurKeyboard = mNUMKeyboard;
                canCapital = false;
                break;
            case InputType.TYPE_CLASS_DATETIME :
                mCurKeyboard = mNUMKeyboard;
                canCapital = false;
                break;
            case InputType.TYPE_CLASS_PHONE :
                mCurKeyboard = mNUMKeyboard;
                canCapital = false;
                break;
            case InputType.TYPE_CLASS_TEXT :
                mCurKeyboard = mLastLangKeyboard;
                canCapital = true;
                int variation = attribute.inputType
                        & InputType.TYPE_MASK_VARIATION;
                // For these variations auto-capitalization is turned off, but the last language
                // keyboard stays.
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                        || variation == InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) {
                    canCapital = false;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    mCurKeyboard = mENKeyboard;
                    canCapital = false;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    if (useWWWKeyboard) {
                        mCurKeyboard = mWWWKeyboard;
                    } else {
                        mCurKeyboard = mENKeyboard;
                    }
                    canCapital = false;
                }
                break;
            default :
                mCurKeyboard = mLastLangKeyboard;
                canCapital = true;
        }
        // Passes the editor's IME options to the keyboard chosen above.
        mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        if (mInputView != null) {
            mInputView.closing();
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // mCurKeyboard was set in onStartInput, which runs first, so the view shows the keyboard
        // chosen for this editor.
        super.onStartInputView(attribute, restarting);
        // Apply the selected keyboard to the input view.
        mInputView.setKeyboard(mCurKeyboard);
        // The KeyboardView's own preview and proximity correction are turned off; this service
        // keeps its own feedbackPreview popup, which it dismisses below.
        mInputView.setPreviewEnabled(false);
        mInputView.setProximityCorrectionEnabled(false);
        isLandscape = isFullscreenMode();
        isExtract = isExtractViewShown();
        // Shift lock does not carry over into a new editor. checkCapital must run after
        // setKeyboard because it inspects the view's current keyboard.
        cancleShiftLock();
        checkCapital();
        if (feedbackPreview.isShowing()) {
            feedbackPreview.dismiss();
            LatinKeyboard.recentKey = "\u00A0";
        }
        offsetInWindow();
    }

    private void offsetInWindow() throws NullPointerException {
        // ได้ค่าเพื่อทราบตำแหน่งหน้าจอลงจาก 0,0
        mOffsetInWindow = (int) ((getResources().getDisplayMetrics().heightPixels * 0.93) - (LatinKeyboard.mEnterKey.height * 5));
        if (mOffsetInWindow == 0) {
            throw new NullPointerException();
        }
    }

    /* Keep the cursor from stopping next to a Thai tonal mark */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        // Every cursor change is mirrored into the static fields first, so the other handlers see
        // the position the editor reports.
        newCurentCursorS = newSelStart;
        newCurentCursorE = newSelEnd;
        // Edits made by this service set notFixThai, and the first update after them is accepted
        // as it is.
        if (notFixThai) {
            notFixThai = false;
        } else {
            getThaiTonalMark();
            // With a tonal mark right after the cursor, the caret is pushed one step left while
            // moving left, or one step right otherwise. Each setSelection produces another
            // selection update that runs this check again, so a run of marks is skipped one
            // character at a time. Nothing is moved while a shift selection is active.
            if (haveThaiTonalMarkA) {
                if (!metaSelection) {
                    if (handleArrowL) {
                        // At offset 0 there is nowhere further left, so left-movement mode ends
                        // instead of calling setSelection(-1, -1).
                        if (newCurentCursorE == 0) {
                            handleArrowL = false;
                        } else {
                            getCurrentInputConnection().setSelection(
                                    newCurentCursorS - 1, newCurentCursorE - 1);
                        }
                    } else {
                        getCurrentInputConnection().setSelection(
                                newCurentCursorS + 1, newCurentCursorE + 1);
                        // With marks on both sides and the cursor at offset 1, the mark before the
                        // cursor is removed with a DEL.
                        if (haveThaiTonalMarkB && newCurentCursorE == 1) {
                            keyDownUp(KeyEvent.KEYCODE_DEL);
                        }
                    }
                }
            } else if (handleArrowL) {
                handleArrowL = false;
            }
        }
    }

    private void checkCapital() throws NullPointerException {
        // Auto-capital applies only to the English pair: the cursor at offset 0, a word separator
        // before it or a newline or tab just before it switches to the shifted English keyboard;
        // any other position switches back. A null text before the cursor (no readable editor
        // text) leaves the keyboard unchanged.
        if (mCapital && !mInputView.isShifted()) {
            if (canCapital) {
                if (getCurrentInputConnection().getTextBeforeCursor(1, 0) == null) {
                    return;
                }
                // Example: after typing "Hi. " the two characters before the cursor are ". ",
                // which isWordSeparator accepts, so the next letter is offered in upper case.
                if (newCurentCursorE == 0
                        || isWordSeparator(getCurrentInputConnection()
                                .getTextBeforeCursor(2, 0))
                        || isNewLine(getCurrentInputConnection()
                                .getTextBeforeCursor(1, 0))) {
                    if (mInputView.getKeyboard() == mENKeyboard) {
                        mInputView.setKeyboard(mENShiftedKeyboard);
                    }
                } else {
                    if (mInputView.getKeyboard() == mENShiftedKeyboard) {
                        mInputView.setKeyboard(mENKeyboard);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // MENU and ENTER return false without reaching super, so the service does nothing with
        // them. BACK is consumed only on its first press and only when the view's handleBack
        // reports that it closed something; otherwise it goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU :
                // do nothing
                break;
            case KeyEvent.KEYCODE_ENTER :
                // do nothing
                break;
            case KeyEvent.KEYCODE_BACK :
                if (event.getRepeatCount() == 0 && mInputView != null) {
                    if (mInputView.handleBack() == true) {
                        handled = true;
                        break;
                    }
                }
                // falls through
            default :
                return super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void keyDownUp(int keyEventCode) {
        // Sends the key without meta state.
        keyDownUp(keyEventCode, 0);
    }

    // The key carries the meta state itself: a virtual keyboard's meta keys are chorded, so a
    // separate ALT tap does not reach the next key.
    private void keyDownUp(int keyEventCode, int metaState) {
        // Both events use time 0 and repeat 0; the editor receives a complete press and release of
        // the given key code.
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyEventCode, 0, metaState));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyEventCode, 0, metaState));
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) { // ACTION_UP
        // Key input arrives in two steps: an ordinary code is only stored in entryCode, and the
        // release code -777 later commits either the text gathered by onText or that stored code.
        // The cancel code -666 commits gathered text only when it is exactly two characters long,
        // and otherwise the stored code. Delete bypasses this buffer.
        switch (primaryCode) {
            case -777 :// ACTION_UP
                // Gathered text takes priority over a stored key code, and each value is cleared
                // after use so a later release commits nothing twice.
                if (entryText != null) {
                    mOnText(entryText);
                    entryText = null;
                } else if (entryCode != 0) {
                    mOnKey(entryCode);
                    entryCode = 0;
                }
                break;
            case -666 :// ACTION_CANCEL
                if (entryText != null && entryText.length() == 2) {
                    mOnText(entryText);
                    vibrateAndSound(119);// play a vibrateAndSound if App
                                         // vibrate is enabled
                } else {
                    mOnKey(entryCode);
                }
                entryCode = 0;
                entryText = null;
                break;
            case Keyboard.KEYCODE_DELETE :// Always response immediately
                mOnKey(Keyboard.KEYCODE_DELETE);
                break;
            default :
                entryCode = primaryCode;
                break;
        }
    }

    private void mOnKey(int primaryCode) throws NullPointerException {
        // 0 means no pending key or a disabled swipe, so neither feedback nor action happens.
        if (primaryCode == 0) {
            return;
        }
        // Feedback is played before the action for every non-zero code, including codes the switch
        // below ignores.
        vibrateAndSound(primaryCode);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE :
                handleBackspace();
                break;
            case -105 :
                handleShiftLock();
                break;
            case -107 :
                setExtractViewShown(false);
                break;
            case -100 :
                startActivity(new Intent(this, ArchSettings.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case -555 :// Handling Back Space (KEYCODE_DELETE always response
                // immediately)
                handleBackspace();
                break;
            case Keyboard.KEYCODE_MODE_CHANGE :
                handleModeChange();
                break;
            case Keyboard.KEYCODE_SHIFT :
                handleShift();
                break;
            case Keyboard.KEYCODE_CANCEL :
                handleClose();
                break;
            case -102 :
                handleNAV();
                break;
            case -101 :
                handleNUM();
                break;
            case -103 :
                handleMATH();
                break;
            case -104 :
                handleWWW();
                break;
            // 16900000 is a second code for starting a selection and behaves like
            // android.R.id.startSelectingText.
            case 16900000 :
                handleContextMenu(android.R.id.startSelectingText);
                break;
            case android.R.id.selectAll :
                handleContextMenu(android.R.id.selectAll);
                break;
            case android.R.id.cut :
                handleContextMenu(android.R.id.cut);
                break;
            case android.R.id.copy :
                handleContextMenu(android.R.id.copy);
                break;
            case android.R.id.paste :
                handleContextMenu(android.R.id.paste);
                break;
            case android.R.id.startSelectingText :
                handleContextMenu(android.R.id.startSelectingText);
                break;
            case android.R.id.stopSelectingText :
                handleContextMenu(android.R.id.stopSelectingText);
                break;
            case 10 :// Handling Enter
                // Enter, space and tab end a shift selection, mark the coming cursor update as
                // this service's own so tonal-mark correction is skipped, then reevaluate
                // auto-capital for the new position.
                cancleSelection();
                notFixThai = true;
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                checkCapital();
                break;
            case 32 :// Handling Space
                cancleSelection();
                notFixThai = true;
                getCurrentInputConnection().commitText(
                        String.valueOf((char) primaryCode), 1);
                checkCapital();
                break;
            case 25000000 :
                cancleSelection();
                notFixThai = true;
                keyDownUp(KeyEvent.KEYCODE_TAB);
                checkCapital();
                break;
            case 27000000 :
                handleDelete();
                break;
            case 19000000 :
                // Page up and down are simulated as repeated line moves: 3 in fullscreen mode and
                // 6 otherwise.
                if (isLandscape) {
                    handleDPAD(KeyEvent.KEYCODE_DPAD_UP, 3);
                } else {
                    handleDPAD(KeyEvent.KEYCODE_DPAD_UP, 6);
                }
                break;
            case 20000000 :
                if (isLandscape) {
                    handleDPAD(KeyEvent.KEYCODE_DPAD_DOWN, 3);
                } else {
                    handleDPAD(KeyEvent.KEYCODE_DPAD_DOWN, 6);
                }
                break;
            case 21000000 :
                // With no tonal mark on either side and the cursor at offset 0, 200 line moves are
                // sent. Otherwise one DPAD press with ALT held follows.
                if (!haveThaiTonalMarkB && !haveThaiTonalMarkA
                        && newCurentCursorE == 0) {
                    handleDPAD(KeyEvent.KEYCODE_DPAD_UP, 200);
                } else {
                    keyDownUp(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_ALT_ON);
                }
                break;
            case 22000000 :
                if (!haveThaiTonalMarkB && !haveThaiTonalMarkA
                        && newCurentCursorE == 0) {
                    handleDPAD(KeyEvent.KEYCODE_DPAD_DOWN, 200);
                } else {
                    keyDownUp(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_ALT_ON);
                }
                break;
            case 23000000 :
                // Beginning and end of line are single left or right presses sent with the ALT
                // meta state.
                keyDownUp(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_ALT_ON);
                break;
            case 24000000 :
                keyDownUp(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_ALT_ON);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT :
                // Left and right arrows move one character through handleArrow, which extends the
                // selection instead of moving when metaSelection is set.
                handleArrow(1, 1);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT :
                handleArrow(2, 1);
                break;
            case KeyEvent.KEYCODE_DPAD_UP :
                handleDPAD(KeyEvent.KEYCODE_DPAD_UP, 1);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN :
                handleDPAD(KeyEvent.KEYCODE_DPAD_DOWN, 1);
                break;
            default :
                break;
        }
    }

    private void handleShiftLock() {
        // Shift lock applies only to the two language keyboards. It switches to the shifted form
        // and marks the view as shifted, which keeps mOnText from dropping back to the unshifted
        // keyboard after each character.
        Keyboard current = mInputView.getKeyboard();
        if (current == mNAVKeyboard || current == mNUMKeyboard
                || current == mWWWKeyboard || current == mMATHKeyboard) {
            return;
        }
        if (current == mTHKeyboard) {
            mInputView.setKeyboard(mTHShiftedKeyboard);
        } else if (current == mENKeyboard) {
            mInputView.setKeyboard(mENShiftedKeyboard);
        }
        mInputView.setShifted(true);
    }

    private void cancleShiftLock() {
        // Only the shifted keyboards ever carry the locked flag, so clearing them ends a shift
        // lock wherever it was set.
        if (mTHShiftedKeyboard.isShifted()) {
            mTHShiftedKeyboard.setShifted(false);
        }
        if (mENShiftedKeyboard.isShifted()) {
            mENShiftedKeyboard.setShifted(false);
        }
    }

    private void cancleSelection() throws NullPointerException {
        // Ends a selection begun by handleContextMenu: releases the SHIFT_LEFT meta state sent to
        // the editor and turns the Select key back to its normal label.
        if (metaSelection) {
            metaSelection = false;
            getCurrentInputConnection().clearMetaKeyStates(
                    KeyEvent.KEYCODE_SHIFT_LEFT);
            validNavKeyboard(false);
        }
    }

    /* Handling left and right arrows, also used for selection */
    private void handleArrow(int direction, int amount) { // in = LEFT,RIGHT_ARROW
        // Direction 1 is left and 2 is right. Without a selection both ends move, so 5..5 becomes
        // 4..4; during a selection only the end moves, so 2..5 becomes 2..4. Left at offset 0 does
        // nothing.
        if (direction == 1) {
            if (newCurentCursorE == 0) {
                return;
            }
            // Tells onUpdateSelection that the user is heading left, so a tonal mark is skipped
            // backward.
            handleArrowL = true;
            if (metaSelection) {
                getCurrentInputConnection().setSelection(newCurentCursorS,
                        newCurentCursorE - amount);
            } else {
                getCurrentInputConnection().setSelection(newCurentCursorS
                        - amount, newCurentCursorE - amount);
            }
        }
        if (direction == 2) {
            handleArrowL = false;
            if (metaSelection) {
                getCurrentInputConnection().setSelection(newCurentCursorS,
                        newCurentCursorE + amount);
            } else {
                getCurrentInputConnection().setSelection(newCurentCursorS
                        + amount, newCurentCursorE + amount);
            }
        }
    }

    private void handleContextMenu(int action) {
        // Starting a selection sends only the SHIFT_LEFT down event, so the editor treats the
        // following arrows as selecting; metaSelection keeps that state until cancleSelection.
        if (action == android.R.id.startSelectingText) {
            getCurrentInputConnection()
                    .sendKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_SHIFT_LEFT));
            validNavKeyboard(true);
            metaSelection = true;
        } else {
            // Setting metaSelection before cancleSelection makes that call run its reset, so
            // stop-selecting always clears the meta state and relabels the key.
            if (action == android.R.id.stopSelectingText) {
                metaSelection = true;
            }
            getCurrentInputConnection().performContextMenuAction(action);
            cancleSelection();
            // After select all, selection mode is turned back on so arrows adjust the selected
            // range.
            if (action == android.R.id.selectAll) {
                validNavKeyboard(true);
                metaSelection = true;
            }
        }
    }

    private void validNavKeyboard(boolean enable) {
        if (enable) {
            // Updates the shared Select key on the navigation keyboard: pressed and relabeled
            // during a selection, released and relabeled afterward.
            LatinKeyboard.mSelectKey.pressed = true;
            LatinKeyboard.mSelectKey.label = "Cancel";
        } else if (!enable) {
            LatinKeyboard.mSelectKey.pressed = false;
            LatinKeyboard.mSelectKey.label = "Select";
        }
        // Setting the navigation keyboard again makes the view redraw it, so the new label appears
        // right away.
        if (mInputView.getKeyboard() == mNAVKeyboard) {
            mInputView.setKeyboard(mNAVKeyboard);
        }
    }

    private void handleDPAD(int keyCode, int count) {
        // Multi-step moves set notFixThai before every press because each cursor update clears the
        // flag, so each intermediate position escapes tonal-mark correction.
        for (int i = 0; i < count; i++) {
            if (count > 1) {
                notFixThai = true;
            }
            keyDownUp(keyCode);
        }
    }

    @Override
    public void onText(CharSequence text) {// ACTION_MOVE array
        // Characters gathered during one key gesture are appended into entryText until onKey
        // commits or drops them; a null entryText starts a new string.
        if (entryText == null) {
            entryText = text.toString();
        } else {
            entryText = new StringBuilder().append(entryText)
                    .append(text.toString()).toString();
        }
    }

    // ************************************************************************
    // commit the collected key text to the editor
    // *************************************************************************
    private void mOnText(CharSequence text) throws NullPointerException {
        cancleSelection();
        // The cursor update after this commit is corrected for tonal marks only when the cursor
        // was at offset 0; otherwise it is left alone.
        if (newCurentCursorE == 0 && newCurentCursorS == 0) {
            notFixThai = false;
        } else {
            notFixThai = true;
        }
        if (((text.charAt(0) == '.') && (text.length() > 2))) {
            int setPointCursor = newCurentCursorS;
            if (noWWW) {
                getCurrentInputConnection().commitText("http://" + text, 1);
                getCurrentInputConnection().setSelection(
                        setPointCursor + 7, // 7 = "http://".length()
                        setPointCursor + 7);
                noWWW = false;
            } else {
                getCurrentInputConnection().commitText("http://www." + text, 1);
                getCurrentInputConnection().setSelection(
                        setPointCursor + 11, // 11 = "http://www.".length()
                        setPointCursor + 11);
            }
            // Entering a web address makes English the language the mode keys return to.
            mLastLangKeyboard = mENKeyboard;
        } else {
            getCurrentInputConnection().commitText(text, 1);
        }
        vibrateAndSound(119);// play a vibrateAndSound if App
        // vibrate is enabled

        if (!mInputView.isShifted()) {
            // Unless shift lock is on, a one-shot shifted keyboard or the web keyboard returns to
            // the last language keyboard after each commit.
            Keyboard current = mInputView.getKeyboard();
            if (current == mENShiftedKeyboard || current == mTHShiftedKeyboard
                    || current == mWWWKeyboard) {
                mInputView.setKeyboard(mLastLangKeyboard);
            }
        }
    }

    private boolean isNewLine(CharSequence textBeforeCursor)
            throws NullPointerException {
        // True only when the text is a newline, a tab or the two together; an empty string returns
        // false.
        if (((textBeforeCursor.length() == 0) || (textBeforeCursor == null))
                || !("\n\t".contains(textBeforeCursor))) {
            return false;
        }
        return true;
    }

    public boolean isWordSeparator(CharSequence text) throws NullPointerException {
        // Requires at least two characters that appear together in the separator string, such as
        // ". ", "? " or "! "; "a " or a single "." returns false.
        if ((text.length() > 1) && (text != null)) {
            if (!(". ? ! \u0E45".contains(text))) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void handleBackspace() {
        // Backspace ends a selection, marks the cursor update as this service's own, then sends
        // DEL, which lets the editor delete either the selection or one character.
        cancleSelection();
        notFixThai = true;
        keyDownUp(KeyEvent.KEYCODE_DEL);
        checkCapital();
    }

    private void handleDelete() {
        // Forward delete without a selection removes the character after the cursor, then removes
        // up to five tonal marks that follow it, so a mark is not left stranded on its own. With a
        // selection it behaves like backspace.
        if (newCurentCursorS == newCurentCursorE) {
            cancleSelection();
            getCurrentInputConnection().deleteSurroundingText(0, 1);
            for (int i = 0; i < 5; i++) {
                getThaiTonalMark();
                if (haveThaiTonalMarkA) {
                    getCurrentInputConnection().deleteSurroundingText(0, 1);
                }
            }
            checkCapital();
        } else {
            handleBackspace();
        }
    }

    private void handleShift() {
        // Shift is a one-shot toggle within each pair: Thai and shifted Thai, English and shifted
        // English, number and math, navigation and web. Math and web are entered only when
        // enabled.
        cancleShiftLock();
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (currentKeyboard == mTHKeyboard) {
            mInputView.setKeyboard(mTHShiftedKeyboard);
        } else if (currentKeyboard == mTHShiftedKeyboard) {
            mInputView.setKeyboard(mTHKeyboard);
        } else if (currentKeyboard == mENKeyboard) {
            mInputView.setKeyboard(mENShiftedKeyboard);
        } else if (currentKeyboard == mENShiftedKeyboard) {
            mInputView.setKeyboard(mENKeyboard);
        } else if (currentKeyboard == mNUMKeyboard) {
            if (useMATHKeyboard) {
                mInputView.setKeyboard(mMATHKeyboard);
            }
        } else if (currentKeyboard == mMATHKeyboard) {
            mInputView.setKeyboard(mNUMKeyboard);
        } else if (currentKeyboard == mNAVKeyboard) {
            if (useWWWKeyboard) {
                mInputView.setKeyboard(mWWWKeyboard);
            }
        } else if (currentKeyboard == mWWWKeyboard) {
            mInputView.setKeyboard(mNAVKeyboard);
        }
    }

    private void handleModeChange() {
        cancleShiftLock();
        Keyboard current = mInputView.getKeyboard();
        // Switches between Thai and English from either of their forms; from any other keyboard it
        // returns to the last language. mCurKeyboard follows the language so the next
        // onStartInputView shows it.
        if (current == mTHKeyboard || current == mTHShiftedKeyboard) {
            current = mENKeyboard;
            mLastLangKeyboard = mENKeyboard;
        } else if (current == mENKeyboard || current == mENShiftedKeyboard) {
            current = mTHKeyboard;
            mLastLangKeyboard = mTHKeyboard;
        } else {
            current = mLastLangKeyboard;
        }
        mCurKeyboard = mLastLangKeyboard;
        mInputView.setKeyboard(current);
        checkCapital();
    }

    private void getThaiTonalMark() {
        // Both flags are cleared first, so a null result from the editor counts as no mark on that
        // side.
        haveThaiTonalMarkB = false;
        haveThaiTonalMarkA = false;
        if (getCurrentInputConnection().getTextBeforeCursor(1, 0) != null) {
            if (isthaiTonalMark(getCurrentInputConnection()
                    .getTextBeforeCursor(1, 0))) {
                haveThaiTonalMarkB = true;
            }
        }
        if (getCurrentInputConnection().getTextAfterCursor(1, 0) != null) {
            if (isthaiTonalMark(getCurrentInputConnection()
                    .getTextAfterCursor(1, 0))) {
                haveThaiTonalMarkA = true;
            }
        }
    }

    public static boolean isthaiTonalMark(CharSequence text) throws NullPointerException {
        if (text == null) {
            return false;
        }
        // Matches when the one-character text occurs anywhere in the tonal-mark string.
        return (thaiTonalMark.contains(text));
    }

    private void handleClose() {
        // Hides the input window and lets the view close any popups it still has open.
        requestHideSelf(0);
        mInputView.closing();
    }

    private void handleNAV() {
        cancleShiftLock();
        Keyboard current = mInputView.getKeyboard();
        // Each special-keyboard key toggles: pressing it again while that keyboard is shown goes
        // back to the last language through handleModeChange.
        if (current == mNAVKeyboard) {
            handleModeChange();
        } else {
            mInputView.setKeyboard(mNAVKeyboard);
        }
    }

    private void handleNUM() {
        cancleShiftLock();
        Keyboard current = mInputView.getKeyboard();
        if (current == mNUMKeyboard) {
            handleModeChange();
        } else {
            mInputView.setKeyboard(mNUMKeyboard);
        }
    }

    private void handleMATH() {
        cancleShiftLock();
        // Does nothing while the math keyboard is disabled, since mMATHKeyboard is then null.
        if (useMATHKeyboard) {
            Keyboard current = mInputView.getKeyboard();
            if (current == mMATHKeyboard) {
                handleModeChange();
            } else {
                mInputView.setKeyboard(mMATHKeyboard);
            }
        }
    }

    private void handleWWW() {
        cancleShiftLock();
        // Does nothing while the web keyboard is disabled, since mWWWKeyboard is then null.
        if (useWWWKeyboard) {
            Keyboard current = mInputView.getKeyboard();
            if (current == mWWWKeyboard) {
                handleModeChange();
            } else {
                mInputView.setKeyboard(mWWWKeyboard);
            }
        }
    }

    /**
     * These listener callbacks are required by the interface and do nothing here.
     */
    @Override
    public void swipeLeft() {
        // using LatinKeyboardView
    }

    @Override
    public void swipeRight() {
        // using LatinKeyboardView
    }

    @Override
    public void swipeDown() {
        // using LatinKeyboardView
    }

    @Override
    public void swipeUp() {
        // using LatinKeyboardView
    }

    @Override
    public void onPress(int primaryCode) {
        // using LatinKeyboardView
    }

    @Override
    public void onRelease(int primaryCode) {
        // using LatinKeyboardView
    }

    private void vibrateAndSound(int primaryCode) {
        vibrate();
        sound(primaryCode);
    }

    private void vibrate() {
        // vibrate(long) on the system Vibrator runs for mVibrateDuration milliseconds; 0 skips the
        // call.
        if (mVibrateDuration > 0) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
                    .vibrate(mVibrateDuration);
        }
    }

    /**
     * Codes not listed here play the plain key click.
     */
    private void sound(int primaryCode) {
        // Plays one system sound effect at volume 1f: delete sounds for backspace, forward delete
        // and swipe backspace, the return sound for Enter, the spacebar sound for space, tab,
        // shift and keyboard-switch codes, and the standard sound for cursor and selection codes.
        if (mSoundVolume < 4) {
            int keyFX = AudioManager.FX_KEY_CLICK;
            switch (primaryCode) {
                case -555 :
                    keyFX = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case -102 :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case 10 :
                    keyFX = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case 27000000 :
                    keyFX = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 25000000 :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case Keyboard.KEYCODE_DELETE :
                    keyFX = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 32 :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case 23000000 :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case 24000000 :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case Keyboard.KEYCODE_SHIFT :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case -105 :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case Keyboard.KEYCODE_MODE_CHANGE :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case Keyboard.KEYCODE_CANCEL :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case 16900000 :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case android.R.id.startSelectingText :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case android.R.id.stopSelectingText :
                    keyFX = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
                case -103 :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case -104 :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case -101 :
                    keyFX = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
            }
            soundManager.playSoundEffect(keyFX, 1f);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Layout, math, web and height changes rebuild every keyboard through
        // onInitializeInterface; the new instances reach the view when the next input session sets
        // mCurKeyboard. The other keys only update fields that are read at the next key press.
        if (key.contentEquals("keyboard_layout")) {
            setKeyboardLayout(sharedPreferences.getString(key,
                    "Arch 4x11 standard I"));
            onInitializeInterface();
        } else if (key.contentEquals("use_math_kb")) {
            setMathKeyboard(sharedPreferences.getBoolean(key, false));
            onInitializeInterface();
        } else if (key.contentEquals("use_www_kb")) {
            setWWWKeyboard(sharedPreferences.getBoolean(key, true));
            onInitializeInterface();
        } else if (key.contentEquals("haptic_feedback_vibrate")) {
            setVibrate(sharedPreferences.getString(key, "No vibrate"));
        } else if (key.contentEquals("haptic_feedback_sound")) {
            setSound(sharedPreferences.getString(key, "No sound"));
        } else if (key.contentEquals("key_preview")) {
            setFeedbackPreview(sharedPreferences.getBoolean(key, true));
        } else if (key.contentEquals("swipe_sensitivities")) {
            setSwipeSensitivities(sharedPreferences.getString(key, "Default"));
        } else if (key.contentEquals("swipe_west")) {
            setSwipeDirection(1, sharedPreferences.getString(key, "Back space"));
        } else if (key.contentEquals("swipe_east")) {
            setSwipeDirection(2, sharedPreferences.getString(key,
                    "Switch language"));
        } else if (key.contentEquals("swipe_north")) {
            setSwipeDirection(3, sharedPreferences.getString(key, "Shift"));
        } else if (key.contentEquals("swipe_south")) {
            setSwipeDirection(4, sharedPreferences.getString(key,
                    "Navigator keyboard"));
        } else if (key.contentEquals("swipe_northwest")) {
            setSwipeDirection(5,
                    sharedPreferences.getString(key, "Cursor left"));
        } else if (key.contentEquals("swipe_northeast")) {
            setSwipeDirection(6,
                    sharedPreferences.getString(key, "Space bar"));
        } else if (key.contentEquals("swipe_southwest")) {
            setSwipeDirection(7, sharedPreferences.getString(key, "Enter"));
        } else if (key.contentEquals("swipe_southeast")) {
            setSwipeDirection(8, sharedPreferences.getString(key,
                    "Cursor right"));
        } else if (key.contentEquals("themes")) {
            // The theme is read only when the view is inflated, so this only records it and sets
            // mRestart.
            setThemes(sharedPreferences.getString(key, "Dark"));
            mRestart = true;
        } else if (key.contentEquals("keyboard_height")) {
            setKeyboardHeight(sharedPreferences.getString(key, "Default"));
            onInitializeInterface();
        } else if (key.contentEquals("capitalization")) {
            setAutoCapital(sharedPreferences.getBoolean(key, false));
        }
    }
}
