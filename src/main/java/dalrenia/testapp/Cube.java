/*
 * Draws one cube of an N-per-side grid as six textured squares, each moved into place by its own
 * rotation and translation, and can record the cube's twelve triangles in eye space. The
 * constructor fills the shared vertex and texture-coordinate buffers once. setPos must run before
 * draw unless draw is forced, because draw reads visible, and faces must already hold one texture
 * id per face. When GotoSpace is set, draw calls ConvertCube under the cube's translation, so
 * triangles follows the current modelview and each triangle carries the face number draw uses.
 */
package dalrenia.testapp;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Cube
{
    /**
     * Face numbers as draw places them: 0 is the z = +1 side, 1 is x = -1, 2 is z = -1, 3 is x =
     * +1, 4 is y = +1 and 5 is y = -1; visible and faces are indexed by these numbers.
     */
    public static final int CUBE_TEX_TOP = 0;
    public static final int CUBE_TEX_FRONT = 3;
    public static final int CUBE_TEX_BACK = 1;
    public static final int CUBE_TEX_LEFT = 5;
    public static final int CUBE_TEX_RIGHT = 4;
    public static final int CUBE_TEX_BOTTOM = 2;

    /**
     * Offset applied by draw before every face, set through move.
     */
    float x = 0;
    float y = 0;
    float z = 0;

    int x_pos = 0;
    int y_pos = 0;
    int z_pos = 0;

    /**
     * One flag per face, 1 when that side lies on the outside of the grid; it stays null until
     * setPos runs.
     */
    public int[] visible;

    /**
     * The eight corners, which ConvertCube reads three floats at a time; the indices table refers
     * to them by their position here.
     */
    public static final float CUBE_CO_ORDS[] =
            {
            		-1.0f, -1.0f, -1.0f,
                    1.0f, -1.0f, -1.0f,
                    1.0f,  1.0f, -1.0f,
                    -1.0f,  1.0f, -1.0f,

                    -1.0f, -1.0f,  1.0f,
                    1.0f, -1.0f,  1.0f,
                    1.0f,  1.0f,  1.0f,
                    -1.0f,  1.0f,  1.0f,
            };

    private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;
    /**
     * The six entries from 6f to 6f+5 form the two triangles of face f, in draw's face order,
     * which is why ConvertCube can tag each triangle with i/6.
     */
    private byte indices[] =
            {
                    4, 7, 6, // 2 triangles for the z = +1 side.
                    4, 6, 5,

                    3, 7, 4, // 2 triangles for the x = -1 side.
                    3, 4, 0,

                    3, 0, 1, // 2 triangles for the z = -1 side.
                    3, 1, 2,

                    1, 5, 6, // 2 triangles for the x = +1 side.
                    1, 6, 2,

                    2, 6, 7, // 2 triangles for the y = +1 side.
                    2, 7, 3,

                    0, 4, 5, // 2 triangles for the y = -1 side.
                    0, 5, 1,
            };

    // Texture id per face, indexed in the same order as the faces are drawn.
    public int[] faces;

    // Number of faces
    private static final int numFaces = 6;

    public ArrayList<Triangle> triangles = new ArrayList<Triangle>();

    public Cube(int size)
    {
        // 12 floats per face, float has 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(12 * 4 * numFaces);
        // GL reads the floats straight from this direct buffer, so they must be in the platform's
        // native byte order.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        for (int face = 0; face < numFaces; face++)
        {
            // All six faces share one square in the z = 0 plane spanning -1 to 1, and draw rotates
            // and shifts it onto its side. The vertex order bottom-left, bottom-right, top-left,
            // top-right suits a four-vertex triangle strip.
            final float faceLeft = -1.0f, faceRight = 1.0f, faceTop = 1.0f, faceBottom = -1.0f;
            float vertices[] =
                    {
                            faceLeft, faceBottom, 0.0f,
                            faceRight, faceBottom, 0.0f,
                            faceLeft, faceTop, 0.0f,
                            faceRight, faceTop, 0.0f,
                    };

            vertexBuffer.put(vertices);
        }

        // Rewind so that GL starts reading at the first vertex.
        vertexBuffer.position(0);

        // Fraction of the power-of-two texture that the size covers; for size 300 the texture is
        // 512 wide, giving about 0.586.
        float ratio = (float)texRatio(size);

        // The top edge of each square maps to t = 0 and the bottom edge to t = ratio, so only the
        // used corner of the texture is sampled.
        final float textCoords[] =
                {
                        0, ratio,
                        ratio, ratio,
                        0, 0,
                        ratio, 0,
                };

        ByteBuffer tbb = ByteBuffer.allocateDirect(textCoords.length * 4 * numFaces);
        tbb.order(ByteOrder.nativeOrder());
        texBuffer = tbb.asFloatBuffer();

        for (int face = 0; face < numFaces; face++)
        {
            texBuffer.put(textCoords);
        }

        texBuffer.position(0);
    }

    /**
     * Draws each face whose visible flag is 1, or all six when force is true. Push and pop around
     * each face keep its rotation from carrying into the next face.
     */
    public void draw(GL10 gl, boolean GotoSpace, boolean force)
    {
        gl.glFrontFace(GL10.GL_CCW);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

        // ConvertCube must see the cube's translation in the modelview, so it runs between a
        // translate and the opposite translate.
        if (GotoSpace) {
            gl.glTranslatef(x, y, z);
            ConvertCube(gl);
            gl.glTranslatef(-x, -y, -z);
        }

        for (int i = 0; i < numFaces; i++)
        {
            if (force || visible[i] == 1)
            {
                gl.glPushMatrix();
                gl.glTranslatef(x, y, z);
                // Each case turns the square so its +z normal points at its side, then moves it
                // out one unit. For example, 270 degrees about y sends +z to -x for face 1, 90
                // about y sends it to +x for face 3, and 270 about x sends it to +y for face 4.
                switch (i)
                {
                    case 0: gl.glTranslatef(0, 0, 1); break;
                    case 1: gl.glRotatef(270, 0, 1, 0); gl.glTranslatef(0, 0, 1); break;
                    case 2: gl.glRotatef(180, 0, 1, 0); gl.glTranslatef(0, 0, 1); break;
                    case 3: gl.glRotatef( 90, 0, 1, 0); gl.glTranslatef(0, 0, 1); break;
                    case 4: gl.glRotatef(270, 1, 0, 0); gl.glTranslatef(0, 0, 1); break;
                    case 5: gl.glRotatef( 90, 1, 0, 0); gl.glTranslatef(0, 0, 1); break;
                }

                gl.glBindTexture(GL10.GL_TEXTURE_2D, faces[i]);
                // Face i occupies vertices 4i to 4i+3 of the shared buffer.
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
                gl.glPopMatrix();
            }
        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /**
     * Multiplies the point by the transpose of the inverse of the current modelview, then divides
     * by w; in must hold at least three floats.
     */
    public static float[] backToModel(GL10 gl, float[] in)
    {
        float[] out = new float[4];
        float[] point = new float[4];
        float[] res = new float[3];
        point[0] = in[0];
        point[1] = in[1];
        point[2] = in[2];
        point[3] = 1f;

        MatrixGrabber gbr = new MatrixGrabber();
        gbr.getCurrentState(gl);
        float[] tempInv = new float[16];
        Matrix.invertM(tempInv, 0, gbr.mModelView, 0);
        float[] temp = new float[16];
        Matrix.transposeM(temp, 0, tempInv, 0);

        Matrix.multiplyMV(out, 0, temp, 0, point, 0);
        res[0] = out[0]/out[3];
        res[1] = out[1]/out[3];
        res[2] = out[2]/out[3];
        return res;
    }

    /**
     * Transforms the eight corners by the current modelview and divides each by w, then rebuilds
     * triangles from indices. For example, indices 12 to 17 give the two triangles of face 2.
     */
    public void ConvertCube(GL10 gl)
    {
        float[] out = new float[4];
        float[] point = new float[4];
        float[][] corners = new float[8][3];
        int pos = 0;

        for (int i = 0; i < CUBE_CO_ORDS.length; i += 3)
        {
            point[0] = CUBE_CO_ORDS[i+0];
            point[1] = CUBE_CO_ORDS[i+1];
            point[2] = CUBE_CO_ORDS[i+2];
            point[3] = 1f;

            MatrixGrabber gbr = new MatrixGrabber();
            gbr.getCurrentState(gl);

            Matrix.multiplyMV(out, 0, gbr.mModelView, 0, point, 0);
            corners[pos][0] = out[0]/out[3];
            corners[pos][1] = out[1]/out[3];
            corners[pos][2] = out[2]/out[3];
            pos += 1;
        }

        // Clearing first keeps the list at twelve triangles across repeated calls.
        triangles.clear();

        for (int i = 0; i < indices.length; i += 3)
        {
            triangles.add(new Triangle(corners[indices[i+0]], corners[indices[i+1]], corners[indices[i+2]], i/6));
        }
    }

    // this function is used to move the cube
    public void move(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // this function sets the grid position of the cube
    public void setPos(int x,int y,int z, int N)
    {
        // set the new position
        this.x_pos = x;
        this.y_pos = y;
        this.z_pos = z;

        // set which faces are visible
        visible = new int[6];
        // A side is visible only on an outer layer: with N = 3, grid position (0, 1, 2) shows BACK
        // and TOP, and an inner cube shows nothing.
        if (x == 0)         visible[CUBE_TEX_BACK] = 1;
        if (x == N-1)       visible[CUBE_TEX_FRONT] = 1;
        if (y == 0)         visible[CUBE_TEX_LEFT] = 1;
        if (y == N-1)       visible[CUBE_TEX_RIGHT] = 1;
        if (z == 0)         visible[CUBE_TEX_BOTTOM] = 1;
        if (z == N-1)       visible[CUBE_TEX_TOP] = 1;
    }

    private static double texRatio(int d)
    {
        return (double) d / nextPOT(d);
    }

    public static int nextPOT(int npot)
    {
        // A power of two is returned unchanged, and so is 0, which makes texRatio compute 0/0.
        // Otherwise 1.4426951 is 1/ln 2, so the floor gives the highest set bit and 2 << it is the
        // next power; for 300 the log is about 8.23, giving 2 << 8 = 512.
        return (npot & (npot - 1)) == 0 ? npot : 2 << ((int) Math.floor(Math.log(npot) * 1.4426951));
    }
}
