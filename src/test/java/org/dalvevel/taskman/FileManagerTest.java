/*
 * Drives the file tab of MainActivity through Robolectric against a small tree on external
 * storage: two visible folders, a hidden folder, a UTF-8 note under Music and two plain files at
 * the root. The helpers find rows by name in the adapter, click them or pick a context item by id,
 * and accept the latest alert; then they wait on Phone until queued work is done and the loading
 * view is gone. Most actions run as background tasks, so each step that changes files is followed
 * by done() or settle() before the listing or the files are checked. tearDown stops the Phone
 * started in setUp.
 */
package org.dalvevel.taskman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dalvevel.taskman.model.FileItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    Phone phone;
    File sd = Environment.getExternalStorageDirectory();
    File music = new File(sd, "Music");
    File apps = new File(sd, "apps");
    File text = new File(sd, "b.txt");
    MainActivity main;
    FileActivity tab;
    ListView list;

    @Before
    public void setUp() throws Exception {
        phone = new Phone().memory(1L << 20).startService();
        // .hidden is created so the browse test can show that it is left out: the root listing
        // holds only apps, Music, A.mp3 and b.txt.
        new File(sd, ".hidden").mkdirs();
        apps.mkdirs();
        new File(music, "empty").mkdirs();
        // Each of the two characters takes three bytes in UTF-8, so the file is 6 bytes long, the
        // length the copy test checks on the pasted copy.
        Files.write(new File(music, "笔记.txt").toPath(), "歌词".getBytes("UTF-8"));
        // 2048 zero bytes make b.txt exactly 2 KB, the size text and info line asserted later.
        Files.write(text.toPath(), new byte[2048]);
        // Three bytes, so the rename test can prove that A.mp3 was not overwritten.
        Files.write(new File(sd, "A.mp3").toPath(), new byte[] {1, 2, 3});
        main = MainActivityTest.launch();
        // The phone is in touch mode once tapped; the file list then takes focus and the back key.
        main.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.radio_file);
        tab = MainActivity.fileActivity;
        list = (ListView) tab.findViewById(R.id.list);
        // Waits for the first listing of the storage root before any test reads names().
        settle();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    void settle() throws Exception {
        // Runs queued main-thread work first, then waits for the loading view to be hidden, which
        // is how these tests know that a directory reload has finished.
        Phone.idle();
        Phone.until(() -> tab.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    /** Waits for the running file task to close its progress dialog, then for the reload. */
    void done() throws Exception {
        // The latest dialog is taken to be the task's progress dialog, so this must be called
        // right after the action that opened it and before any other dialog appears.
        Phone.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        settle();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // Rows are read from the adapter, not the ListView, so they include the ". ." parent row
        // and need no layout pass.
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            names.add(tab.adapter.getFileItem(i).getName());
        }
        return names;
    }

    /** The back key, dispatched to the main window as the phone delivers it. */
    void back() throws Exception {
        // Down and up both go through the activity, as a real key press does; settle then waits
        // for any reload the back step starts.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    int row(String name) {
        return names().indexOf(name);
    }

    void open(String name) throws Exception {
        // Calls the tab's click handler directly with the row index and a null view.
        tab.onItemClick(list, null, row(name), 0);
        settle();
    }

    void check(String name) {
        // getView builds a fresh row, so the click reaches the tab through the check box's
        // listener even though that row is never laid out.
        list.getAdapter().getView(row(name), null, list).findViewById(R.id.check).performClick();
    }

    void menu(int id, String name) throws Exception {
        // The id is a context menu item of the tab; each test identifies the item by the outcome
        // it asserts.
        tab.onContextItemSelected(Phone.contextItem(id, row(name)));
        Phone.idle();
    }

    static void ok(String input) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null the alert is accepted as it stands, as for a confirm; otherwise the text goes
        // into its R.id.input field first.
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.input)).setText(input);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    boolean visible(int id) {
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Folders first, then files, by name ignoring case; counts and sizes; ". ." and back go up; back at the root closes. */
    @Test
    public void browseListsFoldersFirstAndGoesUp() throws Exception {
        // Folders sort before files and names compare ignoring case: apps before Music, A.mp3
        // before b.txt; .hidden is absent.
        assertEquals(List.of("apps", "Music", "A.mp3", "b.txt"), names());
        // Row 1 is Music, which holds two entries, so its size text is an item count rather than a
        // byte size.
        assertEquals("2 项", tab.adapter.getFileItem(1).getSizeText());
        assertEquals("2 KB", tab.adapter.getFileItem(3).getSizeText());
        assertFalse(tab.findViewById(R.id.btn_back).isEnabled());

        open("Music");
        assertEquals(List.of(". .", "empty", "笔记.txt"), names());
        // Inside a subfolder the first row is the parent link, whose size text shows the current
        // path after "<<".
        assertEquals("<< " + music.getPath(), tab.adapter.getFileItem(0).getSizeText());
        open("empty");
        // Back from empty returns to Music and a second back returns to the root without
        // finishing; only a back at the root finishes the tab.
        back();
        assertEquals(music, FileActivity.currentDir);
        back();
        assertEquals(sd, FileActivity.currentDir);
        assertFalse(tab.isFinishing());
        open("Music");
        open(". .");
        assertEquals(sd, FileActivity.currentDir);
        back();
        assertTrue(tab.isFinishing());
    }

    /** A file opens with a view intent and its MIME type. */
    @Test
    public void openingFileStartsViewIntent() throws Exception {
        open("A.mp3");
        Intent view = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("file://" + new File(sd, "A.mp3").getPath()), view.getData());
        assertEquals("audio/mpeg", view.getType());
    }

    /** Copy keeps the source and copies folders whole; cut moves; refusals toast; Cancel drops the clip; a failed copy is reported. */
    @Test
    public void copyCutAndPaste() throws Exception {
        // With nothing on the clipboard, paste only toasts.
        tab.findViewById(R.id.btn_paste).performClick();
        assertEquals(tab.getString(R.string.no_available_file_to_paste), toast());
        check("Music");
        // A checked row shows copy and delete in place of the new folder button.
        assertTrue(visible(R.id.btn_copy) && visible(R.id.btn_delete) && !visible(R.id.btn_new_folder));
        tab.findViewById(R.id.btn_copy).performClick();
        assertTrue(visible(R.id.btn_paste) && !visible(R.id.btn_copy));
        // Pasting into the folder the source already lives in is refused with a toast.
        tab.findViewById(R.id.btn_paste).performClick();
        assertEquals(tab.getString(R.string.paste_path_same_to_ori_path), toast());
        open("apps");
        tab.findViewById(R.id.btn_paste).performClick();
        done();
        // 6 bytes is the UTF-8 length of the note, so the whole file was copied, and the empty
        // subfolder came along too.
        assertEquals(6, new File(apps, "Music/笔记.txt").length());
        assertTrue(new File(apps, "Music/empty").isDirectory() && new File(music, "笔记.txt").exists());
        assertFalse(visible(R.id.btn_paste));

        open(". .");
        check("b.txt");
        tab.findViewById(R.id.btn_cut).performClick();
        open("apps");
        tab.findViewById(R.id.btn_paste).performClick();
        done();
        // After a cut the file exists only at the target, still 2048 bytes.
        assertTrue(new File(apps, "b.txt").length() == 2048 && !text.exists());

        // This item puts Music on the clipboard, so paste and cancel appear; cancel hides both and
        // drops the clip.
        menu(11, "Music");
        tab.findViewById(R.id.btn_cancel).performClick();
        assertFalse(visible(R.id.btn_paste) || visible(R.id.btn_cancel));

        // A folder named A.mp3 in apps blocks the pasted file of the same name, so the task fails
        // and reports it in an alert.
        new File(apps, "A.mp3").mkdir();
        open(". .");
        menu(11, "A.mp3");
        open("apps");
        tab.findViewById(R.id.btn_paste).performClick();
        // String.valueOf guards against the message being null until the task has set it.
        assertTrue(Phone.until(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith(tab.getString(R.string.operation_fail))));
    }

    /** Select twice clears; delete removes a folder with its contents after confirm; new folders by name, a taken one fails. */
    @Test
    public void deleteAndNewFolder() throws Exception {
        check("Music");
        tab.findViewById(R.id.btn_select).performClick();
        // Pressing select twice leaves nothing checked, so delete is hidden again.
        tab.findViewById(R.id.btn_select).performClick();
        assertFalse(visible(R.id.btn_delete));
        check("Music");
        tab.findViewById(R.id.btn_delete).performClick();
        // The confirm message ends with the folder name followed by " ?".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Music ?"));
        ok(null);
        done();
        assertTrue(!music.exists() && !names().contains("Music"));
        // The delete item on a single file asks for confirmation as well before removing it.
        menu(17, "b.txt");
        ok(null);
        done();
        assertFalse(text.exists());

        tab.findViewById(R.id.btn_new_folder).performClick();
        ok("docs");
        // The new folder dialog triggers a reload, and settle waits for it before the names are
        // read.
        settle();
        assertTrue(new File(sd, "docs").isDirectory() && names().contains("docs"));
        assertEquals(tab.getString(R.string.operation_success), toast());
        tab.findViewById(R.id.btn_new_folder).performClick();
        // apps already exists, so creating it again fails with a toast.
        ok("apps");
        assertEquals(tab.getString(R.string.operation_fail), toast());
    }

    /** A folder compresses beside itself and unpacks to the same tree; an entry leaving the folder is refused. */
    @Test
    public void compressAndUncompress() throws Exception {
        // This item zips Music beside itself as Music.zip and toasts the compress string followed
        // by the success string.
        menu(13, "Music");
        done();
        assertTrue(names().contains("Music.zip"));
        assertEquals(tab.getString(R.string.compress) + tab.getString(R.string.success), toast());
        // Contents go first, then Music, because File.delete only removes an empty folder.
        new File(music, "笔记.txt").delete();
        new File(music, "empty").delete();
        music.delete();
        // Opening a zip row asks whether to uncompress it; accepting rebuilds Music with the same
        // note bytes and the empty subfolder.
        open("Music.zip");
        ok(null);
        done();
        assertArrayEquals("歌词".getBytes("UTF-8"), Files.readAllBytes(new File(music, "笔记.txt").toPath()));
        assertTrue(new File(music, "empty").isDirectory());

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apps, "evil.zip")))) {
            // The single entry climbs two levels; resolved against apps it would land in the
            // parent of the storage root, where the last assert checks that nothing appears.
            zip.putNextEntry(new ZipEntry("../../evil.txt"));
            zip.write(1);
        }
        open("apps");
        menu(15, "evil.zip");
        // The message may still be null while the task runs; the refusal is an alert whose message
        // ends with the failure word.
        assertTrue(Phone.until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("失败")));
        assertFalse(new File(sd.getParentFile(), "evil.txt").exists());
    }

    /** Send, rename (name preselected without extension; a taken name fails) and info, also of a vanished entry. */
    @Test
    public void sendRenameAndInfo() throws Exception {
        menu(14, "b.txt");
        Intent send = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent carries the file's URI as EXTRA_STREAM.
        assertEquals(Uri.fromFile(text), send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(16, "b.txt");
        EditText input = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input);
        // Only the base name is preselected: for "b.txt" that is "b", start 0 and end 1.
        assertEquals(0, input.getSelectionStart());
        assertEquals(1, input.getSelectionEnd());
        // Music already exists, so renaming onto it fails with a toast.
        ok("Music");
        assertEquals(tab.getString(R.string.operation_fail), toast());
        menu(16, "b.txt");
        ok("A.mp3");
        // Renaming onto an existing file leaves that file as it was: A.mp3 is still 3 bytes.
        assertEquals(3, new File(sd, "A.mp3").length());
        menu(16, "b.txt");
        ok("c.txt");
        settle();
        assertTrue(new File(sd, "c.txt").exists() && names().contains("c.txt"));

        menu(18, "c.txt");
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The info text starts with the name and path and ends with the rounded size followed by
        // the exact byte count.
        assertTrue(info, info.startsWith("名称：c.txt\n路径：" + sd.getPath()) && info.endsWith("大小：2 KB\n2048 bytes"));
        menu(18, "Music");
        // For a folder the text ends with its item count; Music holds two entries.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("包含项目：2"));
        new File(sd, "A.mp3").delete();
        // The A.mp3 row stays in the listing after its file is deleted, and info on it reports
        // zero items instead of failing.
        menu(18, "A.mp3");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("包含项目：0"));
    }

    /** "action_update_files" and mount/unmount broadcasts reload the view and set the buttons. */
    @Test
    public void storageBroadcastsReloadAndSetButtons() throws Exception {
        Files.write(new File(sd, "new.txt").toPath(), new byte[1]);
        // The custom action reloads the current folder, which picks up new.txt.
        tab.sendBroadcast(new Intent("action_update_files"));
        settle();
        assertTrue(names().contains("new.txt"));

        Uri storage = Uri.fromFile(sd);
        // Unmounting storage toasts and disables new folder; mounting toasts again, re-enables it
        // and leaves the current directory at the root.
        tab.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, storage));
        settle();
        assertEquals(tab.getString(R.string.sd_remove), toast());
        assertFalse(tab.findViewById(R.id.btn_new_folder).isEnabled());
        tab.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
        settle();
        assertEquals(tab.getString(R.string.sd_insert), toast());
        assertTrue(tab.findViewById(R.id.btn_new_folder).isEnabled());
        assertEquals(sd, FileActivity.currentDir);
    }

    /** Image and APK rows get their icons in the background, then the list redraws. */
    @Test
    public void imageAndApkRowsGetIcons() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(sd, "pic.png"))) {
            // A real PNG, so decoding it gives a bitmap icon.
            Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-byte .apk is not a valid package, yet its row still gets the APK drawable.
        Files.write(new File(sd, "game.apk").toPath(), new byte[] {0});
        tab.sendBroadcast(new Intent("action_update_files"));
        settle();
        FileItem pic = tab.adapter.getFileItem(row("pic.png"));
        FileItem apk = tab.adapter.getFileItem(row("game.apk"));
        // The row views are built so the adapter starts loading the icons.
        list.getAdapter().getView(row("pic.png"), null, list);
        list.getAdapter().getView(row("game.apk"), null, list);
        // Both icons are filled in after the rows are built, not during the call.
        assertTrue(Phone.until(() -> pic.getIcon() != null && apk.getIcon() != null));
        assertTrue(pic.getIcon() instanceof BitmapDrawable);
        assertEquals(R.drawable.file_icon_apk, shadowOf(apk.getIcon()).getCreatedFromResId());
    }
}
