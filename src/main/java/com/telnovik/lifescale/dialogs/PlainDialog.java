/*
 * Shows a title-less dialog fragment with one text view. setText only stores the message;
 * afterViews copies it into the label once the views are injected, so the text must be set before
 * the dialog's views are created.
 */
package com.telnovik.lifescale.dialogs;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.telnovik.lifescale.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/** Displays a dialog with a text message. */
@EFragment(R.layout.plain_dialog)
public class PlainDialog extends DialogFragment {

	@ViewById(R.id.dialogText)
	TextView label;
	private String text;

	public PlainDialog() {
		// Requires empty public constructor
		this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

	}

	public void setText(String txt) {
		text = txt;
	}

	@AfterViews
	void afterViews() {
		label.setText(text);
	}
}
