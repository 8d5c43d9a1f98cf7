package dalrenia.testapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the game as the host and the device would: launches MainActivity under Robolectric,
 * gives its renderer a phone-sized surface on the stand-in GL, draws three seconds of frames and
 * prints what the game then holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void play() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyGLRenderer renderer = activity.renderer;
        GL10 gl = StubGL.create();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1080, 1920);
        while (renderer.GAME_TIME < 3000) renderer.onDrawFrame(gl);

        System.out.println("cube: " + renderer.CUBE_DIM + " x " + renderer.CUBE_DIM + " x " + renderer.CUBE_DIM
                + ", solved: " + renderer.checkSolve() + ", game time: " + renderer.GAME_TIME + " ms");
    }
}
