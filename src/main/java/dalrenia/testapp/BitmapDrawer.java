/*
 * Renders text labels, tiles, round buttons and small icons into new ARGB bitmaps. Most methods
 * round the requested size up to a power of two with nextPOT but draw only within the requested
 * size, so the extra area stays transparent. isBrightColor picks dark or light ink against a given
 * background, and darken gives shaded fills for tiles. Because the Paint objects are shared,
 * output can depend on earlier calls, as getText's alignment does.
 */
package dalrenia.testapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * All methods draw with these three shared Paint objects. Each method sets what it uses, and
 * whatever it leaves (align, stroke cap, alpha) carries into later calls. The round buttons
 * clear their shaders before they return.
 */
public class BitmapDrawer {
    /**
     * Fill paint; getRoundButton and getRoundPause put an emboss mask filter on it only for the
     * base disc and remove it before drawing anything else.
     */
    private Paint filler = new Paint();
    private Paint liner, texter;



    /**
     * Only the fixed settings go here: anti-aliasing on all three paints, fill or stroke style,
     * and dark grey as liner's starting colour.
     */
    public BitmapDrawer(Context con, int scr_h) {
        filler.setAntiAlias(true);
        filler.setStyle(Paint.Style.FILL);

        liner = new Paint();
        liner.setAntiAlias(true);
        liner.setStyle(Paint.Style.STROKE);
        liner.setColor(Color.DKGRAY);
        liner.setDither(true);

        texter = new Paint();
        texter.setAntiAlias(true);
    }

