/*
 * Plays the game through Game, a MainActivity whose renderer draws on a stub GL. The tests cover
 * the cube at start, camera drags against slab turns, picking from both sides, the frame timer,
 * solving with its best time, quit and resume, and frame pacing. Each test builds its own Game.
 * Preferences written in a test stay for the later Games of that test, which is how saves and
 * settings reach a new renderer.
 */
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.Matrix;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * This is the preferences file MainActivity uses, so the test reads what the game stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RUBIK", Context.MODE_PRIVATE);
    }

    @Test
    public void startBuildsTexturesAScrambledCubeAndItsOverlay() {
        Game g = new Game();
        MyGLRenderer r = g.renderer;
        assertEquals(3, r.CUBE_DIM);
        assertEquals(35, r.textureIDs.length);
        // The last of the 35 slots holds a non-zero id, so the list was filled to its end.
        assertNotEquals(0, r.textureIDs[34]);
        // A new game starts scrambled.
        assertFalse(r.checkSolve());
        // 26 cubies, the core left out
        int cubies = 0;
        // The 3 x 3 x 3 array holds null at the core.
        for (Cube[][] plane : r.Cubes) for (Cube[] row : plane) for (Cube c : row) if (c != null) cubies++;
        assertEquals(26, cubies);
        g.frames(1);
        // One drawn frame leaves the cube unsolved.
        assertFalse(r.checkSolve());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textAndTilesKeepTheirColoursAfterTheRoundButtons() {
        // NATIVE graphics mode draws real pixels, so getPixel reads what was painted.
        BitmapDrawer d = new BitmapDrawer(RuntimeEnvironment.getApplication(), 800);
        // The round button is drawn first, so the later drawings show whether it leaves paint
        // state behind.
        d.getRoundButton(64, "Go", Color.BLUE);
        Bitmap text = d.drawText(64, 64, "WWW", Color.WHITE, Paint.Align.CENTER);
        int darkest = 255;
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++)
            if (Color.alpha(text.getPixel(x, y)) == 255) darkest = Math.min(darkest, Color.red(text.getPixel(x, y)));
        // Among the fully opaque pixels of the white text, at least one has a red channel of 0, so
        // the opaque pixels are not all white.
        assertEquals(0, darkest);
        assertEquals(Color.RED, d.getSide(64, Color.RED, Color.WHITE).getPixel(32, 32));
        d.getRoundPause(64, Color.BLUE);
        // A tile drawn after the round pause still has the colour it was given at its centre.
        assertEquals(Color.GREEN, d.getSide(64, Color.GREEN, Color.WHITE).getPixel(32, 32));
    }

    @Test
    public void aDragOffTheCubeTurnsTheCamera() {
        Game g = new Game();
        g.frames(1);
        float x = g.renderer.rotation_x, y = g.renderer.rotation_y;
        List<Integer> before = Game.stickers(g.renderer);
        // The press lands near the top left, off the cube, and the move goes straight right.
        g.touch(MotionEvent.ACTION_DOWN, new float[] { 100, 300 });
        g.touch(MotionEvent.ACTION_MOVE, new float[] { 300, 300 });
        g.frames(1);
        // The horizontal drag turns rotation_x by more than 0.1 and leaves rotation_y as it was.
        assertNotEquals(x, g.renderer.rotation_x, 0.1f);
        assertEquals(y, g.renderer.rotation_y, 1e-6f);
        assertEquals(0, g.renderer.ROTATING);
        assertEquals(before, Game.stickers(g.renderer));
    }

    @Test
    public void aDragAcrossTheTopTurnsItsSlabTheWayTheFingerWent() {
        Game g = new Game();
        g.frames(1);
        // The sound has to be marked loaded, or the play would not be recorded.
        shadowOf(g.renderer.soundPool).notifyResourceLoaded(R.raw.woosh, true);
        MyGLRenderer r = g.renderer;
        int[] top = new int[3];
        // These are the top (+z) stickers of the x = 1 column, in y order.
        for (int y = 0; y < 3; y++) top[y] = r.Cubes[1][y][2].faces[0];

        g.dragTopMiddleColumn();
        // The drag starts a turn of the x = 1 slab in the negative direction.
        assertEquals(-1, r.ROTATING);
        assertEquals(1, r.ROTATE_FIELD[0]);
        g.frames(2);
        // After two frames the angle lies between 0 and -90, so the turn is animated.
        assertTrue(r.rot < 0 && r.rot > -90);
        assertTrue(shadowOf(r.soundPool).wasResourcePlayed(R.raw.woosh));

        g.untilTurned();
        assertEquals(0, r.ROTATING);
        // the top's stickers went over to the +y side, as the finger went
        for (int y = 0; y < 3; y++) assertEquals(top[y], r.Cubes[1][2][2 - y].faces[4]);
    }

    // a point on the side of cubie c whose normal runs along axis n, off the side's diagonals
    private static float[] onSide(Game g, int[] c, int n) {
        float[] p = new float[3];
        float off = 0.3f;
        for (int k = 0; k < 3; k++) {
            // Cubie c centres on 2c - 2 in each axis, and its side lies one unit further along n.
            // The two other axes get 0.3 and -0.4, which keeps the point off the side's diagonals.
            // For c = {1, 1, 2} and n = 2 the point is (0.3, -0.4, 3).
            p[k] = 2 * c[k] - 2 + (k == n ? 1 : off);
            if (k != n) off = -0.4f;
        }
        return g.screen(p[0], p[1], p[2]);
    }

    @Test
    public void dragsAlongEachSideInSightTurnTheStickerTheWayTheFingerWent() {
        Game g = new Game();
        g.frames(1);
        MyGLRenderer r = g.renderer;
        // the slot of the side whose normal is +x, +y, +z, -x, -y, -z
        int[] slot = { Cube.CUBE_TEX_FRONT, Cube.CUBE_TEX_RIGHT, Cube.CUBE_TEX_TOP, Cube.CUBE_TEX_BACK, Cube.CUBE_TEX_LEFT, Cube.CUBE_TEX_BOTTOM };
        // For each axis n, the centre cubie of the + side is dragged one cubie along each of the
        // four other directions. The twelve turns add up on one cube, and the sticker is read
        // afresh before each drag.
        for (int n = 0; n < 3; n++)
            for (int along = 0; along < 3 * 2; along++) {
                if (along % 3 == n) continue;
                int dir = along < 3 ? 1 : -1;
                int[] a = { 1, 1, 1 };
                a[n] = 2;
                int[] b = a.clone();
                b[along % 3] += dir;
                int sticker = r.Cubes[a[0]][a[1]][a[2]].faces[slot[n]];
                g.drag(onSide(g, a, n), onSide(g, b, n));
                g.untilTurned();

                // a quarter turn about normal x finger's direction carries the sticker along
                float[] axis = new float[3], m = new float[16], q = new float[4];
                // The axis is normal x direction. For n = 0 and along = 1 it is +z times dir; for
                // n = 0 and along = 2 it is -y times dir.
                axis[3 - n - along % 3] = (along % 3 == (n + 1) % 3) ? dir : -dir;
                Matrix.setRotateM(m, 0, 90, axis[0], axis[1], axis[2]);
                // This is the sticker's centre: for a = {2, 1, 1} and n = 0 it is (3, 0, 0).
                float[] p = { 2 * a[0] - 2, 2 * a[1] - 2, 2 * a[2] - 2, 1 };
                p[n] += 1;
                Matrix.multiplyMV(q, 0, m, 0, p, 0);
                int[] c = new int[3];
                int side = 0;
                for (int k = 0; k < 3; k++) {
                    int v = Math.round(q[k]);
                    if (Math.abs(v) == 3) side = v > 0 ? slot[k] : slot[k + 3];
                    // A coordinate of ±3 marks the side the sticker ends on, and every coordinate
                    // maps to a cubie index. -3 and -2 map to 0, 0 maps to 1, and 2 and 3 map to
                    // 2. So (3, 0, 0) turned about +z gives (0, 3, 0), which is the RIGHT slot of
                    // cubie (1, 2, 1).
                    c[k] = (v - Integer.signum(v) * (Math.abs(v) == 3 ? 1 : 0) + 2) / 2;
                }
                assertEquals(sticker, r.Cubes[c[0]][c[1]][c[2]].faces[side]);
            }
    }

    @Test
    public void aDiagonalDragTurnsNothing() {
        Game g = new Game();
        g.frames(1);
        List<Integer> before = Game.stickers(g.renderer);
        // The drag runs diagonally across the top, from cubie (1, 0, 2) to cubie (2, 1, 2).
        g.drag(onSide(g, new int[] { 1, 0, 2 }, 2), onSide(g, new int[] { 2, 1, 2 }, 2));
        g.frames(20);
        assertEquals(0, g.renderer.ROTATING);
        assertEquals(before, Game.stickers(g.renderer));
    }

    @Test
    public void theTimerCountsGameTimeInTimedModeOnly() {
        Game g = new Game();
        g.frames(70);
        // Each frame adds a fixed 16 ms, so 70 frames give 1120.
        assertEquals(70 * 16, g.renderer.GAME_TIME);

        // The renderer reads its settings when it is created, so the setting must be committed
        // before the next Game.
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
        // The cube is now one slab turn from solved, and the later drag of the top middle column
        // turns it back.
        r.rotateFaces(field, 1, 0, 0);
        r.GAME_TIME = 61000;

        g.dragTopMiddleColumn();
        g.untilTurned();
        assertTrue(r.checkSolve());
        long best = prefs().getLong("BEST3", 0);
        // The frames of the turn add some milliseconds to the 61000, but less than a second.
        assertTrue(best >= 61000 && best < 62000);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("01:01"));

        // Yes on the solved dialog starts a new scrambled cube, and its time starts again at one
        // frame or less.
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
        // SubmitLevel keeps the smaller time, so 90000 leaves the best time unchanged.
        assertEquals(best, prefs().getLong("BEST3", 0));
    }

    @Test
    public void theQuitDialogSavesAndANewActivityResumesTheGame() {
        Game g = new Game();
        g.frames(30);
        // A changed camera angle shows whether the view is saved as well.
        g.renderer.rotation_x = 1.0f;
        g.frames(1);
        List<Integer> stickers = Game.stickers(g.renderer);
        // A press near the top right corner brings up the quit dialog, and No only closes it.
        g.touch(MotionEvent.ACTION_DOWN, new float[] { Game.W - 20, Game.H - 20 });

        Game.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(g.activity.isFinishing());
        g.touch(MotionEvent.ACTION_DOWN, new float[] { Game.W - 20, Game.H - 20 });
        Game.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(g.activity.isFinishing());
        long time = g.renderer.GAME_TIME;
        // Pausing runs onPause, which saves the cube because its size still matches the stored
        // one.
        g.controller.pause().stop().destroy();

        // The new Game launches a fresh activity, which resumes from that save.
        Game h = new Game();
        assertEquals(stickers, Game.stickers(h.renderer));
        assertEquals(1.0f, h.renderer.rotation_x, 1e-6f);
        assertEquals(time, h.renderer.GAME_TIME);
    }

    @Test
    public void aPressPicksTheVisibleSideWhenTheCubeIsSeenFromBelow() {
        Game g = new Game();
        // With rotation_y at 3.0 the camera ends on the -z side, where the bottom is in sight.
        g.renderer.rotation_y = 3.0f;
        g.frames(1);
        assertTrue(g.renderer.cam[2] < 0);
        g.touch(MotionEvent.ACTION_DOWN, g.screen(0.3f, -0.4f, -3));
        // DOWN holds the pressed cubie (1, 1, 0) and the slot of its bottom side.
        assertArrayEquals(new int[] { 1, 1, 0, Cube.CUBE_TEX_BOTTOM }, g.renderer.DOWN);
    }

    @Test
    public void noFrameIsShorterThanFrameTime() {
        Game g = new Game();
        g.frames(1);
        long start = System.currentTimeMillis();
        g.frames(21);
        // Twenty frame intervals of at least 1000 / 60 = 16 ms (integer division) need 320 ms or
        // more.
        assertTrue(System.currentTimeMillis() - start >= 20 * (1000 / 60));
    }
}
