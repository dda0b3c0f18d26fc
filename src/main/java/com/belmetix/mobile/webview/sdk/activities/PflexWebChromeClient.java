package com.belmetix.mobile.webview.sdk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebChromeClient to implement Javascript alerts in native Dialogs.
 */
final class PflexWebChromeClient extends WebChromeClient {
	BaseActivity baseActivity = null;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            The activity hosting the WebView which will raise the Javascript alert.
	 */
	public PflexWebChromeClient(BaseActivity activity) {
		this.baseActivity = activity;
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber,
			String sourceID) {
		// Page console output is logged under the "WebView" tag, not the SDK tag.
		Log.d("WebView", message + " -- From line " + lineNumber + " of "
				+ sourceID);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, final String message,
			final JsResult result) {
		/*
		 * Create a DialogBuilder for the native Android word Alert. When the
		 * Javascript alert is intercepted, the specified message that placed in
		 * the Javascript alert(message) function will be used as the
		 * AlertDialog's message.
		 */
		AlertDialog jsAlertDialog = null;
		// The message may be plain text or JSON with "message" and "CancelButtonText". Plain "Hi"
		// shows "Hi" with "Close". '{"message":"Hi"}' also shows "Hi" with "Close", because the
		// second getString throws after jsonMessage has been set.
		String jsonMessage = message;
		String positiveButtonText = "Close";
		try {
			JSONObject alertBoxJson = new JSONObject(message);
			jsonMessage = alertBoxJson.getString("message");
			positiveButtonText = alertBoxJson.getString("CancelButtonText");
		} catch (JSONException e) {
			Log.e("Belmetix SDK",
					"Error parsing AlertDialog json", e);
		}

		jsAlertDialog = new AlertDialog.Builder(view.getContext())
				.setMessage(jsonMessage)
				.setPositiveButton(positiveButtonText,
						new DialogInterface.OnClickListener() {

							/*
							 * Whenever the button of the Alert is clicked,
							 * that action releases the flow of Java code that
							 * was paused when the Javascript alert was
							 * triggered. The JsResult.confirm() frees up the
							 * flow of code that was paused.
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								result.confirm();
							}
						}).create();

		jsAlertDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back cancels the progress and alert dialogs through the activity.
						// Returning false lets the dialog handle Back as well.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							baseActivity.cancelProgressDialog();
							baseActivity.cancelAlertDialog();
						}
						return false;
					}
				});
	
		// The result and dialog are stored on the activity so cancelAlertDialog can reach them.
		// There is one slot, so a newer dialog replaces the older one.
		baseActivity.jsResult = result;
		baseActivity.jsConfirmAlertDialog = jsAlertDialog;
		// Display the Javascript Alert as a native dialog
		if (!baseActivity.isFinishing()) {
			try {
			    jsAlertDialog.show();
			} catch (WindowManager.BadTokenException e) {
				Log.e("Belmetix SDK", "Not able to show dialog " + e.getMessage());
			}
		}
		// Returning true causes the current Javascript code execution to
		// back up and wait for user input.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, final String message,
			final JsResult result) {
		/*
		 * Create a DialogBuilder for the native Android word Alert. When the
		 * Javascript alert is intercepted, the specified message that placed in
		 * the Javascript alert(message) function will be used as the
		 * AlertDialog's message.
		 */
		AlertDialog jsAlertDialog = null;
		// The message is parsed exactly as in onJsAlert. The single button always confirms.
		String jsonMessage = message;
		String positiveButtonText = "Close";
		try {
			JSONObject alertBoxJson = new JSONObject(message);
			jsonMessage = alertBoxJson.getString("message");
			positiveButtonText = alertBoxJson.getString("CancelButtonText");
		} catch (JSONException e) {
			Log.e("Belmetix SDK",
					"Error parsing AlertDialog json", e);
		}
		jsAlertDialog = new AlertDialog.Builder(view.getContext())
				.setMessage(jsonMessage)
				.setPositiveButton(positiveButtonText,
						new DialogInterface.OnClickListener() {

							/*
							 * Whenever the button of the Alert is clicked,
							 * that action releases the flow of Java code that
							 * was paused when the Javascript alert was
							 * triggered. The JsResult.confirm() frees up the
							 * flow of code that was paused.
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								result.confirm();
							}
						}).create();
		jsAlertDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							baseActivity.cancelProgressDialog();
							baseActivity.cancelAlertDialog();
						}
						return false;
					}
				});
		baseActivity.jsResult = result;
		baseActivity.jsConfirmAlertDialog = jsAlertDialog;
		// Display the Javascript Alert as a native dialog
		if (!baseActivity.isFinishing()) {
			try {
			    jsAlertDialog.show();
			} catch (WindowManager.BadTokenException e) {
				Log.e("Belmetix SDK", "Not able to show dialog " + e.getMessage());
			}
		}
		// Returning true causes the current Javascript code execution to
		// back up and wait for user input.
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, final String message,
			String defaultValue, final JsPromptResult result) {

		final AlertDialog jsAlertDialog;
		try {
			// Unlike alert and confirm, the prompt message must be JSON. On a parse failure no
			// dialog is shown and the prompt is cancelled, so prompt() returns null in the page.
			JSONObject alertBoxJson = new JSONObject(message);
			String jsonMessage = alertBoxJson.getString("message");

			AlertDialog.Builder jsAlertDialogBuilder = new AlertDialog.Builder(
					view.getContext())
					.setMessage(jsonMessage);

			// A button is added only when its key is present. With neither key, the dialog has no
			// buttons.
			if (alertBoxJson.has("PositiveButtonText")) {
				jsAlertDialogBuilder.setPositiveButton(
						alertBoxJson.getString("PositiveButtonText"),
						new DialogInterface.OnClickListener() {

							/*
							 * Whenever the positive button of the Alert is clicked,
							 * that action releases the flow of Java code that
							 * was paused when the Javascript prompt was
							 * triggered. The JsPromptResult.confirm() frees up the
							 * flow of code that was paused.
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// "Success" becomes the value that prompt() returns in the page.
								result.confirm("Success");
							}
						});
			}

			if (alertBoxJson.has("NeutralButtonText")) {
				jsAlertDialogBuilder.setNeutralButton(
						alertBoxJson.getString("NeutralButtonText"),
						new DialogInterface.OnClickListener() {

							/*
							 * Whenever the neutral button of the Alert is clicked,
							 * the Javascript prompt is cancelled, which frees up
							 * the flow of code that was paused.
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancelling makes prompt() return null in the page.
								result.cancel();
							}
						});
			}

			jsAlertDialogBuilder
			.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						baseActivity.cancelProgressDialog();
						baseActivity.cancelAlertDialog();
					}
					return false;
				}
			});
					
			jsAlertDialog = jsAlertDialogBuilder.create();
			baseActivity.jsResult = result;
			baseActivity.jsConfirmAlertDialog = jsAlertDialog;
		} catch (JSONException e) {
			Log.e("Belmetix SDK",
					"Error parsing AlertDialog json", e);
			result.cancel();
			return true;
		}

		// Display the Javascript Alert as a native dialog
		if (!baseActivity.isFinishing()) {
			try {
			    jsAlertDialog.show();
			} catch (WindowManager.BadTokenException e) {
				Log.e("Belmetix SDK", "Not able to show dialog " + e.getMessage());
			}
		}
		// Returning true causes the current Javascript code execution to
		// back up and wait for user input.
		return true;

	}
	

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		// WebView progress runs 0 to 100, while Activity progress runs 0 to 10000. For example, 50
		// becomes 5000.
		this.baseActivity.setProgress(newProgress * 100);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		this.baseActivity.setTitle(title);
		super.onReceivedTitle(view, title);
	}

}
