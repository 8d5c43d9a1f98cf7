package dalrenia.testapp;

// Small vector helpers on float[3] points, used by the picking code.
public class Vector
{
    public static float[] minus(float[] a, float[] b)
    {
        return new float[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    public static float dot(float[] a, float[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static float[] cross(float[] a, float[] b)
    {
        return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }

    // the distance between two points
    public static float dist(float[] a, float[] b)
    {
        float[] d = minus(a, b);
        return (float) Math.sqrt(dot(d, d));
    }
}
