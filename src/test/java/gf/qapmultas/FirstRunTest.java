/*
 * Starts at the launcher splash on a first run and expects the intro, with three pages, to follow.
 * One tap on next per page must then open the login screen and store "Aceito" under the termo
 * preference.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.util.SettingsStore;
import gf.qapmultas.novoLayout.StepperActivity;

public class FirstRunTest extends AppTestBase {

    @Test
    public void launcherShowsTheIntroAndAcceptingLeadsToLogin() throws Exception {
        launch(InitialSplashScreen.class);
        StepperActivity stepper = follow(StepperActivity.class, 10);
        assertNotNull("the intro follows the splash on a first run", stepper);
        ViewPager pager = stepper.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) click(stepper, R.id.imgNext);
        assertNotNull(follow(MainActivity.class, 5));
        assertEquals("Aceito", SettingsStore.readPreference(RuntimeEnvironment.getApplication(), "termo"));
    }
}
