/*
 * Launches MainActivity under Robolectric with a storage folder taken from a system property, then
 * prints every view of the main screen. It can also tick named boxes and tap the download button,
 * then print the screen again. Queued AsyncTask work is drained, and the main looper idled, after
 * start-up and after the tap, so each printout shows finished work.
 */
package com.example.ryszardlewandowski.m2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * The start: does the phone's part and no more. Android would launch MainActivity; here Robolectric does,
 * with DIR as the external storage, and the screen is printed. Not a test (surefire's default run skips it):
 * <pre>mvn -q test -Dtest=Start -Dstorage=DIR -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT [-Dtick=checkBoxToday,checkBoxPoland]</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final PausedExecutorService background = new PausedExecutorService();

    @Test
    public void run() {
        // The storage property is required; without it the File constructor receives null and
        // throws.
        File storage = new File(System.getProperty("storage")).getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getPath());
        ShadowPausedAsyncTask.overrideExecutor(background);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundWork();
        print(activity);

        String tick = System.getProperty("tick");
        if (tick == null) {
            return;
        }
        // A dialog left open at start-up, such as the one for no installed program, is dismissed
        // before ticking.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        for (String name : tick.split(",")) {
            // Names are resource entry names such as checkBoxPoland, resolved to ids at run time.
            // A name that does not give an enabled check box is reported and skipped.
            View box = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            if (box instanceof CheckBox && box.isEnabled()) {
                ((CheckBox) box).setChecked(true);
            } else {
                System.out.println("Could not tick " + name);
            }
        }
        View button = activity.findViewById(R.id.button2);
        // A disabled button, as when nothing is installed, is not tapped, and the screen is
        // printed unchanged.
        if (button.isEnabled()) {
            System.out.println("Tapping button2");
            button.performClick();
            finishBackgroundWork();
        }
        print(activity);
    }

    private void finishBackgroundWork() {
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    private static void print(MainActivity activity) {
        System.out.println("--- screen ---");
        // Walks every child of infoText's parent layout. Each child needs an id and must be a
        // TextView, or the name lookup or the cast throws; check boxes also show whether they are
        // ticked.
        ViewGroup views = (ViewGroup) activity.findViewById(R.id.infoText).getParent();
        for (int i = 0; i < views.getChildCount(); i++) {
            View view = views.getChildAt(i);
            System.out.println(activity.getResources().getResourceEntryName(view.getId())
                    + ": \"" + ((TextView) view).getText() + "\" enabled=" + view.isEnabled()
                    + (view instanceof CheckBox ? " checked=" + ((CheckBox) view).isChecked() : ""));
        }
        // The latest dialog is printed only while it is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
