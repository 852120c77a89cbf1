/*
 * Drives MainActivity under Robolectric against a live local HTTP server, with a temporary folder
 * as external storage, then checks the screen, the dialogs and the files left behind. AsyncTask
 * work goes to a paused executor, so nothing runs in the background until finishBackgroundWork
 * drains it and idles the main looper to deliver the results. Files put under served are what the
 * server returns. The JVM proxy properties route the app's HTTP requests to that server, so a file
 * that was not served comes back as a 404.
 */
package com.example.ryszardlewandowski.m2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every AsyncTask's work until runAll, so each test decides when the version check and
     * the downloads finish.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private File storage;
    private File served;
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        storage = tmp.newFolder("storage");
        served = tmp.newFolder("served");
        // Pointing both the storage root and an external dir at the temp folder makes the
        // activity's storage paths resolve where the tests create and read files.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getPath());
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the proxy setting.
        server = UpdateServer.start(served, 0);
        // Proxied requests reach this server whatever host the app names, and the server maps only
        // the request path onto the served folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the proxy settings are cleared to keep this test's
        // port out of the next test.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        // shutdownNow drops any tasks a test left unrun.
        background.shutdownNow();
    }

    /**
     * Each folder must exist before the activity is built, because program detection happens
     * during setup. A nested path such as LK8000/_Airspaces also creates its parents.
     */
    private MainActivity open(String... programFolders) {
        for (String folder : programFolders) {
            new File(storage, folder).mkdirs();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued at start-up, such as the version check that writes ver.txt, before
        // the test looks at the screen.
        finishBackgroundWork();
        return activity;
    }

    /**
     * Order matters: tasks run first, then idling the main looper delivers the results they
     * posted. In the reverse order those results would stay queued.
     */
    private void finishBackgroundWork() {
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Paths are relative to the served folder and match the URL path; for example, pliki/pliki.ver
     * answers a request for /pliki/pliki.ver.
     */
    private void serve(String path, String content) throws IOException {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(storage, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startScreenListsFoundProgramsAndEnablesMapsForLK8000() {
        MainActivity activity = open("LK8000", "Android/data/org.xcontest.XCTrack/files");

        // The write-storage permission is requested at start.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The app's working folder is created on start even when no version file is served.
        assertTrue(new File(storage, "Aktualizator").isDirectory());
        assertEquals("Ⓒ Jan Kowal, 0.16", ((TextView) activity.findViewById(R.id.infoText)).getText().toString());
        TextView infoLK = activity.findViewById(R.id.infoLK);
        assertEquals("Znaleziono LK8000, XCTrack II.", infoLK.getText().toString());
        assertEquals(Color.BLUE, infoLK.getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.checkBoxTopografia).isEnabled());
        assertTrue(activity.findViewById(R.id.checkBoxTeren).isEnabled());
    }

    /**
     * Each ver line is name=date. The box whose file matches a name gets that date appended in
     * parentheses, and boxes with no line keep their bare label.
     */
    @Test
    public void versionCheckDatesTheBoxesThatTheVerFileNames() throws IOException {
        String ver = "Poland_Airspaces.txt=2026-12-01\nNasze_Trawniki_PunktyVFR_PL.cup=2026-11-02\nPolska.dem=2026-10-03\n";
        serve("pliki/pliki.ver", ver);

        MainActivity activity = open("PPGpS");

        // The served version file is stored unchanged as Aktualizator/ver.txt.
        assertEquals(ver, read("Aktualizator/ver.txt"));
        assertEquals("Wszystkie strefy (2026-12-01)", label(activity, R.id.checkBoxPoland));
        assertEquals("Nasze Trawniki i punkty VFR (2026-11-02)", label(activity, R.id.checkBoxNaszeTrawnikiVFR));
        assertEquals("Teren (2026-10-03)", label(activity, R.id.checkBoxTeren));
        assertEquals("Strefy na dzień bieżący", label(activity, R.id.checkBoxToday));
        assertEquals("Topografia", label(activity, R.id.checkBoxTopografia));
        assertFalse("map boxes are for LK8000 only", activity.findViewById(R.id.checkBoxTeren).isEnabled());
    }

    private static String label(MainActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).getText().toString();
    }

    /**
     * With no program folder at all, an information dialog appears, the download button is
     * disabled and no version file is written.
     */
    @Test
    public void nothingInstalledTellsSoAndBlocksTheDownload() {
        MainActivity activity = open();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Informacja", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Nie znaleziono instalacji"));
        assertFalse(activity.findViewById(R.id.button2).isEnabled());
        assertFalse(new File(storage, "Aktualizator/ver.txt").exists());
    }

    @Test
    public void downloadPutsServedFilesIntoEachProgramAndSkipsWhatFails() throws IOException {
        serve("strefy/Poland_Airspaces.txt", "wszystkie strefy");
        serve("pliki/Nasze_Trawniki_PunktyVFR_PL.cup", "trawniki");
        // LK8000 is found through its _Airspaces subfolder but has no _Waypoints folder, so its
        // waypoint file fails. XCSoarData is a flat folder and receives both served files.
        MainActivity activity = open("LK8000/_Airspaces", "XCSoarData");

        ((CheckBox) activity.findViewById(R.id.checkBoxToday)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBoxPoland)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBoxNaszeTrawnikiVFR)).setChecked(true);
        // Three ticked boxes for two programs give six attempts: both copies of today's zones fail
        // with a 404, and the LK8000 waypoints fail for lack of a folder.
        activity.findViewById(R.id.button2).performClick();
        finishBackgroundWork();

        assertFalse("not served", new File(storage, "LK8000/_Airspaces/Poland_Airspaces_TODAY.txt").exists());
        assertEquals("wszystkie strefy", read("LK8000/_Airspaces/Poland_Airspaces.txt"));
        assertEquals("wszystkie strefy", read("XCSoarData/Poland_Airspaces.txt"));
        assertFalse("no folder", new File(storage, "LK8000/_Waypoints").exists());
        assertEquals("trawniki", read("XCSoarData/Nasze_Trawniki_PunktyVFR_PL.cup"));
        // The progress dialog is the first one shown. Its last message names the final file and
        // its size: the content trawniki is 8 bytes, hence 8 B.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Nasze Trawniki XCSoar: 8 B", shadowOf(progress).getMessage().toString());
        // All failures are reported together in a single dialog once every attempt has been tried.
        assertEquals("Nie udało się pobrać: Strefy na dzień bieżący LK8000, Strefy na dzień bieżący XCSoar, Nasze Trawniki LK8000",
                shownMessage());
        // All-files access is granted by default here, so the settings screen must not be opened.
        assertNotEquals("all-files access is granted", Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aDroppedDownloadKeepsTheOldFileAndIsToldOfUntilARetryBringsTheNewOne() throws IOException {
        serve("strefy/Poland_Airspaces.txt", "nowe strefy");
        MainActivity activity = open("XCSoarData");
        Files.write(new File(storage, "XCSoarData/Poland_Airspaces.txt").toPath(), "stare strefy".getBytes(StandardCharsets.UTF_8));
        // This exact-path context takes precedence over the root one. It announces a chunked body,
        // sends part of it, then throws, so the client sees the transfer end mid-body.
        server.createContext("/strefy/Poland_Airspaces.txt", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("nowe".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        ((CheckBox) activity.findViewById(R.id.checkBoxPoland)).setChecked(true);

        activity.findViewById(R.id.button2).performClick();
        finishBackgroundWork();
        assertEquals("stare strefy", read("XCSoarData/Poland_Airspaces.txt"));
        // The broken transfer leaves neither a changed target nor a .part file behind.
        assertFalse(new File(storage, "XCSoarData/Poland_Airspaces.txt.part").exists());
        assertEquals("Nie udało się pobrać: Wszystkie strefy XCSoar", shownMessage());

        // Without the override, the root context serves the whole file, so the second tap
        // succeeds.
        server.removeContext("/strefy/Poland_Airspaces.txt");
        activity.findViewById(R.id.button2).performClick();
        finishBackgroundWork();
        assertEquals("nowe strefy", read("XCSoarData/Poland_Airspaces.txt"));
        assertTrue(shownMessage().startsWith("Pobrano nowe wersje plików."));
    }

    @Test
    public void downloadWithoutAllFilesAccessOpensItsSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the manage-external-storage app op to errored makes the app see all-files access
        // as not granted.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = open("LK8000");

        activity.findViewById(R.id.button2).performClick();
        finishBackgroundWork();

        // With nothing ticked the app still says so, and it also starts the access settings
        // screen.
        assertEquals("nothing ticked", "Nie wybrano plików do pobrania.", shownMessage());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.getAction());
        // The intent's data names this app's package, so the settings screen opens for this app.
        assertEquals("package:com.example.ryszardlewandowski.m2", intent.getDataString());
    }

    /**
     * Sizes of 0 or less show as 0. Below a kilobyte, bytes get a grouping separator. Larger sizes
     * are divided by 1024: 1536 / 1024 = 1.5 KB and 2097152 / 1048576 = 2 MB.
     */
    @Test
    public void fileSizeIsShownInBytesKilobytesAndMegabytes() {
        assertEquals("0", MainActivity.getFileSize(0));
        assertEquals("0", MainActivity.getFileSize(-1));
        assertEquals("1,000 B", MainActivity.getFileSize(1000));
        assertEquals("1.5 KB", MainActivity.getFileSize(1536));
        assertEquals("2 MB", MainActivity.getFileSize(2 * 1024 * 1024));
    }
}
