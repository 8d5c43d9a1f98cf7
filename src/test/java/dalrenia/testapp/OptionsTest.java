/*
 * Changes the options through the dialog, as a player would. A press on the bottom left icon opens
 * the dialog, each control is found by its preference key, and OK commits the settings and
 * recreates the activity. Game.surface() then gives the new activity's renderer its surface. The
 * tests check that a new size brings a new scrambled cube, that changing only the sound keeps the
 * cube, and that Cancel stores nothing.
 */
package dalrenia.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RUBIK", Context.MODE_PRIVATE);
    }

    // presses the menu icon at the bottom left, and gives the options dialog's control for key
    private static View open(Game g, String key) {
        g.touch(MotionEvent.ACTION_DOWN, new float[] { 20, Game.H - 20 });
        // This lookup works because addRow and addCheck tag each control with its key.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag(key);
    }

    @Test
    public void anotherSizeStartsANewScrambledCubeOfThatSize() {
        Game g = new Game();
        g.frames(1);
        ((NumberPicker) open(g, "CUBE_DIM")).setValue(4);
        // The size differs from the running cube's, so OK clears the saved game before recreating.
        Game.click(DialogInterface.BUTTON_POSITIVE);

        // After the recreate the controller holds a new activity with its own renderer.
        g.surface();
        MyGLRenderer r = g.renderer;
        assertEquals(4, r.CUBE_DIM);
        assertFalse(r.checkSolve());
        List<Integer> stickers = Game.stickers(r);
        // On a 4 x 4 x 4 cube each of the six colours covers 16 stickers.
        for (int side = 0; side < 6; side++)
            assertEquals(16, Collections.frequency(stickers, r.textureIDs[side]));
        // the recreated activity saves the new cube, not the old one
        g.controller.pause();
        // The stored size and the running size are both 4, so onPause lets the save through.
        assertEquals(4, prefs().getInt("CUBE_DIM", 0));
    }

    @Test
    public void changingOnlyTheSoundKeepsTheCube() {
        Game g = new Game();
        // Frames run before the stickers are read, so the cube is in its drawn state when they are
        // taken.
        g.frames(5);
        List<Integer> stickers = Game.stickers(g.renderer);
        ((CheckBox) open(g, "SOUND")).setChecked(false);
        // The size is unchanged, so the recreate's onPause saves the cube and the new renderer
        // resumes it.
        Game.click(DialogInterface.BUTTON_POSITIVE);

        g.surface();
        assertFalse(prefs().getBoolean("SOUND", true));
        assertEquals(stickers, Game.stickers(g.renderer));
    }

    @Test
    public void cancelStoresNothing() {
        Game g = new Game();
        MyGLRenderer r = g.renderer;
        ((NumberPicker) open(g, "CUBE_DIM")).setValue(5);
        Game.click(DialogInterface.BUTTON_NEGATIVE);
        // The key was never written, since Cancel has no handler and each test starts with empty
        // preferences.
        assertFalse(prefs().contains("CUBE_DIM"));
        // The same renderer is still in place, so the activity was not recreated.
        assertSame(r, g.controller.get().renderer);
    }
}
