/*
 * Matrix calls on a proxy GL10/GL11 update the stacks, and glGetFloatv copies their tops back out.
 */
package dalrenia.testapp;

import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES (GL10 and GL11), which is not rebuilt here. It keeps the
 * model-view and projection matrices and their stacks as the GL calls change them, hands out
 * texture names, and draws nothing: every other call does nothing and returns 0, false or null.
 */
public class StubGL implements InvocationHandler {

    private final Deque<float[]> modelView = stack();
    private final Deque<float[]> projection = stack();
    private Deque<float[]> current = modelView;
    private int lastTexture = 0;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL11.class }, new StubGL());
    }

    private static Deque<float[]> stack() {
        Deque<float[]> res = new ArrayDeque<>();
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        res.push(m);
        return res;
    }

    // the current matrix becomes current * m, as GL multiplies on the right
    private void multiply(float[] m, int offset) {
        float[] res = new float[16];
        Matrix.multiplyMM(res, 0, current.peek(), 0, m, offset);
        System.arraycopy(res, 0, current.peek(), 0, 16);
    }

    private static float f(Object o) {
        return (Float) o;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        float[] m = new float[16];
        switch (method.getName()) {
            case "glMatrixMode":
                // Any mode but GL_PROJECTION, GL_TEXTURE included, picks the model-view stack
                // here, while real GL keeps a separate texture matrix stack.
                current = (Integer) a[0] == GL10.GL_PROJECTION ? projection : modelView;
                break;
            case "glLoadIdentity":
                Matrix.setIdentityM(current.peek(), 0);
                break;
            case "glTranslatef":
                Matrix.translateM(current.peek(), 0, f(a[0]), f(a[1]), f(a[2]));
                break;
            case "glRotatef":
                Matrix.setRotateM(m, 0, f(a[0]), f(a[1]), f(a[2]), f(a[3]));
                multiply(m, 0);
                break;
            case "glScalef":
                Matrix.scaleM(current.peek(), 0, f(a[0]), f(a[1]), f(a[2]));
                break;
            case "glMultMatrixf":
                if (a[0] instanceof float[]) multiply((float[]) a[0], (Integer) a[1]);
                break;
            case "glFrustumf":
                Matrix.frustumM(m, 0, f(a[0]), f(a[1]), f(a[2]), f(a[3]), f(a[4]), f(a[5]));
                multiply(m, 0);
                break;
            case "glOrthof":
                Matrix.orthoM(m, 0, f(a[0]), f(a[1]), f(a[2]), f(a[3]), f(a[4]), f(a[5]));
                multiply(m, 0);
                break;
            case "glPushMatrix":
                current.push(current.peek().clone());
                break;
            case "glPopMatrix":
                // Popping the only matrix empties the stack here, so the next peek gives null;
                // real GL instead raises GL_STACK_UNDERFLOW and leaves the stack unchanged.
                current.pop();
                break;
            case "glGetFloatv":
                int name = (Integer) a[0];
                if (a[1] instanceof float[] && (name == GL11.GL_MODELVIEW_MATRIX || name == GL11.GL_PROJECTION_MATRIX)) {
                    float[] src = (name == GL11.GL_MODELVIEW_MATRIX ? modelView : projection).peek();
                    System.arraycopy(src, 0, (float[]) a[1], (Integer) a[2], 16);
                }
                break;
            case "glGenTextures":
                int[] names = (int[]) a[1];
                for (int i = 0; i < (Integer) a[0]; i++) names[(Integer) a[2] + i] = ++lastTexture;
                break;
        }
        Class<?> type = method.getReturnType();
        return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
    }
}
