/*
 * Runs a one-screen updater that looks for known navigation-software data folders on external
 * storage, fetches a version list, and then downloads the chosen data files into each folder it
 * finds. onCreate probes the folders through the is* checks, enables the matching checkboxes and
 * starts a DownloadFileFromURL task in mode 2. When that task finishes, it reads the saved version
 * list and appends dates to the checkbox labels. searchLkDirectory turns the checked boxes into
 * URL, path and label triples and runs the same task in mode 1, which reports the outcome in a
 * dialog. The activity and the task share pDialog, which is created through showDialog(0) and
 * updated from background progress.
 */
package com.example.ryszardlewandowski.m2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    int versionCode = 16;
    String versionName = "0.16";
    /**
     * The startup check writes this name inside appDir, and onPostExecute mode 2 reads it back, so
     * both sides depend on this one value.
     */
    String ver_file = "ver.txt";
    /**
     * Every path is built once, when the activity is constructed, from the external storage root.
     * Each ends with a slash so that file names and subfolders can be appended directly.
     */
    String appDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Aktualizator/";
    String lkDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/LK8000/";
    String lkTestDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/org.lk8000.test/files/";
    String XCSoarDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/XCSoarData/";
    String XCTrackDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/XCTrack/";
    String XCTrackDir2 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/org.xcontest.XCTrack/files/";
    String PPGpSDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/PPGpS/";
    /**
     * Each is* check only tests whether its path currently exists as a directory. The check runs
     * afresh on every call, so searchLkDirectory sees folders that were created or removed after
     * startup.
     */
    public boolean isLK8000(){
        File f =  new File(lkDir);
        if ( f.isDirectory() ) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isLK8000Test(){
        File f =  new File(lkTestDir);
        if ( f.isDirectory() ) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isXCSoar(){
        File f =  new File(XCSoarDir);
        if ( f.isDirectory() ) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isXCTrack(){
        File f =  new File(XCTrackDir);
        if ( f.isDirectory() ) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isXCTrack2(){
        File f =  new File(XCTrackDir2);
        if ( f.isDirectory() ) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isPPGpS(){

        File f =  new File(PPGpSDir);
        if ( f.isDirectory() ) {
            return true;
        }
        else {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // From API 23 the storage permission is requested at runtime. The request is asynchronous,
        // so onCreate carries on without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(PERMISSIONS, 1);
        }

        // appDir must exist before the version download starts, because that download writes its
        // .part file inside appDir.
        new File(appDir).mkdirs();

        TextView t = findViewById(R.id.infoText);
        t.setText("Ⓒ Jan Kowal, "+versionName);
        TextView t_url = findViewById(R.id.infoTextUrl);
        t_url.setMovementMethod(LinkMovementMethod.getInstance());

        // The six detection results are taken once here and reused both to enable checkboxes and
        // to build the found-folders message.
        boolean LK = isLK8000();
        boolean LKTest = isLK8000Test();
        boolean XC = isXCSoar();
        boolean XT = isXCTrack();
        boolean XT2 = isXCTrack2();
        boolean P = isPPGpS();

        // Only lkDir enables the terrain and topography boxes at startup, even though
        // searchLkDirectory also sends those files to lkTestDir.
        if(LK){
            CheckBox teren = findViewById(R.id.checkBoxTeren);
            CheckBox topografia = findViewById(R.id.checkBoxTopografia);
            teren.setEnabled(true);
            topografia.setEnabled(true);
        }

        if(LK || XC || XT || P || LKTest || XT2) {
            TextView lkInfo = findViewById(R.id.infoLK);
            // separator stays empty until the first name is added, so the message never starts
            // with a comma. For example, with only XC and P true, komunikat becomes their two
            // names joined by a single ", ". The last branch leaves separator alone because
            // nothing follows it.
            String komunikat = "";
            String separator = "";

            if(LK){
                komunikat = "LK8000";
                separator = ", ";
            }

            if(LKTest){
                komunikat = komunikat+separator+"LK8000 Test";
                separator = ", ";
            }

            if(XC){
                komunikat = komunikat+separator+"XCSoar";
                separator = ", ";
            }

            if(XT){
                komunikat = komunikat+separator+"XCTrack";
                separator = ", ";
            }

            if(XT2){
                komunikat = komunikat+separator+"XCTrack II";
                separator = ", ";
            }

            if(P){
                komunikat = komunikat+separator+"PPGpS";
            }

            lkInfo.setText("Znaleziono "+komunikat+".");
            lkInfo.setTextColor(Color.BLUE);
            // Mode 2 makes onPostExecute parse the saved version list. The third string is the
            // label shown in the progress dialog while this one file downloads.
            new DownloadFileFromURL(2).execute("http://updates.example/pliki/pliki.ver",appDir+ver_file, "Sprawdzam dostępne wersje");

        }
        else{
            // When no known folder exists, the user sees a warning, button2 is disabled and no
            // version check runs, so the checkbox labels get no dates.
            showInfo("Nie znaleziono instalacji LK8000/XCSoar/XCTrack/PPGpS. Aktualizator może działać poprawnie tylko przy zainstalowanym co najmniej jednym z tych programów. Procedura pobierania danych zostanie zablokowana.");
            Button b = findViewById(R.id.button2);
            b.setEnabled(false);
        }

    }

    /**
     * Shows a dialog with a single neutral OK button that only dismisses it. Both callers,
     * onCreate and onPostExecute, run on the UI thread, which the dialog requires.
     */
    public void showInfo(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Informacja");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Shared between onCreateDialog, which assigns it, and the task's onProgressUpdate, which
     * writes messages into it. It stays null until showDialog(0) has run.
     */
    private ProgressDialog pDialog;
    @Override
    protected Dialog onCreateDialog(int id) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Moment...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(true);
        pDialog.show();
        return pDialog;
    }

    /**
     * Formats a byte count with binary units. For example, 1536 gives "1.5 KB", 1000 gives "1,000
     * B", and any count of zero or less gives "0".
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // This is the floor of the base-1024 logarithm. For 1536, log10 ratio ≈ 1.057, which
        // truncates to 1 and selects "KB", so the value is divided by 1024.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * 1 shows the download result in a dialog, and 2 parses the version list. Any other value
         * only closes the progress dialog.
         */
        public int runCodeAfter;
        public DownloadFileFromURL(int runCodeAfter){
            this.runCodeAfter = runCodeAfter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. It creates pDialog so that progress
            // updates have a dialog to write to.
            showDialog(0);
        }

        // Arguments come in triples: source URL, target path, label shown in the progress dialog.
        @Override
        protected String doInBackground(String... f_url) {

            // Integer division drops incomplete triples. Seven strings give a limit of 2, and the
            // seventh is ignored. Fewer than three strings give a limit of 0, so the loop is
            // skipped and the "no files selected" message is returned.
            int limit  = f_url.length/3;
            String failed = limit == 0 ? "Nie wybrano plików do pobrania." : null;

            for(int i=0;i<limit;i++){
                InputStream input = null;
                OutputStream output = null;
                // Data is written to the target path plus ".part" and renamed only once it is
                // complete. An interrupted or failed download therefore leaves any existing target
                // file untouched.
                File part = new File(f_url[(i * 3) + 1] + ".part");
                try {
                    URL url = new URL(f_url[i * 3]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    connection.getContentLength();

                    // The network stream gets an 8192-byte buffer, while the copy loop below moves
                    // up to 1024 bytes per read.
                    input = new BufferedInputStream(url.openStream(),
                                8192);

                    output = new FileOutputStream(part);

                    byte data[] = new byte[1024];

                    long total = 0;

                    int count;
                    while ((count = input.read(data)) != -1) {
                            total += count;
                            // Each chunk posts the formatted running total and this triple's
                            // label. onProgressUpdate shows them as "label: size".
                            publishProgress(getFileSize(total),f_url[(i*3)+2]);
                            output.write(data, 0, count);
                    }

                        output.flush();
                        output.close();
                        input.close();
                        // renameTo reports failure by returning false rather than throwing.
                        // Turning that into an IOException sends it through the same catch path,
                        // which deletes the part file and records the label.
                        if (!part.renameTo(new File(f_url[(i * 3) + 1]))) {
                            throw new IOException("Nie można zapisać " + f_url[(i * 3) + 1]);
                        }

                }
                    catch (Exception e) {
                        // A failure in one triple deletes its partial file and appends its label,
                        // and the loop then goes on to the next triple. For example, if A and C
                        // fail out of labels A, B and C, the result is "Nie udało się pobrać: A,
                        // C".
                        Log.e("Error: ", e.getMessage());
                        part.delete();
                        failed = (failed == null ? "Nie udało się pobrać: " : failed + ", ") + f_url[(i * 3) + 2];
                    }
                    finally {
                        // On success the streams were already closed above, and closing these
                        // stream types a second time has no effect. On failure, this is where they
                        // get closed.
                        try {
                            if (output != null) output.close();
                            if (input != null) input.close();
                        } catch (IOException e) {
                            Log.e("Error: ", e.getMessage());
                        }
                    }
            }
            // null means every triple downloaded and was renamed. Otherwise this holds either the
            // "no files selected" text or the list of failed labels.
            return failed;
        }
        protected void onProgressUpdate(String... progress) {
                    // progress[1] is the label and progress[0] is the formatted size, as posted by
                    // publishProgress.
                    pDialog.setMessage(progress[1]+": "+progress[0]);
        }

        @Override
        protected void onPostExecute(String failed) {
                    // The progress dialog is dismissed before either follow-up action, so the
                    // result dialog is not shown beneath it.
                    dismissDialog(0);

                    if(runCodeAfter==1){
                        // A non-null failed covers both the "no files selected" case and the
                        // failure list. The long success text is shown only when failed is null.
                        showInfo(failed != null ? failed : "Pobrano nowe wersje plików. Upewnij się, że w konfiguracji LK8000/XCSoar/XCTrack/PPGpS masz ustawione odpowiednie nazwy plików.\n\nPoland_Airspaces_TODAY - to plik stref na dzień bieżący.\n\nPoland_Airspaces - plik wszystkich stref.\n\nNasze_Trawniki_PunktyVFR_PL.cup - Lotniska i punkty VFR.\n\nPolska.lkm - prezycyjna mapa Polski.\n\nPolska.dem - precyzyjna mapa terenu Polski.");
                    }

                    if(runCodeAfter==2){
                        // If the version download failed, this still reads whatever file is
                        // already at that path. A file left from an earlier run would supply its
                        // older dates.
                        File file = new File(appDir+ver_file);

                        StringBuilder text = new StringBuilder();
                        try {

                            FileInputStream fIn = new FileInputStream(file);
                            BufferedReader myReader = new BufferedReader(new InputStreamReader(
                                    fIn));
                            String aDataRow = "";
                            text = new StringBuilder();
                            // readLine strips line breaks and the rows are appended without a
                            // separator, so text becomes one long string. Each pattern below still
                            // matches because it is anchored on the file name followed by "=".
                            while ((aDataRow = myReader.readLine()) != null) {
                                text.append(aDataRow);
                            }
                            myReader.close();

                        } catch (Exception e) {
                            // A read failure leaves text empty, so no pattern matches and every
                            // label stays unchanged.
                            Log.e("Error: ", e.getMessage());
                        }


                        // Entries are expected as name=YYYY-MM-DD, and group 1 captures the date.
                        // Requiring "\.txt" straight after Poland_Airspaces stops this pattern
                        // from matching the _TODAY entry. Only the first match is used.
                        Pattern pattern = Pattern.compile("Poland_Airspaces\\.txt=(\\d{4}-\\d{2}-\\d{2})");
                        Matcher matcher = pattern.matcher(text);
                        if (matcher.find()) {
                            String matchText = matcher.group(1);
                            CheckBox polska = findViewById(R.id.checkBoxPoland);
                            polska.setText(polska.getText()+ " ("+matchText+")");
                        }

                        Pattern pattern5 = Pattern.compile("Poland_Airspaces_TODAY\\.txt=(\\d{4}-\\d{2}-\\d{2})");
                        Matcher matcher5 = pattern5.matcher(text);
                        if (matcher5.find()) {
                            String matchText5 = matcher5.group(1);
                            CheckBox today = findViewById(R.id.checkBoxToday);
                            today.setText(today.getText()+ " ("+matchText5+")");
                        }

                        Pattern pattern2 = Pattern.compile("Nasze_Trawniki_PunktyVFR_PL\\.cup=(\\d{4}-\\d{2}-\\d{2})");
                        Matcher matcher2 = pattern2.matcher(text);
                        if (matcher2.find()) {
                            String matchText2 = matcher2.group(1);
                            CheckBox trawniki = findViewById(R.id.checkBoxNaszeTrawnikiVFR);
                            trawniki.setText(trawniki.getText()+ " ("+matchText2+")");
                        }

                        Pattern pattern3 = Pattern.compile("Polska\\.lkm=(\\d{4}-\\d{2}-\\d{2})");
                        Matcher matcher3 = pattern3.matcher(text);
                        if (matcher3.find()) {
                            String matchText3 = matcher3.group(1);
                            CheckBox topografia = findViewById(R.id.checkBoxTopografia);
                            topografia.setText(topografia.getText()+ " ("+matchText3+")");
                        }

                        Pattern pattern4 = Pattern.compile("Polska\\.dem=(\\d{4}-\\d{2}-\\d{2})");
                        Matcher matcher4 = pattern4.matcher(text);
                        if (matcher4.find()) {
                            String matchText4 = matcher4.group(1);
                            CheckBox teren = findViewById(R.id.checkBoxTeren);
                            teren.setText(teren.getText()+ " ("+matchText4+")");
                        }


                    }
        }
    }
    private void requestPermission() {
            // On API 30 and above, if the app lacks all-files access, this opens the settings
            // screen for this package. startActivity returns at once, so the caller's downloads
            // start without waiting for the user.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
        }
    }

    /**
     * Builds the download list from the checked boxes and the folders that exist at click time,
     * then starts the task in mode 1.
     */
    public void searchLkDirectory(View view) {
        requestPermission();
        CheckBox today = findViewById(R.id.checkBoxToday);
        CheckBox polska = findViewById(R.id.checkBoxPoland);
        CheckBox trawniki = findViewById(R.id.checkBoxNaszeTrawnikiVFR);
        CheckBox topografia = findViewById(R.id.checkBoxTopografia);
        CheckBox teren = findViewById(R.id.checkBoxTeren);

        // Holds a flat sequence of triples: source URL, target path, label. This matches
        // doInBackground's stride of 3, so every branch must add exactly three entries in that
        // order.
        ArrayList<String> liArray = new ArrayList<>();

        // The same source URL is downloaded separately for each detected folder, and each copy
        // gets its own label for progress and error reporting.
        if(today.isChecked()){
            if(isLK8000()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces_TODAY.txt");
                liArray.add(lkDir+"_Airspaces/Poland_Airspaces_TODAY.txt");
                liArray.add("Strefy na dzień bieżący LK8000");
            }
            if(isLK8000Test()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces_TODAY.txt");
                liArray.add(lkTestDir+"_Airspaces/Poland_Airspaces_TODAY.txt");
                liArray.add("Strefy na dzień bieżący LK8000 BETA");
            }
            if(isXCSoar()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces_TODAY.txt");
                liArray.add(XCSoarDir+"Poland_Airspaces_TODAY.txt");
                liArray.add("Strefy na dzień bieżący XCSoar");
            }
            if(isXCTrack()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces_TODAY.txt");
                liArray.add(XCTrackDir+"Airspaces/Poland_Airspaces_TODAY.txt");
                liArray.add("Strefy na dzień bieżący XCTrack");
            }
            if(isXCTrack2()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces_TODAY.txt");
                liArray.add(XCTrackDir2+"Airspaces/Poland_Airspaces_TODAY.txt");
                liArray.add("Strefy na dzień bieżący XCTrack II");
            }
            if(isPPGpS()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces_TODAY.txt");
                liArray.add(PPGpSDir+"airspaces/Poland_Airspaces_TODAY.txt");
                liArray.add("Strefy na dzień bieżący PPGpS");
            }
        }

        if(polska.isChecked()){
            if(isLK8000()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces.txt");
                liArray.add(lkDir+"_Airspaces/Poland_Airspaces.txt");
                liArray.add("Wszystkie strefy LK8000");
            }
            if(isLK8000Test()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces.txt");
                liArray.add(lkTestDir+"_Airspaces/Poland_Airspaces.txt");
                liArray.add("Wszystkie strefy LK8000 BETA");
            }
            if(isXCSoar()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces.txt");
                liArray.add(XCSoarDir+"Poland_Airspaces.txt");
                liArray.add("Wszystkie strefy XCSoar");
            }
            if(isXCTrack()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces.txt");
                liArray.add(XCTrackDir+"Airspaces/Poland_Airspaces.txt");
                liArray.add("Wszystkie strefy XCTrack");
            }
            if(isXCTrack2()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces.txt");
                liArray.add(XCTrackDir2+"Airspaces/Poland_Airspaces.txt");
                liArray.add("Wszystkie strefy XCTrack II");
            }
            if(isPPGpS()){
                liArray.add("http://updates.example/strefy/Poland_Airspaces.txt");
                liArray.add(PPGpSDir+"airspaces/Poland_Airspaces.txt");
                liArray.add("Wszystkie strefy PPGpS");
            }
        }

        // The waypoint file goes to the five folders other than PPGpSDir, into each folder's own
        // waypoint subdirectory.
        if(trawniki.isChecked()){
            if(isLK8000()){
                liArray.add("http://updates.example/pliki/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add(lkDir+"_Waypoints/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add("Nasze Trawniki LK8000");
            }
            if(isLK8000Test()){
                liArray.add("http://updates.example/pliki/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add(lkTestDir+"_Waypoints/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add("Nasze Trawniki LK8000 BETA");
            }
            if(isXCSoar()){
                liArray.add("http://updates.example/pliki/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add(XCSoarDir+"Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add("Nasze Trawniki XCSoar");
            }
            if(isXCTrack()){
                liArray.add("http://updates.example/pliki/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add(XCTrackDir+"Waypoints/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add("Nasze Trawniki XCTrack");
            }
            if(isXCTrack2()){
                liArray.add("http://updates.example/pliki/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add(XCTrackDir2+"Waypoints/Nasze_Trawniki_PunktyVFR_PL.cup");
                liArray.add("Nasze Trawniki XCTrack II");
            }
        }

        // The map and terrain files are sent only to the _Maps folders under lkDir and lkTestDir.
        // Both destinations share the same label, so a failure list cannot tell them apart.
        if(topografia.isChecked()){
            if(isLK8000()){
                liArray.add("http://updates.example/pliki/Polska.lkm");
                liArray.add(lkDir+"_Maps/Polska.lkm");
                liArray.add("Mapa precyzyjna Polski.");
            }
            if(isLK8000Test()){
                liArray.add("http://updates.example/pliki/Polska.lkm");
                liArray.add(lkTestDir+"_Maps/Polska.lkm");
                liArray.add("Mapa precyzyjna Polski.");
            }
        }

        if(teren.isChecked()){
            if(isLK8000()){
                liArray.add("http://updates.example/pliki/Polska.dem");
                liArray.add(lkDir+"_Maps/Polska.dem");
                liArray.add("Mapa podkładowa Polski.");
            }
            if(isLK8000Test()){
                liArray.add("http://updates.example/pliki/Polska.dem");
                liArray.add(lkTestDir+"_Maps/Polska.dem");
                liArray.add("Mapa podkładowa Polski.");
            }
        }

        // The list is copied into an array so it can be passed as execute's varargs. If nothing is
        // checked or no folder matches, the array is empty and the task reports that no files were
        // selected.
        String[] stringArray = new String[liArray.size()];
        for (int i = 0; i < liArray.size(); i++) {
            stringArray[i] = liArray.get(i);
        }

        // Mode 1 makes onPostExecute show either the failure list or the success instructions.
        new DownloadFileFromURL(1).execute(stringArray);

    }
}
