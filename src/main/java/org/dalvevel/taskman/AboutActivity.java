/*
 * Shows the about screen. onCreate fills the version, release date and download labels, then wires
 * both buttons to onClick. onClick opens a browser for the main page or a mail composer for
 * feedback. If no installed app can take the intent, the ActivityNotFoundException is caught and a
 * failure toast is shown instead of a crash.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.dalvevel.taskman.core.UiMessages;

public class AboutActivity extends Activity implements View.OnClickListener {
	
	private Button feedbackButton;
	private Button mainPageButton;
	private TextView versionLabel;
	private TextView releaseDateLabel;
	private TextView downloadTips;
	
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id picks the action; any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_visit_main_page:
			Uri uri = Uri.parse(getString(R.string.main_page_url));
			Intent intentMainPage = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intentMainPage);
			} catch (ActivityNotFoundException e) {
				UiMessages.showToast(getString(R.string.operation_fail));
			}
			break;
		case R.id.feedback:
			Uri feedback = Uri.parse("mailto:developer@taskman.example");
			// ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail
			// addresses.
			Intent intentFeedback = new Intent(Intent.ACTION_SENDTO, feedback);
			try {
				startActivity(intentFeedback);
			} catch (ActivityNotFoundException e) {
				// No mail app on the phone.
				UiMessages.showToast(getString(R.string.operation_fail));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.about);
		
		feedbackButton = (Button)findViewById(R.id.feedback);
		feedbackButton.setOnClickListener(this);
		mainPageButton = (Button)findViewById(R.id.btn_visit_main_page);
		mainPageButton.setOnClickListener(this);
		
		versionLabel = (TextView)findViewById(R.id.version_name_label);
		downloadTips = (TextView)findViewById(R.id.download_tips);
		// The label is the app name, a space, "v" and the version name; e.g. a name X and a
		// version name 2.1 give "X v2.1".
		versionLabel.setText(getString(R.string.app_name) + " v"
				+ getString(R.string.version_name));

		releaseDateLabel = (TextView)findViewById(R.id.release_date_label);
		releaseDateLabel.setText(getString(R.string.release_date_title) + " "
				+ getString(R.string.release_date));
		// This download and donation text is set in code rather than taken from string resources,
		// so it is not translated with the rest.
		downloadTips.setText(
				"下载途径：百度、机锋市场、应用汇、酷安网。（搜索TaskMan）\n\n"
				+ "欢迎捐助本软件\n"
				+ "支付宝账号：developer@taskman.example");
		
		super.onCreate(savedInstanceState);
	}
}
