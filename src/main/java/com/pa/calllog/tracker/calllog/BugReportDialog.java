/*
 * Dialog where the user writes a bug description. Pressing send hands the text to the subclass's
 * onSend and closes the dialog. An empty description shows an alert and leaves the dialog open.
 */
package com.pa.calllog.tracker.calllog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.util.Dialogs;

/**
 * Dialog to get inputs from user when bug is reported
 */
public abstract class BugReportDialog extends Dialog {

	private Button btnSendMail;
	private EditText editBugDesc;

	public BugReportDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report_bug);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		setTitle(R.string.app_name);

		btnSendMail = (Button) findViewById(R.id.btnSendMail);
		editBugDesc = (EditText) findViewById(R.id.editBugDesc);

		btnSendMail.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSendMail) {
				String msg = editBugDesc.getText().toString();

				// Only a zero-length text is refused; a description of spaces alone is still sent.
				if (msg == null || msg.length() == 0) {
					Dialogs.showTitledAlert(getContext(), R.string.app_name, R.string.enter_desc);
				}
				else {
					// onSend runs before dismiss, so a subclass handling the text still finds the
					// dialog open.
					onSend(msg);
					BugReportDialog.this.dismiss();
				}
			}
		}
	};

	public abstract void onSend(String message);

}
