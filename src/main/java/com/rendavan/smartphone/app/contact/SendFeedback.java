/*
 * Feedback screen that sends the typed message through WS_SendFeedback, using the parent's success
 * toast with a feedback text and its error alert.
 */
package com.rendavan.smartphone.app.contact;

import android.os.Bundle;
import android.view.View;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.webservices.WS_SendFeedback;

import java.util.HashMap;

/**
 * 
 * Send feedback screen, sends feedback through a web service
 * 
 */
public class SendFeedback extends ContactRendavan {

	private WS_SendFeedback ws_sendFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ws_sendFeedback = new WS_SendFeedback(this) {

			@Override
			public void onSuccess() {
				onMessageSent(R.string.send_feedback_success, R.string.key_send_feedback_success);
			}

			@Override
			public void onError(int errorCode, HashMap httpParams) {
				onMessageError();
			}
		};
	}

	public void onClickSend(View v) {
		ws_sendFeedback.setMessage(fieldMessage.getText().toString());
		ws_sendFeedback.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the request to cancel when the screen goes away; the null check covers a destroy
		// before onCreate assigned it.
		if (ws_sendFeedback != null)
			ws_sendFeedback.cancelRequest(this);
	}
}
