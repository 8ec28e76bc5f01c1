package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Starts the app as a user does: the local server, the permissions granted, the launcher. */
public final class AppRun {
    static AppServer server;

    public static AppServer server() {
        if (server == null) {
            try {
                server = new AppServer(new File("stubs/appserver/data"));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            System.setProperty("appserver.url", server.url());
        }
        return server;
    }

    public static ActivityController<Meri_Main_Launcher_Activity> launch(Intent intent) throws Exception {
        server();
        // a new process has no Facebook session open and has not shown the studio's first looks yet
        com.facebook.Session.setActiveSession(null);
        MeraM_Studio.makeupFirstLoad = true;
        MeraM_Studio.cosplayFirstLoad = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        ActivityController<Meri_Main_Launcher_Activity> controller = Robolectric.buildActivity(Meri_Main_Launcher_Activity.class, intent).setup();
        Meri_Main_Launcher_Activity activity = controller.get();
        File faceModel = new File(activity.getFilesDir(), "frontalface.xml");
        waitFor(() -> faceModel.exists() && !new File(activity.getFilesDir(), "Venus").exists());
        return controller;
    }

    /** Runs the main looper until the condition holds, while background threads go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
