package dalrenia.testapp;

// One triangle of a cube's side, tagged with the side's slot number.
public class Triangle
{
    private final float[] V0;
    private final float[] V1;
    private final float[] V2;
    public int face;

    public Triangle(float[] v0, float[] v1, float[] v2, int face)
    {
        V0 = v0;
        V1 = v1;
        V2 = v2;
        this.face = face;
    }

    /**
     * Returns 1 and writes the point into out when the ray meets the triangle in front of its
     * origin; 0 when it misses, 2 when it runs in the triangle's plane, -1 for a degenerate
     * triangle.
     */
    public static int intersectRayAndTriangle(Ray ray, Triangle t, float[] out)
    {
        float[] u = minus(t.V1, t.V0);
        float[] v = minus(t.V2, t.V0);
        float[] n = cross(u, v);
        if (dot(n, n) == 0) return -1;

        float[] dir = minus(ray.P1, ray.P0);
        float b = dot(n, dir);
        float a = -dot(n, minus(ray.P0, t.V0));
        if (Math.abs(b) < 1e-8f) return a == 0 ? 2 : 0;

        // the point lies at P0 + r * dir; behind the origin it does not count
        float r = a / b;
        if (r < 0) return 0;
        for (int i = 0; i < 3; i++) out[i] = ray.P0[i] + r * dir[i];

        // is the point inside the triangle: its parametric coordinates s, q must be >= 0, s + q <= 1
        float uu = dot(u, u), uv = dot(u, v), vv = dot(v, v);
        float[] w = minus(out, t.V0);
        float wu = dot(w, u), wv = dot(w, v);
        float D = uv * uv - uu * vv;
        float s = (uv * wv - vv * wu) / D;
        if (s < 0 || s > 1) return 0;
        float q = (uv * wu - uu * wv) / D;
        if (q < 0 || s + q > 1) return 0;
        return 1;
    }

    private static float[] minus(float[] a, float[] b)
    {
        return new float[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    private static float dot(float[] a, float[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static float[] cross(float[] a, float[] b)
    {
        return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }
}
