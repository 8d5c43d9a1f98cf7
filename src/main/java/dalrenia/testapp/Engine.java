/*
 * Keeps the sticker layout of an N-per-side cube as texture ids and turns slices of it. The
 * constructor gives each outer cube six ids from getCube: the face's texture where that side is
 * outside, and the NO_TEX texture elsewhere. Inner cubes are left all zero. rotateFaces moves the
 * ring of stickers around one slice by one side's length and, when the slice is an outer layer,
 * also turns that layer's face grid with rotateSide. randomize repeats this with a random axis,
 * slice and direction. Face slots use Cube's CUBE_TEX constants, so both classes agree on which
 * slot is which side.
 */
package dalrenia.testapp;

import java.util.ArrayList;
import java.util.Random;

// This class takes care of the engine needed to play and pass the game
public class Engine
{
    /**
     * Texture ids indexed by face constant, with NO_TEX read at index 7, so the array needs at
     * least eight entries.
     */
    private final int[] textures;
    private static final int NO_TEX = 7;
    private final int CUBE_DIM;

    Random ran;
    /**
     * Indexed as [x][y][z][face slot]; each entry is a texture id.
     */
    int[][][][] Cubes;

    // function used to get the textureID's
    private int[] getCube(int x, int y, int z)
    {
        int[] res = new int[6];

        // A slot gets its face's texture only on the matching outer layer, so the cube at (0,0,0)
        // gets the BACK, LEFT and BOTTOM textures and NO_TEX in the other three slots.
        res[Cube.CUBE_TEX_TOP] = (z == CUBE_DIM-1 ? textures[Cube.CUBE_TEX_TOP] : textures[Engine.NO_TEX]);
        res[Cube.CUBE_TEX_BACK] = (x == 0 ? textures[Cube.CUBE_TEX_BACK] : textures[Engine.NO_TEX]);
        res[Cube.CUBE_TEX_BOTTOM] = (z == 0 ? textures[Cube.CUBE_TEX_BOTTOM] : textures[Engine.NO_TEX]);
        res[Cube.CUBE_TEX_FRONT] = (x == CUBE_DIM-1 ? textures[Cube.CUBE_TEX_FRONT] : textures[Engine.NO_TEX]);
        res[Cube.CUBE_TEX_RIGHT] = (y == CUBE_DIM-1 ? textures[Cube.CUBE_TEX_RIGHT] : textures[Engine.NO_TEX]);
        res[Cube.CUBE_TEX_LEFT] = (y == 0 ? textures[Cube.CUBE_TEX_LEFT] : textures[Engine.NO_TEX]);

        return res;
    }

    // init the field
    public Engine(int cube_dim, int[] textureIDs)
    {
        textures = textureIDs;
        ran = new Random(System.currentTimeMillis());

        CUBE_DIM = cube_dim;
        Cubes = new int[CUBE_DIM][CUBE_DIM][CUBE_DIM][6];

        // set the textureIDs in Cubes
        for (int x = 0; x < cube_dim; x++)
        {
            for (int y = 0; y < cube_dim; y++)
            {
                for (int z = 0; z < cube_dim; z++)
                {
                    // skip the non-visible inner elements
                    if (x > 0 && x < CUBE_DIM-1 &&
                        y > 0 && y < CUBE_DIM-1 &&
                        z > 0 && z < CUBE_DIM-1)
                        continue;
                    // Skipped inner cubes keep their zeros. rotateFaces never reads them, because
                    // every ring and face it visits lies on the outer layer.
                    Cubes[x][y][z] = getCube(x,y,z);
                }
            }
        }
    }

    // randomize the Cube
    public void randomize()
    {
        // About thirteen turns per unit of size: 40 for a 3 cube, and 53 for a 4 cube after
        // truncation.
        int num = (int) (CUBE_DIM * 40 / 3f);
        for (int i = 0; i < num; i++)
        {
            // Only the entry for the chosen axis is set; the other two stay 0 and are not read.
            int[] field = new int[3];

            // this randomly selects an axis
            int axis = ran.nextInt(3);
            switch(axis)
            {
                case 0:     field[0] = ran.nextInt(CUBE_DIM); rotateFaces(field, ran.nextBoolean() ? 1 : -1, 0, 0); break;
                case 1:     field[1] = ran.nextInt(CUBE_DIM); rotateFaces(field, 0, ran.nextBoolean() ? 1 : -1, 0); break;
                case 2:     field[2] = ran.nextInt(CUBE_DIM); rotateFaces(field, 0, 0, ran.nextBoolean() ? 1 : -1); break;
            }
        }
    }

