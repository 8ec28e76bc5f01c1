/*
 * Launches the app once and checks what the start leaves behind: the image loader set up, the save
 * folder created, and frontalface.xml in the files directory. It then waits for the launch report
 * and the news file, returns to the launcher, and prints each main button's visibility, the news
 * banner, the red sign and a screenshot path. The closing asserts require the red sign to be shown
 * on the makeup button.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** The start: `mvn -q test -Dtest=StartTest` launches the app, writes target/screens/launcher.png and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void start() throws Exception {
        ActivityController<Meri_Main_Launcher_Activity> controller = AppRun.launch(null);
        Meri_Main_Launcher_Activity launcher = controller.get();
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(new File(Meri_Main_Launcher_Activity.saveFolder).isDirectory());
        assertTrue(new File(launcher.getFilesDir(), "frontalface.xml").isFile());
        // the launch is reported, the news fetched, and the red sign placed a second later
        AppRun.waitFor(() -> !AppRun.server().launches.isEmpty() && new File(launcher.getFilesDir(), "newspromo").exists());
        // 1100 ms passes that one-second delay with 100 ms to spare before the launcher is paused
        // and resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        controller.pause().resume();
        AppRun.waitFor(() -> launcher.findViewById(R.id.newsContainer).getVisibility() == View.VISIBLE);
        TextView title = launcher.findViewById(R.id.appTitleText);
        View sign = launcher.findViewById(R.id.newsView);
        System.out.println("Launcher: " + title.getText());
        for (int id : new int[] {R.id.makeUpButton, R.id.cosplayButton, R.id.cmrImgSP, R.id.GalImgSP, R.id.settingsButton}) {
            View button = launcher.findViewById(id);
            System.out.println("  button " + launcher.getResources().getResourceEntryName(id) + (button.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        }
        System.out.println("  news banner: " + (((ImageView) launcher.findViewById(R.id.infoView)).getDrawable() != null ? "shown" : "none"));
        // The sign keeps the view it marks in its tag, which is how both the printout and the last
        // assert find the button.
        View marked = (View) sign.getTag();
        System.out.println("  red sign: " + (sign.getVisibility() == View.VISIBLE ? "on " + launcher.getResources().getResourceEntryName(marked.getId()) : "off"));
        System.out.println("  screenshot: " + AppRun.screenshot(launcher, "launcher"));
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals(R.id.makeUpButton, marked.getId());
    }
}
