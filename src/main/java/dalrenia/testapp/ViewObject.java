package dalrenia.testapp;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad of the 2D overlay, in pixel units with the origin at the bottom left. The quad
 * spans one unit; the renderer translates it to translate and scales it by scale before draw.
 */
public class ViewObject
{
    public float[] translate = new float[2];
    public float[] scale = new float[2];
    public int tex;

    private final boolean centred;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;

    public ViewObject(int w, int h, boolean centred)
    {
        this.centred = centred;
        scale(w, h);

        // A centred quad spans -0.5 to 0.5, otherwise 0 to 1, in triangle-strip order:
        // bottom-left, bottom-right, top-left, top-right.
        float o = centred ? -0.5f : 0f;
        float vertices[] = { o, o, 0, o + 1, o, 0, o, o + 1, 0, o + 1, o + 1, 0 };

        // As in Cube, only the w x h corner of the power-of-two bitmap is sampled, and t runs
        // opposite to the quad's y.
        float tw = (float) w / BitmapDrawer.nextPOT(w);
        float th = (float) h / BitmapDrawer.nextPOT(h);
        float textCoords[] = { 0, th, tw, th, 0, 0, tw, 0 };

        vertexBuffer = toBuffer(vertices);
        texBuffer = toBuffer(textCoords);
    }

    private static FloatBuffer toBuffer(float[] values)
    {
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer res = bb.asFloatBuffer();
        res.put(values);
        res.position(0);
        return res;
    }

    public void scale(float w, float h)
    {
        scale[0] = w;
        scale[1] = h;
    }

    // places the centre of the quad at (x, y)
    public void Move(float x, float y)
    {
        translate[0] = centred ? x : x - scale[0] / 2;
        translate[1] = centred ? y : y - scale[1] / 2;
    }

    public void draw(GL10 gl, int textureId)
    {
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    // whether p, in the overlay's pixel units, lies on the quad
    public boolean inRect(PointF p)
    {
        float left = centred ? translate[0] - scale[0] / 2 : translate[0];
        float bottom = centred ? translate[1] - scale[1] / 2 : translate[1];
        return p.x >= left && p.x <= left + scale[0] && p.y >= bottom && p.y <= bottom + scale[1];
    }
}
