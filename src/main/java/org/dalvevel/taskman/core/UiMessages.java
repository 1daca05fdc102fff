/*
 * Shows short user feedback as toasts tied to the application context, or as an alert dialog tied
 * to a caller's context.
 */
package org.dalvevel.taskman.core;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;

public final class UiMessages {

    public static void showKillResult(int count, long freeSize) {
        String text;

        // Only a positive count together with positive freed memory produces the success text: the
        // formatted count message followed by the size, such as 300 bytes shown as 300 bytes;
        // otherwise the nothing-to-kill text is shown.
        if (count > 0 && freeSize > 0) {
            String freeSizeStr = SizeFormatter.formatSizeAlt(freeSize > 0 ? freeSize : 0);
            String tips = String.format(App.context.getString(R.string.tips_killed_all), count);
            text = tips + freeSizeStr;
        } else {
            text = App.context.getString(R.string.tips_nothing_to_kill);
        }

        Toast.makeText(App.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title is replaced with the generic tips string; the single OK button only
        // dismisses the dialog.
        if (title == null) {
            title = context.getString(R.string.tips);
        }
        builder.setTitle(title).setMessage(message).setPositiveButton(context.getString(R.string.ok), null).show();
    }

    public static void showToast(String text) {
        Toast.makeText(App.context, text, Toast.LENGTH_SHORT).show();
    }
}