    // rotates one slice of the cube around the axis whose rotation is non-zero
    public void rotateFaces(int[] field, int x_rot, int y_rot, int z_rot)
    {
        // Only the sign of the first non-zero rotation, checked in the order x, y, z, matters, so
        // 2 turns the same as 1 and all zeros change nothing. The slice index in field must lie
        // within 0 to CUBE_DIM-1. T is the last index on each axis.
        int T = CUBE_DIM - 1;

        // [0 = TOP] [3 = FRONT] [1 = BACK] [5 = LEFT] [4 = RIGHT][2 = bottom]
        ArrayList<Integer> faces_temp = new ArrayList<Integer>();

        if (x_rot != 0)
        {
            int x = field[0];
            // Collects the 4·CUBE_DIM stickers around slice x in one loop order: bottom along y,
            // right along z, top back along y, then left back along z. Corner cubes enter twice,
            // once for each outward side; for CUBE_DIM 3 the list has 12 entries.
            for (int i = 0; i <= T; i++) { faces_temp.add(Cubes[x][i][0][Cube.CUBE_TEX_BOTTOM]); }
            for (int i = 0; i <= T; i++) { faces_temp.add(Cubes[x][T][i][Cube.CUBE_TEX_RIGHT]); }
            for (int i = T; i >= 0; i--) { faces_temp.add(Cubes[x][i][T][Cube.CUBE_TEX_TOP]); }
            for (int i = T; i >= 0; i--) { faces_temp.add(Cubes[x][0][i][Cube.CUBE_TEX_LEFT]); }

            int size = faces_temp.size();

            // Shifting by CUBE_DIM entries moves every sticker one side along the ring. With x_rot
            // > 0, the entry at k goes to k + CUBE_DIM modulo the size, so bottom goes to right,
            // right to top, top to left and left to bottom.
            if (x_rot > 0) { for (int i = 0; i <= T; i++) { int face = faces_temp.get(size-1); faces_temp.remove(size-1); faces_temp.add(0, face); }}
            else           { for (int i = 0; i <= T; i++) { int face = faces_temp.get(0);      faces_temp.remove(0);      faces_temp.add(face);    }}

            // Writing back in the same loop order as the read is what turns the list shift into a
            // move between sides.
            int count = 0;

            // [0 = TOP] [3 = FRONT] [1 = BACK] [5 = LEFT] [4 = RIGHT][2 = bottom]
            for (int i = 0; i <= T; i++) { Cubes[x][i][0][Cube.CUBE_TEX_BOTTOM] = faces_temp.get(count++); }
            for (int i = 0; i <= T; i++) { Cubes[x][T][i][Cube.CUBE_TEX_RIGHT] = faces_temp.get(count++); }
            for (int i = T; i >= 0; i--) { Cubes[x][i][T][Cube.CUBE_TEX_TOP] = faces_temp.get(count++); }
            for (int i = T; i >= 0; i--) { Cubes[x][0][i][Cube.CUBE_TEX_LEFT] = faces_temp.get(count++); }

            // rotate the current side
            if (x == 0)
            {
                int[][] side = new int[CUBE_DIM][CUBE_DIM];
                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        side[i][j] = Cubes[0][i][j][Cube.CUBE_TEX_BACK];

                side = rotateSide(side, -x_rot);

                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        Cubes[0][i][j][Cube.CUBE_TEX_BACK] = side[i][j];
            }
            else if (x == CUBE_DIM-1)
            {
                int[][] side = new int[CUBE_DIM][CUBE_DIM];
                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j= 0; j < CUBE_DIM; j++)
                        side[i][j] = Cubes[CUBE_DIM-1][i][j][Cube.CUBE_TEX_FRONT];

                side = rotateSide(side, -x_rot);

                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        Cubes[CUBE_DIM-1][i][j][Cube.CUBE_TEX_FRONT] = side[i][j];
            }
        }
        else if (y_rot != 0)
        {
            // Same ring scheme for a y slice, running through bottom, front, top and back. Here
            // y_rot < 0 moves each sticker one side forward, the opposite sign from the x case.
            int y = field[1];
            for (int i = 0; i <= T; i++) { faces_temp.add(Cubes[i][y][0][Cube.CUBE_TEX_BOTTOM]); }
            for (int i = 0; i <= T; i++) { faces_temp.add(Cubes[T][y][i][Cube.CUBE_TEX_FRONT]); }
            for (int i = T; i >= 0; i--) { faces_temp.add(Cubes[i][y][T][Cube.CUBE_TEX_TOP]); }
            for (int i = T; i >= 0; i--) { faces_temp.add(Cubes[0][y][i][Cube.CUBE_TEX_BACK]); }

            int size = faces_temp.size();

            if (y_rot < 0) { for (int i = 0; i <= T; i++) { int face = faces_temp.get(size-1); faces_temp.remove(size-1); faces_temp.add(0, face); }}
            else           { for (int i = 0; i <= T; i++) { int face = faces_temp.get(0);      faces_temp.remove(0);      faces_temp.add(face);    }}

            int count = 0;

            // [0 = TOP] [3 = FRONT] [1 = BACK] [5 = LEFT] [4 = RIGHT][2 = bottom]
            for (int i = 0; i <= T; i++) { Cubes[i][y][0][Cube.CUBE_TEX_BOTTOM] = faces_temp.get(count++); }
            for (int i = 0; i <= T; i++) { Cubes[T][y][i][Cube.CUBE_TEX_FRONT] = faces_temp.get(count++); }
            for (int i = T; i >= 0; i--) { Cubes[i][y][T][Cube.CUBE_TEX_TOP] = faces_temp.get(count++); }
            for (int i = T; i >= 0; i--) { Cubes[0][y][i][Cube.CUBE_TEX_BACK] = faces_temp.get(count++); }

            // rotate the current side
            if (y == 0)
            {
                int[][] side = new int[CUBE_DIM][CUBE_DIM];
                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        side[i][j] = Cubes[i][0][j][Cube.CUBE_TEX_LEFT];

                // Unlike in the x and z branches, the rotation is passed without negation.
                side = rotateSide(side, y_rot);

                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        Cubes[i][0][j][Cube.CUBE_TEX_LEFT] = side[i][j];
            }
            else if (y == CUBE_DIM-1)
            {
                int[][] side = new int[CUBE_DIM][CUBE_DIM];
                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        side[i][j] = Cubes[i][CUBE_DIM-1][j][Cube.CUBE_TEX_RIGHT];

                side = rotateSide(side, y_rot);

                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        Cubes[i][CUBE_DIM-1][j][Cube.CUBE_TEX_RIGHT] = side[i][j];
            }
        }
        else if (z_rot != 0)
        {
            // The z ring runs back, right, front, left; z_rot < 0 moves each sticker one side
            // forward, for instance from back to right.
            int z = field[2];
            for (int i = 0; i <= T; i++) { faces_temp.add(Cubes[0][i][z][Cube.CUBE_TEX_BACK]); }
            for (int i = 0; i <= T; i++) { faces_temp.add(Cubes[i][T][z][Cube.CUBE_TEX_RIGHT]); }
            for (int i = T; i >= 0; i--) { faces_temp.add(Cubes[T][i][z][Cube.CUBE_TEX_FRONT]); }
            for (int i = T; i >= 0; i--) { faces_temp.add(Cubes[i][0][z][Cube.CUBE_TEX_LEFT]); }

            int size = faces_temp.size();

            if (z_rot < 0) { for (int i = 0; i <= T; i++) { int face = faces_temp.get(size-1); faces_temp.remove(size-1); faces_temp.add(0, face); }}
            else           { for (int i = 0; i <= T; i++) { int face = faces_temp.get(0);      faces_temp.remove(0);      faces_temp.add(face);    }}

            int count = 0;

            // [0 = TOP] [3 = FRONT] [1 = BACK] [5 = LEFT] [4 = RIGHT][2 = bottom]
            for (int i = 0; i <= T; i++) { Cubes[0][i][z][Cube.CUBE_TEX_BACK] = faces_temp.get(count++); }
            for (int i = 0; i <= T; i++) { Cubes[i][T][z][Cube.CUBE_TEX_RIGHT] = faces_temp.get(count++); }
            for (int i = T; i >= 0; i--) { Cubes[T][i][z][Cube.CUBE_TEX_FRONT] = faces_temp.get(count++); }
            for (int i = T; i >= 0; i--) { Cubes[i][0][z][Cube.CUBE_TEX_LEFT] = faces_temp.get(count++); }

            // rotate the current side
            if (z == 0)
            {
                int[][] side = new int[CUBE_DIM][CUBE_DIM];
                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        side[i][j] = Cubes[i][j][0][Cube.CUBE_TEX_BOTTOM];

                // Negated as in the x branch.
                side = rotateSide(side, -z_rot);

                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        Cubes[i][j][0][Cube.CUBE_TEX_BOTTOM] = side[i][j];
            }
            else if (z == CUBE_DIM-1)
            {
                int[][] side = new int[CUBE_DIM][CUBE_DIM];
                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        side[i][j] = Cubes[i][j][CUBE_DIM-1][Cube.CUBE_TEX_TOP];

                side = rotateSide(side, -z_rot);

                for (int i = 0; i < CUBE_DIM; i++)
                    for (int j = 0; j < CUBE_DIM; j++)
                        Cubes[i][j][CUBE_DIM-1][Cube.CUBE_TEX_TOP] = side[i][j];
            }
        }
    }

    /**
     * Returns a new grid turned a quarter; rot > 0 and every other value give opposite turns. For
     * [[a,b],[c,d]], rot > 0 gives [[c,a],[d,b]] and rot <= 0 gives [[b,d],[a,c]], each undoing
     * the other. The input is left unchanged and must be square, since side.length bounds both
     * indices.
     */
    private int[][] rotateSide(int[][] side, int rot)
    {
        int size = side.length;
        int[][] res = new int[size][size];
        if (rot > 0)
        {
            for (int i = 0; i < size; i++)
                for (int j = 0; j < size; j++)
                    res[i][j] = side[size-1-j][i];
        }
        else
        {
            for (int i = 0; i < size; i++)
                for (int j = 0; j < size; j++)
                    res[i][j] = side[j][size-1-i];
        }
        return res;
    }
}
