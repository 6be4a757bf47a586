/*
 * Shared base for the message screens: it inflates the feedback layout and keeps a live count of
 * characters left out of 300 under the message field. It also sets the translated labels.
 * Subclasses read fieldMessage to send its text, then call onMessageSent or onMessageError with
 * the outcome.
 */
package com.rendavan.smartphone.app.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;

/**
 * 
 * Parent class with the necessary things to send feedback and request support
 * 
 */
public class ContactRendavan extends MainActivity {

	/**
	 * Protected so subclasses can read the typed text when they send it.
	 */
	protected EditText fieldMessage;

	private TextView labelCharactersLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setToolBar();
		displayHomeAsUpEnabled();

		fieldMessage = (EditText) findViewById(R.id.field_message);
		labelCharactersLeft = (TextView) findViewById(R.id.field_characters_left);
		fieldMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed from the whole field on each change, so a 42-character message shows
				// 258.
				labelCharactersLeft.setText(String.valueOf(300 - fieldMessage.getText().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Runs after the views are found, since the labels are set on them by id.
		updateLabels();
	}

	@Override
	protected void updateLabels() {
		super.updateLabels();
		setTextViewLabel(R.id.label_message, R.string.key_message);
		((TextView) findViewById(R.id.field_message)).setHint(getText(R.string.send_message, R.string.key_send_message));
		setTextViewLabel(R.id.label_characters_left, R.string.key_characters_left);
		setButtonLabel(R.id.btn_send, R.string.key_send);
	}

	protected void onMessageSent(int feedbackString, int feedbackKey) {
		Toast.makeText(this, getText(feedbackString, feedbackKey), Toast.LENGTH_SHORT).show();
		// Closes the screen after a successful send; on error the screen stays open with its text.
		finish();
	}

	protected void onMessageError() {
		showAlertDialog(getText(R.string.smartphone_error, R.string.key_smartphone_error));
	}
}
