package dalrenia.testapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Holds the GL view that the renderer draws the cube on, and the dialogs that the renderer asks
 * for from the GL thread.
 */
public class MainActivity extends Activity {

    MyGLRenderer renderer;
    GLSurfaceView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity brings its saved state and is no new launch.
        if (savedInstanceState == null) AppRater.app_launched(this, false);

        renderer = new MyGLRenderer(this);
        view = new GLSurfaceView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return renderer.onTouchEvent(event);
            }
        };
        view.setRenderer(renderer);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
        // A new surface runs InitObjects again, which resumes from this save. After the options
        // changed the size, the stored size differs and the old cube is not written back.
        if (renderer.Cubes != null && renderer.CUBE_DIM == prefs().getInt("CUBE_DIM", 3))
            renderer.saveCube();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("RUBIK", MODE_PRIVATE);
    }

    // a yes/no question; no only closes it
    private void ask(int message, DialogInterface.OnClickListener yes) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes, yes)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void askQuit() {
        ask(R.string.quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    // There is no score server: the best time for each cube size is kept on the device.
    public void SubmitLevel(long time) {
        String key = "BEST" + renderer.CUBE_DIM;
        long best = prefs().getLong(key, 0);
        if (best == 0 || time < best) {
            best = time;
            prefs().edit().putLong(key, best).commit();
        }
        Toast.makeText(this, getString(R.string.best_time, DateUtils.formatElapsedTime(time / 1000),
                DateUtils.formatElapsedTime(best / 1000)), Toast.LENGTH_LONG).show();
    }

    public void AskRestartCube() {
        ask(R.string.restart, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                renderer.RESTARTING = true;
            }
        });
    }

    /**
     * The game's settings, read by MyGLRenderer when it is created; OK stores them and recreates
     * the activity, so the renderer takes them up.
     */
    public void openOptions() {
        final SharedPreferences pref = prefs();
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        final NumberPicker size = new NumberPicker(this);
        size.setMinValue(2);
        size.setMaxValue(6);
        size.setValue(pref.getInt("CUBE_DIM", 3));
        addRow(ll, R.string.size, size, "CUBE_DIM");

        final SeekBar speed = new SeekBar(this);
        speed.setMax(100);
        speed.setProgress(pref.getInt("SPEED", 75));
        addRow(ll, R.string.speed, speed, "SPEED");

        final SeekBar sensitivity = new SeekBar(this);
        sensitivity.setMax(100);
        sensitivity.setProgress(pref.getInt("SENSITIVITY", 50));
        addRow(ll, R.string.sensitivity, sensitivity, "SENSITIVITY");

        final CheckBox sound = addCheck(ll, R.string.sound, pref.getBoolean("SOUND", true), "SOUND");
        final CheckBox shader = addCheck(ll, R.string.shading, pref.getBoolean("SHADER", true), "SHADER");
        final CheckBox timed = addCheck(ll, R.string.timed, pref.getBoolean("TIMED", true), "TIMED");

        new AlertDialog.Builder(this)
                .setTitle(R.string.options)
                .setView(ll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = pref.edit();
                        // A new size starts a new cube: the game saved for the old one is dropped.
                        if (size.getValue() != renderer.CUBE_DIM) editor.putBoolean("SAVED", false);
                        editor.putInt("CUBE_DIM", size.getValue());
                        editor.putInt("SPEED", speed.getProgress());
                        editor.putInt("SENSITIVITY", sensitivity.getProgress());
                        editor.putBoolean("SOUND", sound.isChecked());
                        editor.putBoolean("SHADER", shader.isChecked());
                        editor.putBoolean("TIMED", timed.isChecked());
                        editor.commit();
                        recreate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Each control is tagged with its preference key.
    private void addRow(LinearLayout ll, int label, View control, String key) {
        TextView tv = new TextView(this);
        tv.setText(label);
        ll.addView(tv);
        control.setTag(key);
        ll.addView(control);
    }

    private CheckBox addCheck(LinearLayout ll, int label, boolean checked, String key) {
        CheckBox cb = new CheckBox(this);
        cb.setText(label);
        cb.setChecked(checked);
        cb.setTag(key);
        ll.addView(cb);
        return cb;
    }
}
