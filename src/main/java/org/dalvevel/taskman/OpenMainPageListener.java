/*
 * Dialog button handler on MainActivity: it finishes the activity, then opens the URL from the
 * main_page_url string resource with an ACTION_VIEW intent.
 */
package org.dalvevel.taskman;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenMainPageListener
	implements android.content.DialogInterface.OnClickListener
{

	OpenMainPageListener(MainActivity mainactivity)
	{
		owner = mainactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		owner.finish();
		Uri uri = Uri.parse(owner.getString(R.string.main_page_url));
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		owner.startActivity(intent);
	}

	final MainActivity owner;
}
