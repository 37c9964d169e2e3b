package com.telnovik.lifescale.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Facilitates the processing of the edittext containing all/part of a phone number.
 * Will update the EditText with a properly formated phone number and help the cursor stay with
 * the same character it was on before the formating was applied. The nnn-nnn-nnnn is hard coded.
 */
public class PhoneNumerFormatter implements TextWatcher {
	
	/**
	 * formating blocks re-entry, because setText inside format fires this watcher again.
	 */
	boolean formating = false;
	/**
	 * A weak reference, so the watcher does not keep the EditText alive.
	 */
	WeakReference<EditText> weakEditText;
	int startLocation;
	String before;
	boolean adding = false;
		
	
	public PhoneNumerFormatter(EditText editText) {
		weakEditText = new WeakReference<EditText>(editText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		// Edits made by format itself are not recorded, so before and startLocation keep
		// describing the user's last edit.
		if (!formating) {
			startLocation = start;
			// A replacement counts as adding whenever it inserts at least one character.
			adding = after > 0;
			before = s.toString();
		}
		
	}
	
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!formating) {
			formating = true;
		
			format(s);
								
			formating = false;
		}
	}
	
	
	void format(Editable s) {
		
		EditText editText = weakEditText.get();
		if (editText != null) {
			String changedValue = s.toString(); 
			
			String value = changedValue.replaceAll("[^0-9]+", "");
			
			String formattedValue = PhoneNumberUtils.formatUS(changedValue);
						
			if (!adding) {
				// An unchanged result means only a dash was removed and formatUS put it back; the
				// last digit is dropped instead.
				if (formattedValue.equals(before)) {
					// deleting a formatting character will preserve the formatting character 
					// instead of moving it to the right
					// This will move the cursor left across a non-digit and delete the digit to the left				
					formattedValue = PhoneNumberUtils.formatUS(StringUtils.subString(value, 0,-1));
				}	
			}
			
			editText.setText(formattedValue);	
			
			int pos = startLocation;

			// Moves the cursor by the number of characters formatting added or removed. Example:
			// "555-" with '4' typed at 4 gives "555-4" and pos 4 + 0 + 1 = 5.
			pos = pos + (formattedValue.length() - changedValue.length());
			
			// when inserting, preserve the letter to the right otherwise back up one character
			pos += (adding?1:0); 
			
			// only move the cursor if the position lies within the text
			if (pos <= formattedValue.length() && pos >= 0) {
				editText.setSelection(pos);			
			}
		}
	}
}
