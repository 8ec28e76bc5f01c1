/*
 * These are Robolectric helpers that drive the app from the launcher onward. server starts one
 * local AppServer on first use and publishes its url in the appserver.url system property. launch
 * resets static app state, grants permissions, builds the launcher and waits for its file setup to
 * finish. studio builds on launch to open MeraM_Studio with a photo made by photo. render and
 * screenshot capture drawn views.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Starts the app as a user does: the local server, the permissions granted, the launcher. */
public final class AppRun {
    /**
     * The server is static, so it is shared by every test in the JVM and created only once.
     */
    static AppServer server;

    public static AppServer server() {
        if (server == null) {
            try {
                server = new AppServer(new File("stubs/appserver/data"));
            } catch (java.io.IOException e) {
                // The IOException is wrapped so that callers need not declare it.
                throw new java.io.UncheckedIOException(e);
            }
            // The property is set only when the server is created, so later calls keep the same
            // url.
            System.setProperty("appserver.url", server.url());
        }
        return server;
    }

    public static ActivityController<Meri_Main_Launcher_Activity> launch(Intent intent) throws Exception {
        // The server and its url property must exist before the launcher starts.
        server();
        // a new process has no Facebook session open and has not shown the studio's first looks yet
        com.facebook.Session.setActiveSession(null);
        MeraM_Studio.makeupFirstLoad = true;
        MeraM_Studio.cosplayFirstLoad = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // setup takes the activity through create, start and resume, so the launcher is visible
        // and running afterwards.
        ActivityController<Meri_Main_Launcher_Activity> controller = Robolectric.buildActivity(Meri_Main_Launcher_Activity.class, intent).setup();
        Meri_Main_Launcher_Activity activity = controller.get();
        File faceModel = new File(activity.getFilesDir(), "frontalface.xml");
        // Returns only once frontalface.xml is in the files folder and no Venus entry is left
        // there. Otherwise waitFor throws.
        waitFor(() -> faceModel.exists() && !new File(activity.getFilesDir(), "Venus").exists());
        return controller;
    }

    /** Runs the main looper until the condition holds, while background threads go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds of idling plus a 10 ms sleep, which is about five
        // seconds, before it gives up. Each idle runs main-thread work that background threads
        // have posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs tasks posted during the final sleep before the condition is checked a
        // final time.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        Bitmap bitmap = render(activity.getWindow().getDecorView());
        // The path is relative to the working directory, and mkdirs creates target/screens if it
        // is missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The view as drawn on screen. */
    public static Bitmap render(View view) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A w x h photo with a gradient, a red corner block and face-like shapes, or one flat colour. */
    public static File photo(String name, int w, int h, boolean flat) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        if (flat) {
            canvas.drawColor(Color.rgb(200, 160, 140));
        } else {
            paint.setShader(new LinearGradient(0, 0, w, h, Color.rgb(230, 190, 170), Color.rgb(120, 80, 60), Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            paint.setShader(null);
            paint.setColor(Color.RED);
            // A square of w/8 sits in the top-left corner; an 800 x 600 photo gets a 100 x 100
            // block.
            canvas.drawRect(0, 0, w / 8, w / 8, paint);
            paint.setColor(Color.rgb(60, 40, 30));
            // The eyes sit at 37% and 63% of the width and 42% of the height, with radius w/25.
            // For 800 x 600 they are at (296, 252) and (504, 252), each of radius 32.
            canvas.drawCircle(w * 0.37f, h * 0.42f, w / 25f, paint);
            canvas.drawCircle(w * 0.63f, h * 0.42f, w / 25f, paint);
            paint.setColor(Color.rgb(180, 60, 70));
            // The mouth spans 40 to 60% of the width and 65 to 71% of the height, so (320, 390) to
            // (480, 426) for 800 x 600.
            canvas.drawOval(w * 0.4f, h * 0.65f, w * 0.6f, h * 0.71f, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the name: .png gets PNG, and anything else gets JPEG at quality
            // 95.
            bmp.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Clicks a launcher button, lets the test add the photo to the started intent, and starts the studio. */
    public static MeraM_Studio studio(int button, Consumer<Intent> photo) throws Exception {
        Meri_Main_Launcher_Activity launcher = launch(null).get();
        launcher.findViewById(button).performClick();
        // This is the intent the click started. The assert fails if the click opened another
        // activity.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MeraM_Studio.class.getName(), intent.getComponent().getClassName());
        photo.accept(intent);
        // The studio is built from the edited intent, so its onCreate sees the photo extra that
        // the consumer added.
        return Robolectric.buildActivity(MeraM_Studio.class, intent).setup().get();
    }
}
