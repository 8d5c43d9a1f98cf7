/*
 * Launches MainActivity several times under Robolectric and follows the rating prompt. The first
 * two launches show nothing, and the third shows the prompt, whose Rate button opens a store view.
 * Rate does not stop later prompts, but No thanks does. Launches within one test share the
 * application's stored state, so the count carries from one launch to the next.
 */
package dalrenia.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static MainActivity launch() {
        // Each call is a fresh launch with no saved state, so onCreate counts it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(Dialog dialog, int text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        // When several views match the text, the last one found is clicked.
        found.get(found.size() - 1).performClick();
    }

    @Test
    public void theRatePromptShowsFromTheThirdLaunchUntilNoThanks() {
        launch();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity third = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        click(prompt, R.string.rate);
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=dalrenia.testapp", store.getDataString());

        launch();
        Dialog fourth = ShadowDialog.getLatestDialog();
        // The fourth launch shows a new dialog, so Rate did not stop the prompt.
        assertNotSame(prompt, fourth);
        click(fourth, R.string.nothanks);
        launch();
        // This is still the fourth dialog, so the fifth launch showed none.
        assertSame(fourth, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recreatingTheActivityIsNoNewLaunch() {
        launch();
        // recreate gives onCreate a saved state, so onCreate skips app_launched.
        launch().recreate();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoStoreOnTheDeviceTheRateButtonOnlyClosesThePrompt() {
        // Robolectric then fails to start any intent that no registered activity handles, as on a
        // device without a store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        launch();
        launch();
        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        click(prompt, R.string.rate);
        assertFalse(prompt.isShowing());
    }
}
