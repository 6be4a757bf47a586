/*
 * Support screen that posts the typed message through WS_RequestSupport. On success it shows a
 * toast and closes; on failure it shows the shared error alert.
 */
package com.rendavan.smartphone.app.contact;

import android.os.Bundle;
import android.view.View;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.webservices.WS_RequestSupport;

import java.util.HashMap;

/**
 * 
 * Support screen, sends the message through a web service
 * 
 */
public class RequestSupport extends ContactRendavan {

	private WS_RequestSupport ws_requestSupport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built after super.onCreate, so fieldMessage already exists when a send reads it.
		ws_requestSupport = new WS_RequestSupport(this) {

			@Override
			public void onSuccess() {
				onMessageSent(R.string.request_support_success, R.string.key_request_support_success);
			}

			@Override
			public void onError(int errorCode, HashMap httpParams) {
				onMessageError();
			}
		};
	}

	public void onClickSend(View v) {
		// The message is read at click time, so each tap sends the field's current text.
		ws_requestSupport.setMessage(fieldMessage.getText().toString());
		ws_requestSupport.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ws_requestSupport != null)
			ws_requestSupport.cancelRequest(this);
	}
}
