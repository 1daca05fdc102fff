package org.dalvevel.taskman;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the phone launcher's part and no more. A phone has apps running, so a few are
 * supplied through Robolectric's shadows; Robolectric creates no service on startService, so
 * TaskManService is created here as the phone would. Then MainActivity is launched, the first
 * refresh is let in, the shown tab is printed and target/launch.png is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone().run("com.example.notes", "Notes", 2101)
                .run("com.example.camera", "Camera", 2102)
                .run("com.example.browser", "Browser", 2103)
                .memory(300L * 1024 * 1024).startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();

        View tab = MainActivity.processActivity.getWindow().getDecorView();
        System.out.println("== " + ((TextView) tab.findViewById(R.id.title)).getText());
        ListView list = (ListView) tab.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.app_name)).getText());
        }

        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/launch.png");
        phone.stop();
    }
}
