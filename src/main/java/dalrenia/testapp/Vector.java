package dalrenia.testapp;

// Distances between float[3] points, used by the picking code.
public class Vector
{
    // the distance between two points
    public static float dist(float[] a, float[] b)
    {
        float dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
