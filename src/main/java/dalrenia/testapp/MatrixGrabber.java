package dalrenia.testapp;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Reads the GL's current model-view and projection matrices. A GLSurfaceView hands the renderer a
 * GL that is also a GL11, which can read them back.
 */
public class MatrixGrabber
{
    public float[] mModelView = new float[16];
    public float[] mProjection = new float[16];

    public void getCurrentState(GL10 gl)
    {
        GL11 gl11 = (GL11) gl;
        gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mModelView, 0);
        gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, mProjection, 0);
    }
}
