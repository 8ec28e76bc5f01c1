/*
 * Runs the launcher under Robolectric through AppRun and checks what it does on start. This covers
 * shared intents, the news banner and promo popup from the server at LibNet.baseUrl, the counters
 * kept in the AppPrefSave preferences, the rate, version and update dialogs those counters bring
 * up, and the double-back exit with its reminder alarm. launchAfter seeds the two counters, so a
 * test can choose which launch number it runs. Tests that point LibNet.baseUrl at another server
 * restore the static field in a finally block, so it does not stay aimed at that server.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.LibNet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher after `launches` earlier launches, of which `offline` were offline in a row. */
    private static ActivityController<Meri_Main_Launcher_Activity> launchAfter(int launches, int offline) throws Exception {
        // The counters are written before launching, so launchAfter(14, 3) makes this the 15th
        // launch, following three offline ones in a row. commit() writes them synchronously, so
        // they are stored before the launch begins.
        app().getSharedPreferences("AppPrefSave", 0).edit().putInt("App_Launch_Total", launches).putInt("App_Offline_Count", offline).commit();
        return AppRun.launch(null);
    }

    /** The news are fetched on the first start; the user comes back to the launcher and sees them. */
    private static Meri_Main_Launcher_Activity launchWithNews() throws Exception {
        ActivityController<Meri_Main_Launcher_Activity> controller = AppRun.launch(null);
        File news = new File(controller.get().getFilesDir(), "newspromo");
        AppRun.waitFor(news::exists);
        // Waiting for the file before the pause and resume means the return to the launcher
        // happens only after the fetch has written the news.
        controller.pause().resume();
        return controller.get();
    }

    /**
     * Pops the next start recorded on the application's shadow, so each call uses up one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sharedImageOpensTheStudioInExternalModeAndOtherTypesAreRefused() throws Exception {
        Uri photo = Uri.fromFile(new File("stubs/appserver/data/icons/promo1.png").getAbsoluteFile());
        AppRun.launch(new Intent(Intent.ACTION_EDIT).setDataAndType(photo, "image/png"));
        Intent studio = nextStarted();
        assertEquals(MeraM_Studio.class.getName(), studio.getComponent().getClassName());
        assertEquals("EXTERNAL", studio.getStringExtra("CoMode"));
        assertEquals(photo, studio.getData());

        Meri_Main_Launcher_Activity launcher = AppRun.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(photo, "text/plain")).get();
        assertEquals("Action is not supported!", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void newsBannerShowsTheServersNewsAndOpensItsLink() throws Exception {
        Meri_Main_Launcher_Activity launcher = launchWithNews();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.newsContainer).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.infoButton).getVisibility());
        // Pops one earlier start, so that the next read returns the start made by the banner
        // click.
        nextStarted();
        launcher.findViewById(R.id.infoView).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://news.example/summer-looks", open.getDataString());
    }

    @Test
    public void aFailedNewsFetchKeepsTheNewsFetchedBefore() throws Exception {
        File news = new File(launchWithNews().getFilesDir(), "newspromo");
        long size = news.length();
        // Stopping the new server straight away leaves a URL with nothing answering, so the second
        // launch's news fetch fails.
        AppServer down = new AppServer(news.getParentFile());
        down.stop();
        String base = LibNet.baseUrl;
        try {
            LibNet.baseUrl = down.url();
            ActivityController<Meri_Main_Launcher_Activity> controller = AppRun.launch(null);
            // The one-second sleep gives the failing fetch time to finish before the news file's
            // size is compared.
            Thread.sleep(1000);
            controller.pause().resume();
            // The news file must keep its earlier size, and the banner must stay shown from it.
            assertEquals(size, news.length());
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.newsContainer).getVisibility());
        } finally {
            LibNet.baseUrl = base;
        }
    }

    @Test
    public void promoPopupShowsTheServersPromoAndOpensItsStorePage() throws Exception {
        launchWithNews();
        Dialog popup = ShadowDialog.getLatestDialog();
        View promo = popup.findViewById(R.id.promoAppView);
        assertNotNull(promo);
        promo.performClick();
        assertEquals("market://details?id=example.faceart", nextStarted().getDataString());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void launchCountingStoresCountersAndShowsRateDialogEveryFifteenthLaunch() throws Exception {
        Meri_Main_Launcher_Activity launcher = launchAfter(14, 3).get();
        // The 14 seeded launches plus this one make 15, which brings the rate dialog on the 15th
        // launch. The offline streak of 3 is reset to 0 by this online launch, and the -1 default
        // makes a missing key fail the check.
        assertEquals(15, app().getSharedPreferences("AppPrefSave", 0).getInt("App_Launch_Total", 0));
        assertEquals(0, app().getSharedPreferences("AppPrefSave", 0).getInt("App_Offline_Count", -1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.imageView));
        rate.findViewById(R.id.closeButton).performClick();
        assertEquals("market://details?id=" + launcher.getPackageName(), nextStarted().getDataString());
        // the launch was reported to the server with the offline streak before it
        AppRun.waitFor(() -> AppRun.server().launches.stream().anyMatch(l -> "3".equals(l.get("count"))));
    }

    @Test
    public void everySeventhLaunchShowsTheServersNewVersionDialog() throws Exception {
        // Six earlier launches make this the seventh, which should bring the version dialog the
        // server describes; the test polls for it rather than reading it at once.
        launchAfter(6, 0);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.titleText) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Later", ((Button) dialog.findViewById(R.id.cancelButton)).getText().toString());
        dialog.findViewById(R.id.closeButton).performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void aForcedNewVersionLeavesOnlyQuit() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        // The temporary server data copies two of the usual reply files and replaces only the
        // version reply, with Force set to 1 and an empty Link.
        for (String name : new String[] {"launch_tracking.json", "getlist_newspromo.json"}) {
            Files.copy(new File("stubs/appserver/data", name).toPath(), new File(data, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(new File(data, "checkver_version.json").toPath(), "{\"Notes\":\"Update now\",\"Link\":\"\",\"Force\":\"1\"}");
        AppServer forced = new AppServer(data);
        String base = LibNet.baseUrl;
        try {
            LibNet.baseUrl = forced.url();
            // Thirteen earlier launches make this the 14th, a multiple of 7 but not of 15, so the
            // version dialog is the one expected.
            Meri_Main_Launcher_Activity launcher = launchAfter(13, 0).get();
            AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.titleText) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.screenshotButton).getVisibility());
            Button quit = dialog.findViewById(R.id.cancelButton);
            assertEquals("Quit", quit.getText().toString());
            quit.performClick();
            assertTrue(launcher.isFinishing());
        } finally {
            LibNet.baseUrl = base;
            forced.stop();
        }
    }

    @Test
    public void twentyOfflineLaunchesShowTheUpdateDialog() throws Exception {
        // With no active network, the launch counts as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Launch 41 is a multiple of neither 7 nor 15, so the dialog checked below comes from the
        // offline streak going from 19 to 20.
        launchAfter(40, 19);
        assertEquals(20, app().getSharedPreferences("AppPrefSave", 0).getInt("App_Offline_Count", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(" Checking for Update", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Update", ((Button) dialog.findViewById(R.id.closeButton)).getText().toString());
        // The server must have recorded no launch carrying the earlier streak of 19.
        assertTrue(AppRun.server().launches.stream().noneMatch(l -> "19".equals(l.get("count"))));
    }

    @Test
    public void doubleBackExitsAndTheReminderNotificationOpensTheLauncher() throws Exception {
        Meri_Main_Launcher_Activity launcher = AppRun.launch(null).get();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The first back press only arms the exit. The second one, straight after, must finish the
        // launcher and leave a reminder alarm scheduled.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!launcher.isFinishing());
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(launcher.isFinishing());
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        String[] messages = new String[8];
        for (int i = 0; i < 8; i++) {
            // The expected messages are the eight strings at consecutive ids counted up from a
            // fixed id, and the alarm's message must be one of them.
            messages[i] = app().getString(0x7f0c0025 + i);
        }
        assertTrue(Arrays.asList(messages).contains(alarm.getStringExtra("alarm_message")));

        // Delivering the alarm's saved intent to PushReceiver directly plays the alarm going off.
        // The receiver must post notification 0 with the same message and a content intent back to
        // the launcher.
        new PushReceiver().onReceive(app(), alarm);
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(alarm.getStringExtra("alarm_message"), shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Meri_Main_Launcher_Activity.class.getName(), open.getComponent().getClassName());
        // Lets work posted to the main looper run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
