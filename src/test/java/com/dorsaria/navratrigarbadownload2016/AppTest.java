/*
 * Robolectric tests that drive MainActivity through its screens against the webservices stub
 * server, which records what the app posts in its users and feedbacks lists. The helpers launch
 * the activity from its launcher intent, pump the main looper until a condition holds, and drain
 * the serial AsyncTask queue. They also fetch the fragment in My_Container_1_ID and read or tap
 * list rows, building each row through the adapter first. Each test then checks what the screen
 * shows, what reached the server, what went into preferences and storage, and which toasts
 * appeared.
 */
package com.dorsaria.navratrigarbadownload2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsaria.navratrigarbadownload2016.java.playsong;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import webservices.WebServices;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Set before each test by startServer; its users and feedbacks lists are read as maps of the
     * posted form fields.
     */
    WebServices server;

    @Before
    public void startServer() throws Exception {
        server = WebServices.start();
    }

    /** Launches MainActivity the way the launcher does, with the interstitial loaded. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume and makes the activity visible, so its views can
        // report isShown().
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs everything queued on the paused main looper during startup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep each time, about ten seconds in all, idling
        // the main looper on every round so onPostExecute callbacks can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that becomes true on the last round
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the AsyncTasks started with execute(), such as the registration. */
    static void waitForSerialTasks() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The serial executor runs tasks in order, so the latch opens only after every task queued
        // before it has finished its background step.
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        latch.await();
        // Their onPostExecute steps are posted to the main looper and run only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment top(MainActivity activity) {
        // Null when no fragment is in the container, as on the main screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.My_Container_1_ID);
    }

    static ListView loadedList(Fragment fragment) throws InterruptedException {
        ListView list = fragment.getView().findViewById(R.id.song_grid_view1);
        // The adapter is set only once the fragment's task has delivered its reply.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps row i as the user does; the rows are drawn first, since downloadsong binds its clicks there. */
    static void tap(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Passes i as both position and id.
        list.performItemClick(row, i, i);
    }

    static String rowText(ListView list, int i, int id) {
        View row = list.getAdapter().getView(i, null, list);
        // An id of 0 means the row itself is the TextView, as in garbalist's one-line rows.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    static String[] songs(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = rowText(list, i, R.id.songname);
        }
        return names;
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector.isConnectingToInternet returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static ListView openRingtones(MainActivity activity) throws InterruptedException {
        // Goes offline before the tap, then waits for the top fragment's list to get its adapter.
        offline();
        activity.findViewById(R.id.btn_rigtone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return loadedList(top(activity));
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = launch();
        assertEquals("Garba Songs", ((TextView) activity.findViewById(R.id.btn_garba)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_rigtone).isShown());
        assertTrue(activity.findViewById(R.id.btn_feedback).isShown());
        assertTrue(activity.findViewById(R.id.actionbartitle).isShown());
        // No request is pending on the main screen, so the progress overlay must be hidden.
        assertFalse(activity.findViewById(R.id.rl_progressbar).isShown());
    }

    @Test
    public void bannerLoadsAndFollowsTheActivity() {
        // Pausing and resuming checks that the banner still holds its content after those
        // lifecycle calls.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void registrationStoresTheServersUserId() throws Exception {
        launch();
        // Lets the registration task finish and post its result before the preferences are read.
        waitForSerialTasks();
        // The newest registration is the last entry the stub server recorded.
        Map<String, String> sent = server.users.get(server.users.size() - 1);
        assertEquals("Android", sent.get("device_type"));
        assertEquals("", sent.get("device_id"));
        assertEquals("1.0", sent.get("app_version"));
        // The user_id recorded for that registration must match the one the app saved under
        // "user_id".
        assertEquals(sent.get("user_id"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_id", 0).getString("user_id", null));
    }

    @Test
    public void registrationWithoutServerStoresNothing() throws Exception {
        // Drains the serial queue first, so only the registration started by this launch meets the
        // stopped server.
        waitForSerialTasks();
        WebServices.stop();
        launch();
        waitForSerialTasks();
        // A failed registration must leave no user_id key at all.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_id", 0).contains("user_id"));
    }

    @Test
    public void displayMessageBroadcastsTheText() {
        CommonUtilities.displayMessage(RuntimeEnvironment.getApplication(), "hello");
        // The first broadcast the application sent is the one displayMessage made.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.androidhive.pushnotifications.DISPLAY_MESSAGE", sent.getAction());
        assertEquals("hello", sent.getStringExtra("message"));
    }

    @Test
    public void garbaOpensAfterTheAdAndListsOnlyTheTappedCategory() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_garba).performClick();
        // Right after the tap, the overlay is still hidden; garbalist is on top only after the
        // main looper has run.
        assertFalse(activity.findViewById(R.id.rl_progressbar).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof garbalist);
        ListView categories = loadedList(top(activity));
        // Row 1 is the second category; an id of 0 reads the one-line row itself.
        assertEquals("Dandiya Raas", rowText(categories, 1, 0));
        tap(categories, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap stored that category's id, which downloadsong reads so it lists only that
        // category's songs.
        assertEquals("2", activity.getSharedPreferences("music", 0).getString("cat_id", null));
        ListView songs = loadedList(top(activity));
        assertArrayEquals(new String[] {"Dholida", "Radhiyali Raat"}, songs(songs));
        // Each song row also shows its category name in R.id.name.
        assertEquals("Dandiya Raas", rowText(songs, 0, R.id.name));

        // A category with no songs yet shows "No Data", and tapping it does nothing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back rebuilds the category list, and row 2 is the category without songs.
        tap(loadedList(top(activity)), 2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView empty = loadedList(top(activity));
        assertEquals("No Data", rowText(empty, 0, R.id.songname));
        // Passes as long as tapping the placeholder row throws nothing.
        tap(empty, 0);
    }

    @Test
    public void garbaOpensWhenTheAdFailsToLoad() {
        // Saved so the network can be restored after launching offline.
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        offline();
        MainActivity activity = launch();
        // Restores the network for the tap, so the app starts a request and shows the overlay.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        activity.findViewById(R.id.btn_garba).performClick();
        assertTrue(activity.findViewById(R.id.rl_progressbar).isShown());
        // Goes offline again before the looper runs; the overlay must still go away and garbalist
        // must still open.
        offline();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.rl_progressbar).isShown());
        assertTrue(top(activity) instanceof garbalist);
    }

    @Test
    public void ringtonesOfflineOpenAtOnceAndBackReturns() throws Exception {
        MainActivity activity = launch();
        ListView list = openRingtones(activity);
        // Opening ringtones stores "no" under garba in the garagaorringtone preferences.
        assertEquals("no", activity.getSharedPreferences("garagaorringtone", 0).getString("garba", null));
        assertArrayEquals(new String[] {"Dhol Beat", "Dandiya Clap"}, songs(list));
        top(activity).getView().findViewById(R.id.rl_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the list empties the container and returns to the main screen.
        assertEquals(null, top(activity));
        assertTrue(activity.findViewById(R.id.btn_garba).isShown());

        // Back again before the list arrives: the late list must not reach the closed screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.btn_rigtone).performClick();
        // Makes the ringtone fragment current before back is pressed.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The late result, delivered by this idle, must not reopen or fill a screen.
        assertEquals(null, top(activity));
    }

    @Test
    public void downloadWritesTheServersBytesAndKeepsTheMark() throws Exception {
        MainActivity activity = launch();
        ListView list = openRingtones(activity);
        tap(list, 0);
        // The user closes the dialog and leaves while the song downloads.
        ((downloadsong) top(activity)).dialog.findViewById(R.id.btn_cancel).performClick();
        activity.onBackPressed();
        // The download keeps running after the screen closes; its toast marks the end.
        waitUntil(() -> ShadowToast.showedToast("Download complete"));
        File saved = new File(Environment.getExternalStorageDirectory(), "Dhol Beat.mp3");
        // The saved file must match the stub's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/ringtone1.mp3").toPath()), Files.readAllBytes(saved.toPath()));
        // The downloaded row's id is kept in quotes in the default preferences under arraylist.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("arraylist", "").contains("\"31\""));

        activity.findViewById(R.id.btn_rigtone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        downloadsong reopened = (downloadsong) top(activity);
        loadedList(reopened);
        // On reopening, only the downloaded first row carries the mark.
        assertEquals("true", reopened.category.get(0).getDownload());
        assertEquals("false", reopened.category.get(1).getDownload());
    }

    @Test
    public void failingDownloadsShowTheError() throws Exception {
        MainActivity activity = launch();
        ListView list = openRingtones(activity);
        downloadsong songs = (downloadsong) top(activity);
        // Points row 0 at a file the server lacks, and gives row 1 a name that climbs out of
        // storage.
        songs.category.get(0).setGarbaurl("http://api.example/webservices/app/sms/files/missing.mp3");
        songs.category.get(1).setGarbaname("../outside");
        tap(list, 0);
        waitUntil(() -> !songs.dialog.isShowing());
        assertTrue(ShadowToast.showedToast("Error : IOException java.io.FileNotFoundException: "
                + "http://api.example/webservices/app/sms/files/missing.mp3"));
        assertFalse(ShadowToast.showedToast("Download complete"));
        // A failed download leaves the row unmarked and the stored list empty.
        assertEquals("false", songs.category.get(0).getDownload());
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(activity).getString("arraylist", ""));
        tap(list, 1);
        waitUntil(() -> ShadowToast.showedToast("Error : IOException java.io.IOException: Invalid file name: ../outside"));
        // The rejected name wrote nothing next to the storage directory.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "outside.mp3").exists());
    }

    @Test
    public void downloadedRowPlaysPausesAndResumes() throws Exception {
        MainActivity activity = launch();
        ListView list = openRingtones(activity);
        String url = ((downloadsong) top(activity)).category.get(1).getGarbaurl();
        // Robolectric's player must be told about this URL: it lasts 60000 ms and has no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap(list, 1);
        waitUntil(() -> ShadowToast.showedToast("Download complete"));
        // playsong keeps its player in a private static field, read here through reflection.
        Field field = playsong.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);

        // Once the song is downloaded, each tap on the row toggles playback: start, pause, then
        // resume.
        tap(list, 1);
        MediaPlayer player = (MediaPlayer) field.get(null);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        tap(list, 1);
        assertFalse(player.isPlaying());
        tap(list, 1);
        assertTrue(player.isPlaying());
    }

    @Test
    public void feedbackReachesTheServerWithTheUserId() throws Exception {
        MainActivity activity = launch();
        // Registration must finish first, so there is a stored user_id to send.
        waitForSerialTasks();
        activity.findViewById(R.id.btn_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = top(activity).getView();
        // Counted so the test can check that exactly one more feedback arrived.
        int before = server.feedbacks.size();
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());

        EditText field = screen.findViewById(R.id.edt_feedback);
        field.setText("Lovely songs");
        screen.findViewById(R.id.btn_send).performClick();
        // The field is cleared only on a success reply, so this waits for the whole round trip.
        waitUntil(() -> field.getText().length() == 0);
        Map<String, String> sent = server.feedbacks.get(server.feedbacks.size() - 1);
        assertEquals(before + 1, server.feedbacks.size());
        assertEquals("Lovely songs", sent.get("feedback"));
        assertEquals(activity.getSharedPreferences("user_id", 0).getString("user_id", null), sent.get("user_id"));
        assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
    }
}
