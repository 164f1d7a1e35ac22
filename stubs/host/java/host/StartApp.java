// The start command (README): runs the app as Android would, under Robolectric, against the
// replacement server: NewsstandApplication, the launcher StartActivity, the onboarding a user
// sees on the first launch and the main screen it leads to. Each screen is saved as a PNG under
// target/screens/. Not part of the app; run it with the command README gives.
package host;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalsaria.abaker.start.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import pl.telleria.multikiosk.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    private int screens;

    @After
    public void tearDown() throws Exception {
        AppHost.tearDown();
    }

    @Test
    public void start() throws Exception {
        AppHost.setUp();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        save(start, "splash");
        AppHost.waitUntil("the onboarding cards", () -> start.findViewById(R.id.onBoardingFinishButton) != null);
        AppHost.idle(500);
        save(start, "onboarding");
        start.findViewById(R.id.onBoardingFinishButton).performClick();
        Activity main = AppHost.follow(start);
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        AppHost.waitUntil("the shelves", () -> shelves != null && shelves.getChildCount() > 0);
        AppHost.idle(1000);
        // The host has no Bluetooth LE: the app says so in a snackbar over the tabs for 20 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        save(main, "shelves");
    }

    private void save(Activity activity, String what) throws Exception {
        File file = new File("target/screens", String.format("%02d-%s-%s.png", ++screens,
                activity.getClass().getSimpleName(), what));
        AppHost.screenshot(activity, file);
        System.out.println("[start] " + file.getPath() + "  " + activity.getClass().getName());
    }
}
