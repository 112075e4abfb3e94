/*
 * Builds keyboard layouts whose rows may take their mode from an integer resource and whose key
 * heights scale by a user percentage. Creating keys records the enter and select-text keys in
 * static fields, so the layout parsed last owns them, and setImeOptions later relabels that enter
 * key for the editor's action. Each key, when pressed, can place and show the shared feedback
 * popup through LatinKeyboardView.
 */
package com.pelredex.thaikeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

public class LatinKeyboard extends Keyboard {

	static Key mEnterKey ;
	public static String recentKey;
	static Key mSelectKey ;
	
	public LatinKeyboard(Context context, int xmlLayoutResId, int modeId) {
		super(context, xmlLayoutResId, modeId);
	}
	@Override
	protected Row createRowFromXml(Resources res, XmlResourceParser parser) {
		Row row = super.createRowFromXml(res, parser);
		// A positive mode is treated as a resource id and replaced by the integer it names.
		if(row.mode > 0){
			row.mode = res.getInteger(row.mode);
		}
		return row;
	}
	
	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// scale the key height by the user's keyboard height percentage
		parent.defaultHeight = (int) (res.getDimension(R.dimen.key_height) * (ArchThaiKeyboard.mKeyboardHeight+100) / 100.0F);
		// The row height is set before this constructor reads it; for example key_height 50 and
		// mKeyboardHeight 20 give 50 * 120 / 100 = 60.
		Key key = new LatinKey(res, parent, x, y, parser);
		// Code 10 is the newline character, so this is the key setImeOptions relabels.
		if (key.codes[0] == 10) { 
			mEnterKey = key;
		}
		if (key.codes[0] == android.R.id.startSelectingText) {
			mSelectKey = key;
		}
		return key;
	}

	static class LatinKey extends Keyboard.Key {
		public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
		}

		@Override
		public void onPressed() {
			super.onPressed();
			// No popup for code -106, keys without text, or when text is the same object as
			// recentKey, which long press stores and touch-up resets.
			if (ArchThaiKeyboard.mFeedbackPreview && text != recentKey && codes[0] != -106 && text != null){ 
				// Centres the popup on the key, 25 density units left of middle, and lifts it 75 *
				// 1.25 density units above it, adding the window offset in extract mode.
				if(ArchThaiKeyboard.isExtract){
					LatinKeyboardView.pointX = (int) (this.x + this.width/2 - 25 * ArchThaiKeyboard.mDensity);
					LatinKeyboardView.pointY = (int) (this.y - 75 * ArchThaiKeyboard.mDensity*1.25 + ArchThaiKeyboard.mOffsetInWindow);
				} else {
					LatinKeyboardView.pointX = (int) (this.x + this.width/2 - 25 * ArchThaiKeyboard.mDensity);
					LatinKeyboardView.pointY = (int) (this.y - 75 * ArchThaiKeyboard.mDensity*1.25);
				}
				LatinKeyboardView.onShowFeedback((String) text, String.valueOf((char)codes[0]));
			}
		}
	}
	
	void setImeOptions(Resources res, int options) {
		if (mEnterKey != null) {
			// With the no-enter-action flag set the masked value matches no case, so such fields
			// fall to default and show the return icon.
			switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
				case EditorInfo.IME_ACTION_GO:
					mEnterKey.iconPreview = null;
					mEnterKey.icon = null;
					mEnterKey.label = res.getText(R.string.label_go_key);
					break;
				case EditorInfo.IME_ACTION_NEXT:
					mEnterKey.iconPreview = null;
					mEnterKey.icon = null;
					mEnterKey.label = res.getText(R.string.label_next_key);
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					// Search and default keep iconPreview, unlike the cases that show a text
					// label.
					mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
					mEnterKey.label = null;
					break;
				case EditorInfo.IME_ACTION_SEND:
					mEnterKey.iconPreview = null;
					mEnterKey.icon = null;
					mEnterKey.label = res.getText(R.string.label_send_key);
					break;
				default:
					mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
					mEnterKey.label = null;
					break;
			}
		}
	}

}
