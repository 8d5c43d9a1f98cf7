package dalrenia.testapp;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The game as a phone would run it: MainActivity, its renderer on a 1080 x 1920 stand-in GL. */
class Game {
    static final int W = 1080, H = 1920;

    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity;
    MyGLRenderer renderer;
    final GL10 gl = StubGL.create();

    Game() {
        surface();
    }

    // a new GL surface for the current activity's renderer, as GLSurfaceView gives it
    void surface() {
        activity = controller.get();
        renderer = activity.renderer;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, W, H);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) renderer.onDrawFrame(gl);
    }

    void touch(int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        activity.view.dispatchTouchEvent(e);
        e.recycle();
        frames(1);
    }

    // clicks a button of the latest alert dialog, and lets its handler run
    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void drag(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    // screen pixels (y down) of a point of the cube's space, seen from the renderer's camera
    float[] screen(float x, float y, float z) {
        float[] look = new float[16], proj = new float[16], win = new float[3];
        float[] cam = renderer.cam;
        Matrix.setLookAtM(look, 0, cam[0], cam[1], cam[2], 0, 0, 0, 0, 0, renderer.rotation_y > Math.PI ? -1 : 1);
        Matrix.perspectiveM(proj, 0, 45, (float) W / H, 0.1f, 100);
        GLU.gluProject(x, y, z, look, 0, proj, 0, new int[] { 0, 0, W, H }, 0, win, 0);
        return new float[] { win[0], H - win[1] };
    }

    // the stickers of the six outer sides, in saveCube's order
    static List<Integer> stickers(MyGLRenderer r) {
        int n = r.CUBE_DIM, t = n - 1;
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) {
                res.add(r.Cubes[t][i][j].faces[3]);
                res.add(r.Cubes[0][i][j].faces[1]);
                res.add(r.Cubes[i][j][t].faces[0]);
                res.add(r.Cubes[i][j][0].faces[2]);
                res.add(r.Cubes[i][t][j].faces[4]);
                res.add(r.Cubes[i][0][j].faces[5]);
            }
        return res;
    }

    // puts the solved stickers into the cube the renderer draws
    void solve() {
        int n = renderer.CUBE_DIM;
        Engine solved = new Engine(n, renderer.textureIDs);
        for (int x = 0; x < n; x++)
            for (int y = 0; y < n; y++)
                for (int z = 0; z < n; z++)
                    if (renderer.Cubes[x][y][z] != null)
                        System.arraycopy(solved.Cubes[x][y][z], 0, renderer.Cubes[x][y][z].faces, 0, 6);
    }

    // drags the top side's middle column from y = 0 to y = 1 (the centres would lie on a diagonal)
    void dragTopMiddleColumn() {
        drag(screen(0.3f, -2.4f, 3), screen(0.3f, -0.4f, 3));
    }

    void untilTurned() {
        for (int i = 0; i < 100 && renderer.ROTATING != 0; i++) frames(1);
    }
}
