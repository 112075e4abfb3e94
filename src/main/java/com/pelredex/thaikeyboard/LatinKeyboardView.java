/*
 * Turns long presses and swipe gestures into numeric command codes sent to the action listener's
 * onKey, and drives a shared two-line feedback popup held in ArchThaiKeyboard's static fields.
 * Touch down records raw position and time; touch up classifies the movement into one of eight
 * directions, each mapped to a command code in a static field, or sends -777 when no direction
 * fits. Long presses send per-key codes followed by -777, and closing or back dismisses the popup
 * and resets recentKey.
 */
package com.pelredex.thaikeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public class LatinKeyboardView extends KeyboardView {
	
	private long down_time;
	private int down_x;
	private int down_y;
	
	/**
	 * Minimum swipe distance in raw pixels and maximum swipe duration in milliseconds; diagonal
	 * swipes need only half limitRange on each axis.
	 */
	static int limitRange;
	static int limitTime;
	/**
	 * Command codes sent for each swipe direction by handleSwipeDirection.
	 */
	static int mSwipeEast;
	static int mSwipeNorthEast;
	static int mSwipeNorth;
	static int mSwipeNorthWest;
	static int mSwipeWest;
	static int mSwipeSouthWest;
	static int mSwipeSouth;
	static int mSwipeSouthEast;
	/**
	 * Popup position, set by LatinKeyboard.LatinKey.onPressed before it calls onShowFeedback and
	 * reused by long presses.
	 */
	static int pointX;		//left
	static int pointY;		//top

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean onLongPress(Key key) {
		// Stays true for every special key; false only for an ordinary key that has no text.
		boolean onLongPressSentChar = true;
		int primaryCode = key.codes[0];
		// Each special key sends its own command code and then -777.
		switch (primaryCode) {
			case -106:	
				ArchThaiKeyboard.noWWW = true;
				getOnKeyboardActionListener().onText(key.text); 
				entryCommand(-777);
				break;
			case -102:	
				entryCommand(-104);	//send longClick
				entryCommand(-777);
				break;
			case -101:	
				entryCommand(-103);	//send longClick
				entryCommand(-777);
				break;
			case Keyboard.KEYCODE_MODE_CHANGE:	
				entryCommand(-100);	//send longClick
				entryCommand(-777);
				break;
			case Keyboard.KEYCODE_SHIFT: 	
				entryCommand(-105);	//send longClick
				entryCommand(-777);
				break;
			case 10: 
				entryCommand(-107);	//send longClick
				entryCommand(-777);
				break;
			case 32:
				entryCommand(Keyboard.KEYCODE_CANCEL);	//send longClick
				entryCommand(-777);
				break;
			case 16900000:
				entryCommand(android.R.id.stopSelectingText);
				entryCommand(-777);
				break;
			case android.R.id.startSelectingText:
				entryCommand(android.R.id.stopSelectingText);	//select mode
				entryCommand(-777);
				// Clears the pressed state after entering select mode.
				key.pressed = false;
				break;
			default:
				// A key with text types the character of its first code on long press and shows it
				// with text as the second line; storing text in recentKey stops onPressed from
				// showing it again until touch-up.
				if(key.text != null) {
					getOnKeyboardActionListener().onText(String.valueOf((char)key.codes[0]));
					entryCommand(-777);
					if(ArchThaiKeyboard.mFeedbackPreview){
						onShowFeedback(String.valueOf((char)key.codes[0]), (String)key.text);
					}
					LatinKeyboard.recentKey = (String) key.text;
				} else {
					onLongPressSentChar = false;
				}
		}
		return onLongPressSentChar;
	}
	
	public static void onShowFeedback(String text, String code) {
		// U+0E33 gets one leading no-break space and characters that isthaiTonalMark accepts get
		// two; anything else is shown as is.
		if(text.contentEquals("\u0e33")){
			ArchThaiKeyboard.textView1.setText("\u00A0" + text);
		} else {
			if(ArchThaiKeyboard.isthaiTonalMark(text)){
				ArchThaiKeyboard.textView1.setText("\u00A0\u00A0" + text);
			} else {
				ArchThaiKeyboard.textView1.setText(text);
			}
		}
		if(ArchThaiKeyboard.isthaiTonalMark(code)){
			ArchThaiKeyboard.textView2.setText("\u00A0\u00A0" + code);
		} else {
			ArchThaiKeyboard.textView2.setText(code);
		}
		// An open popup is moved to pointX, pointY, with -1 keeping its size; otherwise it is
		// shown there, anchored to mInputView.
		if (ArchThaiKeyboard.feedbackPreview.isShowing()) {
			ArchThaiKeyboard.layout.setVisibility(View.VISIBLE);
			ArchThaiKeyboard.feedbackPreview.update(pointX, pointY, -1, -1);
		} else {
			ArchThaiKeyboard.layout.setVisibility(View.VISIBLE);
			ArchThaiKeyboard.feedbackPreview.showAtLocation(ArchThaiKeyboard.mInputView, Gravity.NO_GRAVITY, pointX, pointY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The base view still handles every event for key input; this method only adds gesture
		// detection and always returns true.
		super.onTouchEvent(me);
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down_x = (int) me.getRawX();
                down_y = (int) me.getRawY();
                down_time = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                int up_x = (int) me.getRawX();
                int up_y = (int) me.getRawY();
                // Example: with limitRange 100 and limitTime 300, moving 120 left and 40 up within
                // 300 ms is West since 40 <= 120/2; moving 80 left and 70 up fails every cardinal
                // test but passes NorthWest, as 80 and 70 are both at least 50 and each exceeds
                // half the other.
                boolean isTime = (System.currentTimeMillis() - down_time < limitTime);
                if (isTime && down_x - up_x >= limitRange 
                		&& down_y - up_y <= (down_x - up_x)/2 
                		&& up_y - down_y <= (down_x - up_x)/2 ){
                	handleSwipeDirection(1);		//tWest
                } else if (isTime && up_x - down_x >= limitRange
                		&& down_y - up_y <= (up_x - down_x)/2 
                		&& up_y - down_y <= (up_x - down_x)/2 ) {
                	handleSwipeDirection(2);		//tEast
            	} else if (isTime && down_y - up_y >= limitRange
            			&& down_x - up_x <= (down_y - up_y)/2 
                		&& up_x - down_x <= (down_y - up_y)/2 ) {
            		handleSwipeDirection(3);		//tNorth
            	} else if (isTime && up_y - down_y >= limitRange
            			&& down_x - up_x <= (up_y - down_y)/2 
                		&& up_x - down_x <= (up_y - down_y)/2 ) {
            		handleSwipeDirection(4);		//tSouth
            	} else if (isTime && down_x - up_x >= limitRange/2 
            			&& down_y - up_y > (down_x - up_x)/2
            			&& down_y - up_y >= limitRange/2
            			&& down_x - up_x > (down_y - up_y)/2) {
            		handleSwipeDirection(5);		//tNorthWest
                } else if (isTime && up_x - down_x >= limitRange/2 
                		&& down_y - up_y > (up_x - down_x)/2
                		&& down_y - up_y >= limitRange/2
                		&& up_x - down_x > (down_y - up_y)/2) {
                	handleSwipeDirection(6);		//tNorthEast
            	} else if (isTime && down_x - up_x >= limitRange/2 
            			&& up_y - down_y > (down_x - up_x)/2
            			&& up_y - down_y >= limitRange/2
            			&& down_x - up_x > (up_y - down_y)/2) {
            		handleSwipeDirection(7);		//tSouthWest
            	} else if (isTime && up_x - down_x >= limitRange/2 
            			&& up_y - down_y > (up_x - down_x)/2
            			&& up_y - down_y >= limitRange/2
            			&& up_x - down_x > (up_y - down_y)/2) {
            		handleSwipeDirection(8);		//tSouthEast	
            	} else {
	        		// A tap, slow move or short move sends -777 instead of a direction.
	        		entryCommand(-777);
            	}
            	// Every lift hides the popup layout and resets recentKey so the next press can
            	// show feedback again.
            	ArchThaiKeyboard.layout.setVisibility(View.INVISIBLE);
            	LatinKeyboard.recentKey = "\u00A0";
                break;
        }
        return true;
    }
	
	private void handleSwipeDirection(int direction) {
		switch (direction) {
			case(1):
				entryCommand(mSwipeWest);
				break;
			case(2):
				entryCommand(mSwipeEast);
				break;
			case(3):
				entryCommand(mSwipeNorth);
				break;
			case(4):
				entryCommand(mSwipeSouth);
				break;
			case(5):
				entryCommand(mSwipeNorthWest);
				break;
			case(6):
				entryCommand(mSwipeNorthEast);
				break;
			case(7):
				entryCommand(mSwipeSouthWest);
				break;
			case(8):
				entryCommand(mSwipeSouthEast);
				break;
		}
		// -666 follows each direction command.
		entryCommand(-666);	//touch-derection
	}
	
	private void entryCommand(int primaryCode){
		// Sends a bare code with null key codes; every command in this view goes through here.
		getOnKeyboardActionListener().onKey(primaryCode, null);
	}
	
	@Override
	public void closing() {
		super.closing();
		// recentKey is reset only when a showing popup is dismissed.
		if (ArchThaiKeyboard.feedbackPreview.isShowing()) {
            ArchThaiKeyboard.feedbackPreview.dismiss();
            LatinKeyboard.recentKey = "\u00A0";
		}
	}
	
	@Override
	public boolean handleBack() {
		// Dismisses a showing popup before the base class handles back.
		if (ArchThaiKeyboard.feedbackPreview.isShowing()) {
            ArchThaiKeyboard.feedbackPreview.dismiss();
            LatinKeyboard.recentKey = "\u00A0";
        }
		return super.handleBack();
	}
}