    /**
     * Ink follows the background passed in: black on bright, white on dark; nothing else is
     * painted, so the bitmap stays transparent around the glyphs.
     */
    public Bitmap drawTexter(int w, int h, String s, int back, Paint.Align a) {
        int wpot = nextPOT(w);
        int hpot = nextPOT(h);

        Bitmap res = Bitmap.createBitmap(wpot, hpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        boolean is_light = isBrightColor(back);

        texter.setColor(is_light ? Color.BLACK : Color.WHITE);
        // Text size is half the requested height and the baseline sits at 70% of it, e.g. h=64
        // gives 32px text on a baseline at y=44.8.
        texter.setTextSize(h * (0.5f));
        texter.setTextAlign(a);

        int t = 0;
        // The x anchor matches the alignment: the middle of w, or 5% in from the left or right
        // edge; w=200 gives 100, 10 or 190.
        switch (a) {
            case CENTER:
                t = w / 2;
                break;
            case LEFT:
                t = (int) (w * 0.05f);
                break;
            case RIGHT:
                t = (int) (w * 0.95f);
                break;
        }

        can.drawText(s, t, h * 0.7f, texter);

        return res;
    }

    final private static int BRIGHT_THRESHOLD = 200;
    final private static double R = 0.241; // red perception
    final private static double G = 0.691; // green
    final private static double B = 0.068; // blue

    /**
     * Weighted perceived brightness; the three weights add up to 1, so white scores 255 and black
     * 0. Fully transparent counts as bright, so black ink is chosen on it; the alpha of other
     * colours plays no part. Example: pure green gives sqrt(65025*0.691) ≈ 211, bright; pure red
     * gives about 125, dark.
     */
    public static boolean isBrightColor(int color)
    {
        boolean bright = false;

        if (Color.TRANSPARENT == color) {
            bright = true;
        } else {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            //  brightness = sqrt( .241( R x R ) + .691( G x G ) + .068( B x B ) )
            int calcB = (int) (Math.sqrt(r * r * R +
                    g * g * G +
                    b * b * B));

            if (calcB >= BRIGHT_THRESHOLD) {
                bright = true;
            }
        }

        return bright;
    }

    /**
     * Returns x if it is already a power of two (0 too, as 0 & -1 is 0), else the next one up:
     * 1.4426951 is 1/ln 2, so the product is log2(x); x=5 gives floor(2.32)=2 and 2<<2=8, while
     * x=8 returns 8.
     */
    static int nextPOT(int x)
    {
        if (0 == (x & (x - 1))) {
            return x;
        } else {
            return 2 << (int) Math.floor(Math.log(x) * 1.4426951);
        }
    }

    /**
     * Scales the HSV value to 80%, keeping hue and saturation, so full value 1.0 becomes 0.8; the
     * result is opaque.
     */
    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Square tile: the whole bitmap is filled with back, a darker translucent border is stroked
     * round the size×size area, and a rounded square inset by 5% with 10% corners is filled with
     * col.
     */
    public Bitmap getSide(int size, int col, int back) {
        float f;
        int wpot = nextPOT(size);

        Bitmap res = Bitmap.createBitmap(wpot, wpot, Bitmap.Config.ARGB_8888);

        Canvas can = new Canvas(res);
        can.drawColor(back);

        liner.setStrokeWidth(size * 0.04f);
        liner.setColor(darken(back));
        // Alpha has to be set after setColor, since setColor replaces the alpha as well.
        liner.setAlpha(180);

        RectF out = new RectF(0, 0, size, size);
        can.drawRect(out, liner);
        liner.setStrokeWidth(size * 0.02f);
        liner.setColor(col);

        f = size * 0.05f;
        float round = size * 0.1f;
        RectF in = new RectF(f, f, size - f, size - f);

        // When the tile colour equals the background it is darkened so the tile still shows, and
        // the black outline is skipped.
        filler.setColor(col == back ? darken(col) : col);
        liner.setColor(Color.BLACK);
        liner.setAlpha(200);
        can.drawRoundRect(in, round, round, filler);
        if (col != back) {
            can.drawRoundRect(in, round, round, liner);
        }
        return res;
    }

    /**
     * Draws the way drawTexter does: ink chosen from back, text size half of h, baseline at 0.7h,
     * x anchored by the alignment.
     */
    public Bitmap drawText(int w, int h, String s, int back, Paint.Align a) {
        int wpot = nextPOT(w);
        int hpot = nextPOT(h);

        Bitmap res = Bitmap.createBitmap(wpot, hpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        boolean is_light = isBrightColor(back);

        texter.setColor(is_light ? Color.BLACK : Color.WHITE);
        texter.setTextSize(h * (0.5f));
        texter.setTextAlign(a);

        int t = 0;
        switch (a) {
            case CENTER:
                t = w / 2;
                break;
            case LEFT:
                t = (int) (w * 0.05f);
                break;
            case RIGHT:
                t = (int) (w * 0.95f);
                break;
        }

        can.drawText(s, t, h * 0.7f, texter);

        return res;
    }

    /**
     * An embossed disc centred in the w×w area, a translucent highlight oval over its upper part,
     * then the label centred at 0.57w with text size 0.22w.
     */
    public Bitmap getRoundButton(int w, String s, int col)  {

        int wpot = nextPOT(w);
        Bitmap res = Bitmap.createBitmap(wpot, wpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        // The radius is 90% of the half width, e.g. w=100 gives centre 50 and radius 45.
        float cx = w * 0.5f;
        float radius = cx * 0.9f;

        float[] dir = {1f, 1f, 1f};
        // The emboss is only for the disc; removing it right after keeps the highlight and later
        // fills flat.
        filler.setMaskFilter(new EmbossMaskFilter(dir, 0.35f, 10, w * 0.05f));
        filler.setShader(null);
        filler.setColor(col);
        can.drawCircle(cx, cx, radius, filler);
        filler.setMaskFilter(null);

        liner.setColor(Color.GRAY);
        liner.setAlpha(150);
        // The gradient runs from col at the top centre to white at half the width away, and alpha
        // 100 is applied over the shader's colours.
        filler.setShader(new RadialGradient(cx, 0, cx, col, Color.WHITE, Shader.TileMode.REPEAT));
        filler.setAlpha(100);
        RectF highlight = new RectF(cx * 0.3f, cx * 0.15f, cx * 1.7f, cx * 1.3f);

        can.drawOval(highlight, filler);

        texter.setTextAlign(Paint.Align.CENTER);
        texter.setTextSize(w * 0.22f);
        // The label shades from white to light grey down the button.
        texter.setShader(new LinearGradient(0, 0, 0, w, Color.WHITE, 0xffcccccc, Shader.TileMode.REPEAT));

        can.drawText(s, w / 2, w * 0.57f, texter);
        // Both shaders are removed so later calls on the shared paints draw in plain colour.
        filler.setShader(null);
        texter.setShader(null);
        return res;
    }

    /**
     * A white rounded square inset 5% with 17% corners, e.g. size=100 gives a 90×90 square at
     * (5,5) with radius 17.
     */
    public Bitmap getShadeButton(int size) {
        int wpot = nextPOT(size);
        Bitmap res = Bitmap.createBitmap(wpot, wpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        filler.setMaskFilter(null);
        filler.setShader(null);
        filler.setColor(Color.WHITE);
        float f = size * 0.05f;
        float round = size * 0.17f;
        RectF r = new RectF(f, f, size-f, size-f);
        can.drawRoundRect(r, round, round, filler);
        return res;

    }

    /**
     * Draws the disc and highlight much as getRoundButton does, with a slightly larger emboss blur
     * and highlight alpha 180, then three outlined bars in place of a label.
     */
    public Bitmap getRoundPause(int w, int col)  {

        int wpot = nextPOT(w);
        Bitmap res = Bitmap.createBitmap(wpot, wpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        float cx = w * 0.5f;
        float radius = cx * 0.9f;

        filler.setShader(null);
        float[] dir = {1f,1f,1f};
        filler.setMaskFilter(new EmbossMaskFilter(dir,0.35f,10,w*0.06f));
        filler.setColor(col);
        can.drawCircle(cx, cx, radius, filler);

        liner.setColor(Color.GRAY);
        liner.setAlpha(150);
        filler.setMaskFilter(null);

        filler.setShader(new RadialGradient(cx, 0, cx, col, Color.WHITE, Shader.TileMode.REPEAT));
        filler.setAlpha(180);
        RectF highlight = new RectF(cx*0.3f, cx*0.15f, cx*1.7f, cx*1.3f);

        can.drawOval(highlight, filler);

        filler.setShader(new LinearGradient(0, 0, 0, w/2, Color.WHITE, 0xffcccccc, Shader.TileMode.MIRROR));
        // Restores full opacity so the bars show the white-to-grey gradient alone.
        filler.setAlpha(255);

        float h;
        float c;
        float r;

        liner.setStrokeWidth(w*0.015f);
        liner.setColor(Color.DKGRAY);
        h = w * 0.08f;
        r = w * 0.5f;
        c = h * 0.5f;
        RectF p = new RectF(0,0,r,h);

        // offsetTo takes the top-left corner, so subtracting c centres each bar on 30%, 50% and
        // 70% of w; w=100 gives 50×8 bars at x=25 with tops at 26, 46 and 66.
        p.offsetTo((w - r)*0.5f, w*0.3f-c);
        can.drawRoundRect(p, c, c, filler);
        // Fill first, then the dark outline over it, so the stroke stays visible.
        can.drawRoundRect(p, c, c, liner);

        p.offsetTo((w - r)*0.5f, w*0.5f-c);
        can.drawRoundRect(p, c, c, filler);
        can.drawRoundRect(p, c, c, liner);

        p.offsetTo((w - r)*0.5f, w*0.7f-c);
        can.drawRoundRect(p, c, c, filler);
        can.drawRoundRect(p, c, c, liner);
        filler.setShader(null);

        return res;
    }

    /**
     * A fixed 32×32 opaque black bitmap; 32 is already a power of two.
     */
    public Bitmap getBlack() {

        Bitmap res = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);
        can.drawColor(Color.BLACK);
        return res;
    }

    /**
     * The x anchor is w/2, so the text is centred only if texter still has CENTER alignment from
     * an earlier call; colour and size (black, 0.6h) are set here.
     */
    public Bitmap getText(int w, int h, String s) {
        Bitmap res = Bitmap.createBitmap(nextPOT(w), nextPOT(h), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        texter.setColor(Color.BLACK);
        texter.setTextSize(h*(0.6f));
        can.drawText(s, w/2, h * 0.7f, texter);

        return res;
    }

    /**
     * Three white icons at exactly size×size with no power-of-two rounding: a filled square, a
     * square frame holding a filled rounded square, and a square frame holding a filled circle.
     * Stroke width t is 3% of size, and k, 5%, sets the inset and corner radius.
     */
    public Bitmap[] getIcons(int size) {
        float k, t;

        t = size * 0.03f;
        liner.setStrokeWidth(t);
        liner.setColor(Color.WHITE);
        filler.setColor(Color.WHITE);

        Bitmap[] res = new Bitmap[3];

        RectF rx;

        res[0] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas can0 = new Canvas(res[0]);
        rx = new RectF(t, t, size-t, size-t);
        can0.drawRect(rx, filler);
        rx = new RectF(t, t, size-t, size-t);
        can0.drawRect(rx, liner);

        k = size * 0.05f;

        res[1] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas can1 = new Canvas(res[1]);
        rx = new RectF(t, t, size-t, size-t);
        can1.drawRect(rx, liner);
        // Inset by k inside the frame, e.g. size=100 gives t=3 and k=5, so the inner square spans
        // 8 to 92.
        rx = new RectF(k + t, k + t, size-k-t, size-k-t);
        can1.drawRoundRect(rx, k, k, filler);
        rx = new RectF(k + t, k + t, size-k-t, size-k-t);
        can1.drawRoundRect(rx, k, k, liner);

        res[2] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas can2 = new Canvas(res[2]);
        rx = new RectF(t, t, size - t, size - t);
        can2.drawRect(rx, liner);
        can2.drawCircle(size/2, size/2, size/2-k, filler);
        can2.drawCircle(size/2, size/2, size/2-k, liner);

        return res;
    }

    /**
     * A ring of radius 0.38·size with a cross through its centre, dark grey on bright backgrounds
     * and light grey on dark ones.
     */
    public Bitmap getPlayIco(int size, int backcol) {
        int wpot = nextPOT(size);
        Bitmap res = Bitmap.createBitmap(wpot, wpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        boolean is_light = isBrightColor(backcol);
        int ringColor = is_light ? Color.DKGRAY : Color.LTGRAY;

        liner.setColor(ringColor);

        liner.setStrokeWidth(size*0.08f);
        float c = size*0.5f;
        // The ring is drawn twice, first 8% wide at alpha 180, then 7.5% wide and opaque over it,
        // leaving a thin translucent rim on each edge.
        liner.setAlpha(180);
        can.drawCircle(c,c,size*0.38f, liner);

        liner.setAlpha(255);
        liner.setColor(ringColor);
        liner.setStrokeWidth(size*0.075f);
        can.drawCircle(c,c,size*0.38f, liner);

        float k = size*0.20f;
        liner.setStrokeCap(Paint.Cap.ROUND);

        // The arms run from c-k to c+k on both axes, e.g. size=100 gives lines from (30,30) to
        // (70,70) and from (30,70) to (70,30).
        can.drawLine(c-k, c-k, c+k, c+k, liner);
        can.drawLine(c-k, c+k, c+k, c-k, liner);

        return res;
    }

    /**
     * Only the two-pass ring of getPlayIco, with no mark inside.
     */
    public Bitmap getTimeIco(int size, int backcol) {
        int wpot = nextPOT(size);
        Bitmap res = Bitmap.createBitmap(wpot, wpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        boolean is_light = isBrightColor(backcol);
        int ringColor = is_light ? Color.DKGRAY : Color.LTGRAY;

        liner.setColor(ringColor);

        liner.setStrokeWidth(size*0.08f);
        float c = size*0.5f;
        liner.setAlpha(180);
        can.drawCircle(c,c,size*0.38f, liner);

        liner.setAlpha(255);
        liner.setColor(ringColor);
        liner.setStrokeWidth(size*0.075f);
        can.drawCircle(c,c,size*0.38f, liner);

        return res;
    }

    /**
     * The two-pass ring with three filled rounded bars inside it.
     */
    public Bitmap getMenuIco(int size, int backcol) {
        int wpot = nextPOT(size);
        Bitmap res = Bitmap.createBitmap(wpot, wpot, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(res);

        boolean is_light = isBrightColor(backcol);
        int ringColor = is_light ? Color.DKGRAY : Color.LTGRAY;

        liner.setColor(ringColor);

        liner.setStrokeWidth(size*0.08f);
        float c = size*0.5f;
        float d = size*0.05f;
        float w = size*0.5f;
        float h = size*0.1f;
        liner.setAlpha(180);
        can.drawCircle(c,c,size*0.38f, liner);

        liner.setAlpha(255);
        liner.setColor(ringColor);
        liner.setStrokeWidth(size*0.075f);
        can.drawCircle(c,c,size*0.38f, liner);

        RectF r = new RectF(0,0 , w, h);
        filler.setColor(ringColor);
        filler.setPathEffect(null);
        // Bar tops at c-2h, c-0.5h and c+h keep the middle bar centred with gaps of h/2; size=100
        // gives 50×10 bars at x=25 spanning y 30–40, 45–55 and 60–70.
        r.offsetTo(c-w*0.5f, c-h*2.0f);
        can.drawRoundRect(r, d, d, filler);
        r.offsetTo(c-w*0.5f, c-h*0.5f);
        can.drawRoundRect(r, d, d, filler);
        r.offsetTo(c-w*0.5f, c+h);
        can.drawRoundRect(r, d, d, filler);

        return res;
    }
}
