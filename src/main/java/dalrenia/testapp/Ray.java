package dalrenia.testapp;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

/**
 * The pick ray through a touch point, in the space of the GL's current model-view: P0 lies on the
 * near plane and P1 on the far plane.
 */
public class Ray
{
    public float[] P0;
    public float[] P1;

    // x and y are screen pixels with y pointing down, as the touch events give them
    public Ray(GL10 gl, int width, int height, float x, float y)
    {
        MatrixGrabber gbr = new MatrixGrabber();
        gbr.getCurrentState(gl);
        int[] view = { 0, 0, width, height };
        P0 = unProject(gbr, view, x, height - y, 0f);
        P1 = unProject(gbr, view, x, height - y, 1f);
    }

    private static float[] unProject(MatrixGrabber gbr, int[] view, float x, float y, float z)
    {
        // GLU hands back {x, y, z, w}; dividing by w gives the point
        float[] obj = new float[4];
        GLU.gluUnProject(x, y, z, gbr.mModelView, 0, gbr.mProjection, 0, view, 0, obj, 0);
        return new float[] { obj[0] / obj[3], obj[1] / obj[3], obj[2] / obj[3] };
    }
}
