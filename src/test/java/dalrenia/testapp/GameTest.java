package dalrenia.testapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RUBIK", Context.MODE_PRIVATE);
    }

    @Test
    public void startBuildsTexturesAScrambledCubeAndItsOverlay() {
        Game g = new Game();
        MyGLRenderer r = g.renderer;
        assertEquals(3, r.CUBE_DIM);
        assertEquals(35, r.textureIDs.length);
        assertNotEquals(0, r.textureIDs[34]);
        assertFalse(r.checkSolve());
        // 26 cubies, the core left out
        int cubies = 0;
        for (Cube[][] plane : r.Cubes) for (Cube[] row : plane) for (Cube c : row) if (c != null) cubies++;
        assertEquals(26, cubies);
        g.frames(1);
        assertFalse(r.checkSolve());
    }

    @Test
    public void aDragOffTheCubeTurnsTheCamera() {
        Game g = new Game();
        g.frames(1);
        float x = g.renderer.rotation_x, y = g.renderer.rotation_y;
        List<Integer> before = Game.stickers(g.renderer);
        g.touch(MotionEvent.ACTION_DOWN, new float[] { 100, 300 });
        g.touch(MotionEvent.ACTION_MOVE, new float[] { 300, 300 });
        g.frames(1);
        assertNotEquals(x, g.renderer.rotation_x, 0.1f);
        assertEquals(y, g.renderer.rotation_y, 1e-6f);
        assertEquals(0, g.renderer.ROTATING);
        assertEquals(before, Game.stickers(g.renderer));
    }

    @Test
    public void aDragAcrossTheTopTurnsItsSlabTheWayTheFingerWent() {
        Game g = new Game();
        g.frames(1);
        shadowOf(g.renderer.soundPool).notifyResourceLoaded(R.raw.woosh, true);
        MyGLRenderer r = g.renderer;
        int[] top = new int[3];
        for (int y = 0; y < 3; y++) top[y] = r.Cubes[1][y][2].faces[0];

        g.dragTopMiddleColumn();
        assertEquals(-1, r.ROTATING);
        assertEquals(1, r.ROTATE_FIELD[0]);
        g.frames(2);
        assertTrue(r.rot < 0 && r.rot > -90);
        assertTrue(shadowOf(r.soundPool).wasResourcePlayed(R.raw.woosh));

        g.untilTurned();
        assertEquals(0, r.ROTATING);
        // the top's stickers went over to the +y side, as the finger went
        for (int y = 0; y < 3; y++) assertEquals(top[y], r.Cubes[1][2][2 - y].faces[4]);
    }

    @Test
    public void theTimerCountsGameTimeInTimedModeOnly() {
        Game g = new Game();
        g.frames(70);
        assertEquals(70 * 16, g.renderer.GAME_TIME);

        prefs().edit().putBoolean("TIMED", false).commit();
        g = new Game();
        g.frames(10);
        assertEquals(0, g.renderer.GAME_TIME);
    }

    @Test
    public void solvingStoresTheBestTimeAndYesStartsANewCube() {
        Game g = new Game();
        MyGLRenderer r = g.renderer;
        g.frames(1);
        g.solve();
        int[] field = { 1, -1, -1 };
        r.rotateFaces(field, 1, 0, 0);
        r.GAME_TIME = 61000;

        g.dragTopMiddleColumn();
        g.untilTurned();
        assertTrue(r.checkSolve());
        long best = prefs().getLong("BEST3", 0);
        assertTrue(best >= 61000 && best < 62000);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("01:01"));

        Game.click(DialogInterface.BUTTON_POSITIVE);
        g.frames(1);
        assertFalse(r.checkSolve());
        assertTrue(r.GAME_TIME <= 16);

        // a slower solve keeps the best time
        g.solve();
        r.rotateFaces(field, 1, 0, 0);
        r.GAME_TIME = 90000;
        g.dragTopMiddleColumn();
        g.untilTurned();
        assertEquals(best, prefs().getLong("BEST3", 0));
    }

    @Test
    public void theQuitDialogSavesAndANewActivityResumesTheGame() {
        Game g = new Game();
        g.frames(30);
        g.renderer.rotation_x = 1.0f;
        g.frames(1);
        List<Integer> stickers = Game.stickers(g.renderer);
        g.touch(MotionEvent.ACTION_DOWN, new float[] { Game.W - 20, Game.H - 20 });

        Game.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(g.activity.isFinishing());
        g.touch(MotionEvent.ACTION_DOWN, new float[] { Game.W - 20, Game.H - 20 });
        Game.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(g.activity.isFinishing());
        long time = g.renderer.GAME_TIME;
        g.controller.pause().stop().destroy();

        Game h = new Game();
        assertEquals(stickers, Game.stickers(h.renderer));
        assertEquals(1.0f, h.renderer.rotation_x, 1e-6f);
        assertEquals(time, h.renderer.GAME_TIME);
    }

    @Test
    public void aPressPicksTheVisibleSideWhenTheCubeIsSeenFromBelow() {
        Game g = new Game();
        g.renderer.rotation_y = 3.0f;
        g.frames(1);
        assertTrue(g.renderer.cam[2] < 0);
        g.touch(MotionEvent.ACTION_DOWN, g.screen(0.3f, -0.4f, -3));
        assertArrayEquals(new int[] { 1, 1, 0, Cube.CUBE_TEX_BOTTOM }, g.renderer.DOWN);
    }

    @Test
    public void noFrameIsShorterThanFrameTime() {
        Game g = new Game();
        g.frames(1);
        long start = System.currentTimeMillis();
        g.frames(21);
        assertTrue(System.currentTimeMillis() - start >= 20 * (1000 / 60));
    }
}
