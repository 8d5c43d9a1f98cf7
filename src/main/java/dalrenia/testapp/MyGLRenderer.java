/*
 * Drives a touch-controlled puzzle cube drawn with OpenGL ES 1.x. The constructor reads colours
 * and tuning from the RUBIK preferences. onSurfaceChanged then sizes the screen elements and
 * builds, in this order, the textures (loadLevel), the Engine-backed cube model (InitObjects,
 * LinkCubes) and the sound pool, because each step reads what the previous one set. onTouchEvent
 * only records points and raises the ON_DOWN, ON_MOVE and ON_UP flags; onDrawFrame consumes them,
 * ray-picks cubies, orbits the camera or starts a 90-degree slab turn, animates it, and on
 * completion permutes sticker values with rotateFaces and tests checkSolve. Every drawable Cube
 * shares its faces array with the Engine's Cubes array, and menus, dialogs and score submission
 * are posted to the MainActivity UI thread.
 */
package dalrenia.testapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {
	
	//*************************************************
	
	BitmapDrawer bmpd;
	
	// *************************************************
	// CONSTANTS
	// *************************************************
	
	private static final int FRAME_TIME = 1000/60;
	/**
	 * Number of texture names generated in loadLevel; indices 0 to 9 get drawn bitmaps and the
	 * rest an unfilled 2x2 bitmap.
	 */
	private static final int TEXTURE_COUNT = 35;
	/**
	 * Base of MOVE_FAC; with the default SENSITIVITY of 50 the factor is 5 * (0.5 + 0.5) = 5
	 * radians of orbit per full screen-width drag.
	 */
	private static final float MOVE_CONST = 5f;
	private static final int  MAX_FPS = 60;
	/**
	 * Starting nearest-hit distance for ray picking; hits inside the scene are far closer, so the
	 * first intersection replaces it.
	 */
	private static final float LARGE_NUM = 1e8f;

	// touch states
	private static final int CUBE_UNDEFINED = 0;
	/**
	 * CUBE_LOOSE means a press missed every cubie and drags orbit the camera; CUBE_GRABBED means a
	 * press hit a cubie and the drag picks a slab turn; CUBE_UNDEFINED follows a handled release.
	 */
	private static final int CUBE_LOOSE = 1;
	private static final int CUBE_GRABBED = 2;

	// rotation axes
	private static final int AROUND_X_POS = 0;
	private static final int AROUND_X_NEG = 1;
	private static final int AROUND_Y_POS = 2;
	private static final int AROUND_Y_NEG = 3;
	private static final int AROUND_Z_POS = 4;
	private static final int AROUND_Z_NEG = 5;

	/**
	 * Default palette used when a COLORn preference is absent: entries 0 to 5 colour the six
	 * faces, entry 6 is the clear colour and the colour drawn into the timer and icon textures,
	 * entry 7 is the second colour passed to every sticker bitmap and fills the NO_TEX texture.
	 */
	public static int[] COLORS = {
		Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.WHITE, Color.parseColor("#B40486"), Color.BLACK, Color.BLACK
	};


	/**
	 * Texture index built from colour 7 alone, between the timer texture 6 and the icon textures 8
	 * and 9.
	 */
	private static final int NO_TEX = 7;

	/**
	 * Side codes; setRotation compares triangle face values against these and oneDirection returns
	 * them as step directions.
	 */
	public static final int LEFT = 0;
	public static final int FRONT = 1;
	public static final int RIGHT = 2;
	public static final int BACK = 3;
	public static final int TOP = 4;
	public static final int BOTTOM = 5;
	public static final int ERROR = -1;
	
	/**
	 * Camera distance for a 3-wide cube; InitObjects scales it as (CUBE_DIM / 3) * 20, so a 4-wide
	 * cube is viewed from about 26.7.
	 */
	private static final float DIST_BASE = 20;
	
	// *************************************************
	// ********** CUBE_FIELDS ***********
	// *************************************************

	private ArrayList<int[]> cube_sides = new ArrayList<int[]>();
	/**
	 * Drawable cubies indexed [x][y][z]; LinkCubes fills only shell positions, interior entries
	 * stay null.
	 */
	public Cube[][][] Cubes;
	/**
	 * Eight colours read from preferences, indexed like COLORS.
	 */
	private int[] cols;
	/**
	 * Camera position, recomputed every frame from the two spherical angles.
	 */
	float[] cam = new float[3];

	/**
	 * Cubies per edge; read from the CUBE_DIM preference and written back by saveCube.
	 */
	int CUBE_DIM = 3;
	private int CUBE_SIZE;
	
	// state variables
	long GAME_TIME = 0; // in ms
	private float DIST = DIST_BASE;
	
	private int scr_w,scr_h;
	/**
	 * Per-frame orbit deltas in radians, from pixel movement divided by screen width.
	 */
	float d_x, d_y;
	/**
	 * Axis for glRotatef during a slab animation; onDrawFrame sets exactly one component to 1.
	 */
	float[] ROTATE_VEC = new float[3];
	/**
	 * Slab index per axis, with -1 on the two axes not turning; the draw loop and the end-of-turn
	 * code test which entry is set.
	 */
	int[] ROTATE_FIELD = new int[3];
	int STATE = CUBE_UNDEFINED;
	/**
	 * Pressed cubie as {x, y, z, face} from the ON_DOWN ray pick, or null when the press missed or
	 * after a turn finishes.
	 */
	int[] DOWN;
	/**
	 * Cubie under the drag point, laid out like DOWN and limited to DOWN's side; a turn can start
	 * only when both are set at release.
	 */
	int[] UP_ISCT;
	int SELECTED = -1;
	/**
	 * 0 while idle, otherwise the turn direction +1 or -1; onTouchEvent ignores presses while it
	 * is non-zero.
	 */
	int ROTATING = 0;
	
	boolean SHADING = true;
	
	
	// ATTRIBUTE VARIABLES
	
	private float MOVE_FAC = 1; // default move or rotational factors
	/**
	 * Turn animation length in ms: 120 + 400 * (1 - speed), so the default SPEED of 75 gives 220
	 * ms and SPEED 100 gives 120 ms.
	 */
	private float ROTATE_TIMER = 1; // time for rotation to move in ms
	/**
	 * Elapsed turn time in ms, advanced by the fixed 16 ms frame step.
	 */
	private int ROTATE_TIME = 0; 
	/**
	 * Current animated slab angle in degrees, moving from 0 toward plus or minus 90.
	 */
	float rot = 0;
	
	/**
	 * Azimuth (rotation_x) and polar angle (rotation_y) of the camera on its sphere; onDrawFrame
	 * keeps both in [0, 2π).
	 */
	float rotation_x = (float) (1/4.0 * Math.PI); // in radians
	float rotation_y = (float) (1/4.0 * Math.PI); // in radians
	

	// *************************************************
	// ************* OPEN-GL VARIABLES *****************
	// *************************************************
	
	int[] textureIDs;
	
	private float[] lightAmbient = {0.5f, 0.5f, 0.5f, 1.0f };
	private float[] lightDiffuse = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float[] lightPosition = {0.0f, 0.0f, 2.0f, 1.0f};

	// *************************************************
	// ********* BOOLEANS ***********
	// *************************************************
	
	private boolean TIMED = true;

	/**
	 * When true, the next onDrawFrame runs restartCube and clears it, so the model is rebuilt
	 * between frames rather than during one.
	 */
	boolean RESTARTING = false;
	boolean RUNNING = false;
	
	/**
	 * Hand-off flags from onTouchEvent to onDrawFrame: ON_DOWN asks for a pick at DOWN_POINT,
	 * ON_MOVE keeps picking the drag target at MOVE_POINT while a cubie is held, ON_UP asks to
	 * turn the held slab.
	 */
	boolean ON_DOWN = false;
	boolean ON_MOVE = false;
	boolean ON_UP = false;
	private boolean SOUND = true;
	
	/**
	 * Raw screen touch points; during an orbit onDrawFrame moves DOWN_POINT up to MOVE_POINT after
	 * each step, so each delta covers one frame.
	 */
	PointF DOWN_POINT = new PointF();
	PointF MOVE_POINT = new PointF();
	PointF UP_POINT = new PointF();
	
	// *************************************************
	// ********* VIEW_OBJECT ***********
	// *************************************************
	private ViewObject timer;
	/**
	 * Timer texture size in pixels: half the screen width by a quarter of that.
	 */
	private int TIMER_H, TIMER_W;
	private ViewObject play;
	private ViewObject menu;
	/**
	 * Edge length in pixels of the square play and menu icons, 15% of screen width.
	 */
	private int ICO;

	
	// *************************************************
	// ************* Misc FIELDS *****************
	// *************************************************

	private long startTime;
	Context context;
	
	Resources resources;
	/**
	 * Holds the face arrays that the Cubes reference; randomize and loadGame write into them.
	 */
	Engine engine;

	// *************************************************
	// ************* SOUND ***********************
	// *************************************************

	public SoundPool soundPool;
	public int soundID;
	public ArrayList<Integer> SoundMap;
	/**
	 * Set by the SoundPool load listener; PlaySound stays silent until it is true.
	 */
	public boolean loaded = false;

	/* *******************************************************
	 * Constructor
	 * *******************************************************
	 */
	
	public MyGLRenderer(Context con){
		
		// Only values are read here; GL resources need a surface and are built in
		// onSurfaceChanged.
		SharedPreferences pref = con.getSharedPreferences("RUBIK",Context.MODE_PRIVATE);
		
		
		cols = new int[8];
				
		for (int i = 0; i < 8; i++){
			cols[i] = pref.getInt("COLOR"+String.valueOf(i), COLORS[i]);
		}
		CUBE_DIM = pref.getInt("CUBE_DIM", 3);
		
		// SPEED is stored as a percentage, so 75 becomes 0.75.
		speed = pref.getInt("SPEED", 75) / 100f;
		ROTATE_TIMER = 120f + 400f * (1f - speed);
		MOVE_FAC = MOVE_CONST * (0.5f + pref.getInt("SENSITIVITY", 50) / 100f);
		SOUND = pref.getBoolean("SOUND", true);
		SHADING = pref.getBoolean("SHADER", true);
		
		startTime = System.currentTimeMillis();
		context = con;
		resources = context.getResources();
	}

	/* *******************************************************
	 * onSurfaceCreated
	 * *******************************************************
	 */
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		// The clear colour comes from palette entry 6, each channel scaled from 0..255 to 0..1.
		int BCK = cols[6];
		float r = Color.red(BCK) / 255f;
		float g = Color.green(BCK) / 255f;
		float b = Color.blue(BCK) / 255f;
		gl.glClearColor(r, g, b, 1f);
		

		boolean two = false;
		if (two){
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			gl.glShadeModel(GL10.GL_FLAT);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_DITHER);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		} else {
			// Depth testing with LEQUAL, alpha blending and back-face culling for the 3D pass;
			// lighting itself is switched on per frame in onDrawFrame.
			gl.glClearDepthf(1.0f);				// depth buffer setup
			gl.glEnable(GL10.GL_DEPTH_TEST);		// enables depth testing
			gl.glDepthFunc(GL10.GL_LEQUAL);			// type of depth testing

			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			gl.glShadeModel(GL10.GL_SMOOTH);		// color shading
			gl.glDisable(GL10.GL_DITHER);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_CULL_FACE);
		}

		// Configures LIGHT1 from the arrays above and also enables LIGHT0 with its default
		// parameters; nothing is lit until onDrawFrame enables GL_LIGHTING.
		if (SHADING){
			gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, lightAmbient, 0);
			gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, lightDiffuse, 0);
			gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, lightPosition, 0);
			
			gl.glEnable(GL10.GL_LIGHT1);
			gl.glEnable(GL10.GL_LIGHT0);
		}
	}

	/* *******************************************************
	 * onSurfaceChanged
	 * *******************************************************
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// All screen element sizes follow from the width: a 1080-pixel wide surface gives
		// CUBE_SIZE 216, TIMER_W 540, TIMER_H 135 and ICO 162. They must be set before loadLevel,
		// which draws bitmaps at these sizes.
		trueheight = height;
		scr_h = height;
		scr_w = width;
		CUBE_SIZE = (int) (0.2f * scr_w);
		TIMER_W = (int) (0.5f * scr_w);
		TIMER_H = (int) (0.25f * TIMER_W);
		ICO = (int) (0.15f * scr_w);
		
		gl.glViewport(0, 0, width, height); // view area in viewport
		gl.glMatrixMode(GL10.GL_PROJECTION); // define view transform
		gl.glLoadIdentity();
				
		// 45° vertical field of view with near plane 0.1 and far plane 100; the camera distance
		// DIST has to stay inside the far plane.
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f);
		
		gl.glViewport(0, 0, width, height);// view area in viewport
		gl.glMatrixMode(GL10.GL_MODELVIEW); // define view transform
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Order matters: loadLevel fills textureIDs, which InitObjects hands to Engine, and
		// InitObjects builds the Cubes that picking and drawing use.
		loadLevel(gl,this.context);
		InitObjects();
		InitSound();
	}

	/* *******************************************************
	 * InitObjects
	 * *******************************************************
	 */
	
	private void InitObjects() {
		
		SharedPreferences pref = context.getSharedPreferences("RUBIK",Context.MODE_PRIVATE);

		
		// A new Engine is made on every surface change; the SAVED flag written by saveCube decides
		// whether it is restored or scrambled.
		engine = new Engine(CUBE_DIM,textureIDs);

		TIMED = pref.getBoolean("TIMED", true);
		if (pref.getBoolean("SAVED",false))
			loadGame();
		else
			engine.randomize();
				
		//TIMER
		timer = new ViewObject(TIMER_W/2,TIMER_H/2,true);
		timer.scale(TIMER_W/2,TIMER_H/2);
		
		timer.Move(scr_w/2,0.6f * TIMER_H);
		// Texture indices 6, 8 and 9 match the timer, play and menu bitmaps built in loadLevel.
		timer.tex = 6;

		//PLAY
		play = new ViewObject(ICO,ICO,true);
		// onTouchEvent hit-tests the icons with y flipped by the surface height, so these
		// coordinates count y up from the bottom, like the glOrthof overlay.
		play.Move(scr_w - ICO/2,ICO/2);
		play.tex = 8;
		
		//MENU
		menu = new ViewObject(ICO,ICO,true);
		menu.Move(ICO/2,ICO/2);
		menu.tex = 9;
		
		// DIST must be set before the first frame; LinkCubes then wires each shell cubie to the
		// Engine's face arrays.
		DIST = (CUBE_DIM/3f) * DIST_BASE;
		LinkCubes();
	}
	
	/* *******************************************************
	 * LinkCubes TO ENGINE ETC...
	 * *******************************************************
	 */
	private void LinkCubes(){
		
		// Cubie centres are spaced 2 apart, so hc = -(CUBE_DIM - 1) centres the grid: -2, 0, 2 for
		// a 3-wide cube.
		float hc = -(CUBE_DIM - 1f);
		Cubes = new Cube[CUBE_DIM][CUBE_DIM][CUBE_DIM];
		cube_sides.clear();
		
		for (int x = 0; x < CUBE_DIM; x++){
			for (int y = 0; y < CUBE_DIM; y++){
				for (int z = 0; z < CUBE_DIM; z++){
					// Only shell cubies are built, CUBE_DIM³ - (CUBE_DIM - 2)³ of them for
					// CUBE_DIM of 2 or more (26 for 3, 56 for 4); cube_sides lists their
					// coordinates so drawing and picking skip the null interior.
					if (x <=0 || x >= CUBE_DIM-1 || y <= 0 || y >= CUBE_DIM-1 || z <=0 || z >= CUBE_DIM-1){
						cube_sides.add(new int[]{x,y,z});
						Cube c = new Cube(this.CUBE_SIZE);
						// The Engine's int array is shared, not copied, so rotateFaces edits made
						// through Cubes change the Engine's state as well.
						c.faces = engine.Cubes[x][y][z];
						c.move(x*2 + hc, y*2 + hc , z*2 + hc);
						c.setPos(x, y, z, CUBE_DIM);
						Cubes[x][y][z] = c;
					}
				}
			}
		}
		
	}
	
	/* *******************************************************
	 * DrawFrame
	 * *******************************************************
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
				
		// TIMING & SPEED			
		float dt = (float) (System.currentTimeMillis() - startTime);
		// Caps the frame rate by sleeping out the rest of FRAME_TIME (1000/60 = 16 ms) since the
		// previous frame started; animation and the game clock then advance by a fixed 16 ms,
		// whatever time really passed.
		if (dt < FRAME_TIME){
			try {Thread.sleep(FRAME_TIME - (int)dt);} catch (InterruptedException e) {e.printStackTrace();}
		}
		// The next frame is measured from the start of this one.
		startTime = System.currentTimeMillis();
		dt = FRAME_TIME;
						
		// Restart requests are served here, so the Engine and Cubes are rebuilt before this frame
		// draws or picks.
		if (RESTARTING){
			restartCube();
			RESTARTING = false;
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // clear color and depth buffers
		
		if (SHADING) gl.glEnable(GL10.GL_LIGHTING);
		gl.glLoadIdentity();
		
		// ************** Camera ****************
		
		if (STATE == CUBE_LOOSE){
			// Horizontal movement changes the azimuth and vertical movement the polar angle; with
			// MOVE_FAC 5 on a 1080-wide screen, a 108-pixel drag gives 0.5 radians.
			d_x = -MOVE_FAC * (MOVE_POINT.x - DOWN_POINT.x) / scr_w;
			d_y = -MOVE_FAC * (MOVE_POINT.y - DOWN_POINT.y) / scr_w;
			
			rotation_y += d_y;
			rotation_y = (float) (rotation_y % (2 * Math.PI));
			if (rotation_y < 0) rotation_y = (float) (rotation_y + 2*Math.PI);
			// Past π the camera has gone over a pole and the up vector below is flipped, so the
			// horizontal delta is inverted and drags keep moving the same way on screen.
			if (rotation_y > Math.PI)
				rotation_x -= d_x;
			else
				rotation_x += d_x;
			rotation_x = (float) (rotation_x % (2 * Math.PI));
			if (rotation_x < 0) rotation_x = (float) (rotation_x + 2*Math.PI);
			
			// Consuming the delta means each frame applies only new movement, so the orbit halts
			// once the finger stops, even though STATE stays CUBE_LOOSE until the next press is
			// picked.
			DOWN_POINT.x = MOVE_POINT.x;
			DOWN_POINT.y = MOVE_POINT.y;
		}
		
		// ******************************************
		
		float the = rotation_y;
		float phi = rotation_x;
		
		// Spherical to Cartesian with z as the pole: at the default π/4 for both angles and DIST
		// 20, the camera sits near (10, 10, 14.1).
		cam[0] = (float) (DIST * Math.sin(the) * Math.cos(phi));
		cam[1] = (float) (DIST * Math.sin(the) * Math.sin(phi));
		cam[2] = (float) (DIST * Math.cos(the));
		
		int dir;
		// The up vector points along +z and flips to -z when the polar angle is past π, matching
		// the camera being beyond the pole.
		if (rotation_y > Math.PI)
			dir = -1;
		else
			dir = 1;
				
		GLU.gluLookAt(gl, cam[0], cam[1], cam[2], 0, 0, 0, 0, 0, dir);		
		
		boolean ROT_FLAG = false;
		
		// ********************** Manage rotation ***********************************
		if (ROTATING != 0){
			ROT_FLAG = true;
			// With the 220 ms default the turn completes on the 14th frame, when 14 * 16 = 224
			// reaches the timer.
			ROTATE_TIME += dt;
			if(ROTATE_TIME < ROTATE_TIMER){
				
				float fac = ROTATE_TIME / ROTATE_TIMER;
				// Ease-out: fac * (2 - fac) starts fast and slows toward 1; halfway in time (fac
				// 0.5) the slab is already at 0.75, i.e. 67.5 degrees.
				fac = fac*(2-fac);
				
				switch(ROTATING){
				case -1:
					rot = - 90 * fac;
					break;
				case 1:
					rot = 90 * fac;
					break;
				}
			} else {
				
				// end rotation and adjust cubes
				
				if (ROTATE_FIELD[0] != -1){
					// The one axis whose ROTATE_FIELD entry is not -1 decides which rotateFaces
					// argument carries the direction; this permanently permutes the sticker values
					// that the animation only displayed.
					rotateFaces(ROTATE_FIELD,ROTATING,0,0);
				} else if (ROTATE_FIELD[1] != -1){
					rotateFaces(ROTATE_FIELD,0,ROTATING,0);
				} else if (ROTATE_FIELD[2] != -1){
					rotateFaces(ROTATE_FIELD,0,0,ROTATING);
				}
				
				// reset rotation & values
				rot = 0;
				// Clearing DOWN and UP_ISCT forces a fresh press before the next turn; checkSolve
				// runs only after the sticker values are final.
				ROTATING = 0;
				ROTATE_TIME = 0;
				DOWN = null;
				UP_ISCT = null;
				
				// A solve submits GAME_TIME only in timed mode, then asks the UI whether to
				// restart.
				if (checkSolve()){
					if (this.TIMED) submitScore(GAME_TIME);
					askRestart();
					
				}
			}				
		}

		int cube_scan = cube_sides.size();
		
		// ********* DRAW CUBES **********
		for(int i = 0; i < cube_scan; i++){
			int[] c = cube_sides.get(i);
			Cube cube = Cubes[c[0]][c[1]][c[2]];
			if (cube != null){
				// Cubies in the turning slab are drawn inside a glRotatef by rot about ROTATE_VEC
				// that is undone right after, so the rest of the cube keeps the plain camera
				// transform.
				if (ROTATING != 0 && (ROTATE_FIELD[0] == cube.x_pos || ROTATE_FIELD[1] == cube.y_pos || ROTATE_FIELD[2] == cube.z_pos)){
					gl.glRotatef(rot, ROTATE_VEC[0], ROTATE_VEC[1], ROTATE_VEC[2]);
					cube.draw(gl,ON_DOWN,true);
					gl.glRotatef(-rot, ROTATE_VEC[0], ROTATE_VEC[1], ROTATE_VEC[2]);
				}else
					cube.draw(gl,ON_DOWN,ROT_FLAG);
			}
		}		
		
		gl.glLoadIdentity();
		
		// **************** MANAGE EVENTS *******************
		if (ON_UP){
			// A release turns a slab only if both the press and the drag target are known and
			// setRotation finds a mapping; otherwise the gesture is dropped, but the flags and
			// state below still reset.
			if (DOWN != null && UP_ISCT != null ){

				int rota = setRotation(DOWN,UP_ISCT);
				if (rota != ERROR){
					// Fresh arrays with -1 on every axis, so the switch marks exactly one axis,
					// its direction, and the slab index taken from the pressed cubie.
					ROTATE_FIELD = new int[3];
					ROTATE_FIELD[0] = -1;
					ROTATE_FIELD[1] = -1;
					ROTATE_FIELD[2] = -1;
					ROTATE_VEC = new float[3];
					
					switch (rota){
					case AROUND_X_POS:
						ROTATE_VEC[0] = 1;
						ROTATING = 1;
						ROTATE_FIELD[0] = DOWN[0];
						break;
					case AROUND_X_NEG:
						ROTATE_VEC[0] = 1;
						ROTATING = -1;
						ROTATE_FIELD[0] = DOWN[0];
						break;
					case AROUND_Y_POS:
						ROTATE_VEC[1] = 1;
						ROTATING = 1;
						ROTATE_FIELD[1] = DOWN[1];
						break;
					case AROUND_Y_NEG:
						ROTATE_VEC[1] = 1;
						ROTATING = -1;
						ROTATE_FIELD[1] = DOWN[1];
						break;
					case AROUND_Z_POS:
						ROTATE_VEC[2] = 1;
						ROTATING = 1;
						ROTATE_FIELD[2] = DOWN[2];
						break;
					case AROUND_Z_NEG:
						ROTATE_VEC[2] = 1;
						ROTATING = -1;
						ROTATE_FIELD[2] = DOWN[2];
						break;

					}
					
					// Playback rate is 0.6 + speed, for example 1.35 at the default speed of 0.75,
					// so faster turns play the sound faster and higher.
					if (ROTATING != 0) this.PlaySound(0,0.6f + speed);

					
				}
			}
			ON_UP = false;
			STATE = CUBE_UNDEFINED;
		}
		
		if (ON_MOVE){
			float x_pos = MOVE_POINT.x;
			float y_pos = MOVE_POINT.y;
			// Runs every frame while a cubie is held; a drag point that hits nothing on DOWN's
			// side leaves UP_ISCT at the last cubie it passed over.
			Ray ray = new Ray(gl,scr_w,scr_h,x_pos,y_pos);
			float dist = LARGE_NUM;
			for(int i = 0; i < cube_scan; i++){
				int[] c = cube_sides.get(i);
				Cube cube = Cubes[c[0]][c[1]][c[2]];
				if (cube != null){
					// Each cubie has 12 triangles, two per cube face.
					for (int j = 0; j < 12; j++){
						int cube_face = cube.triangles.get(j).face;
						// Only triangles on the same side as the press count, excluding the
						// pressed cubie itself. The hit nearest the eye, the ray's origin, wins.
						if (cube_face == DOWN[3]){
							float[] isct = new float[3];
							if(Triangle.intersectRayAndTriangle(ray, cube.triangles.get(j), isct) == 1 && (cube.x_pos != DOWN[0] || cube.y_pos != DOWN[1] || cube.z_pos != DOWN[2])) {
								float t_dist = Vector.dist(isct, ray.P0);
								if ( t_dist < dist) {
									dist = t_dist;
									UP_ISCT = new int[4];
									UP_ISCT[0] = cube.x_pos;
									UP_ISCT[1] = cube.y_pos;
									UP_ISCT[2] = cube.z_pos;
									UP_ISCT[3] = cube.triangles.get(j).face;
								}
							}
						}
					}
				}
			}
		}
		if (ON_DOWN){
			float x_pos = DOWN_POINT.x;
			float y_pos = DOWN_POINT.y;
			// Picks the nearest triangle of any shell cubie along the ray through DOWN_POINT,
			// comparing distances from the ray origin.
			Ray ray = new Ray(gl,scr_w,scr_h,x_pos,y_pos);
			
			boolean hit = false;
			float dist = LARGE_NUM;
			for(int i = 0; i < cube_scan; i++){
				int[] c = cube_sides.get(i);
				Cube cube = Cubes[c[0]][c[1]][c[2]];
				if (cube != null){
					for (int j = 0; j < 12; j++){
						float[] isct = new float[3];
						if(Triangle.intersectRayAndTriangle(ray, cube.triangles.get(j), isct) == 1) {
							float t_dist = Vector.dist(isct, ray.P0);
							if ( t_dist < dist) {
								dist = t_dist;
								hit = true;
								DOWN = new int[4];
								DOWN[0] = cube.x_pos;
								DOWN[1] = cube.y_pos;
								DOWN[2] = cube.z_pos;
								DOWN[3] = cube.triangles.get(j).face;
								}
							}
						}
					}
				}
			// A hit starts a slab drag (CUBE_GRABBED); a miss starts a camera orbit
			// (CUBE_LOOSE).
			if (hit){
				STATE = CUBE_GRABBED;
				ON_MOVE = true;
			}else{
				DOWN = null;
				STATE = CUBE_LOOSE;
			}
			ON_DOWN = false;
		}
		// ************************* DRAW 2D OBJECTS **************************
		gl.glDisable(GL10.GL_LIGHTING);
		// The overlay is drawn unlit in an orthographic projection in pixel units, with the origin
		// at the bottom-left.
		gl.glMatrixMode(GL10.GL_PROJECTION); // define view transform
		gl.glLoadIdentity();
		gl.glOrthof(0, scr_w, 0, scr_h, 0, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);  // define view transform
		gl.glLoadIdentity();
		
		if (TIMED){
			// The timer texture is redrawn only when the whole-second count changes, for example
			// from 999 ms to 1015 ms; otherwise the uploaded bitmap is reused.
			long pre = GAME_TIME / 1000;
			GAME_TIME += dt;
			if (GAME_TIME / 1000 != pre)
				resetTex(gl,timer.tex);
			this.DrawView(gl,timer);
		}
		this.DrawView(gl,play);
		this.DrawView(gl,menu);
		
		// Restores the perspective projection, since the next frame resets only the modelview
		// matrix.
		gl.glMatrixMode(GL10.GL_PROJECTION); // define view transform
		gl.glLoadIdentity();
		GLU.gluPerspective(gl,45.0f, (float)scr_w / (float)scr_h,0.1f,100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);  // define view transform
		gl.glLoadIdentity();
	}

	/* *******************************************************
	 * 2DDraw
	 * *******************************************************
	 */	
	
	private void DrawView(GL10 gl, ViewObject in) {
		// Places the ViewObject by a translate then a scale in pixel space and draws it with its
		// own texture; resetting the modelview first keeps objects from inheriting each other's
		// transforms.
		gl.glLoadIdentity();
		gl.glTranslatef(in.translate[0], in.translate[1], 0);
		gl.glScalef(in.scale[0], in.scale[1], 1);
		in.draw(gl,textureIDs[in.tex]);
	}
	
	
	/* *******************************************************
	 * loadTextures(GPU DATA TRANSFER)
	 * *******************************************************
	 */
	public void loadLevel(GL10 gl, Context context) {
				

		// Runs once per surface change and needs CUBE_SIZE, TIMER_W, TIMER_H and ICO already set;
		// BitmapDrawer receives the surface height.
		bmpd = new BitmapDrawer(context,scr_h);
		
		// SIZE OF TEXTURE MAP!!
		textureIDs = new int[TEXTURE_COUNT];
		// All 35 names are generated at once: indices 0 to 5 become the face stickers, 6 the
		// timer, 7 the NO_TEX side, 8 and 9 the icons, and the rest keep an unfilled 2x2 bitmap.
		gl.glGenTextures(textureIDs.length,textureIDs,0);
				
		for (int i = 0; i < textureIDs.length; i++) {
			// Create Linear Filtered Texture
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[i]);
			// Linear filtering and edge clamping are set on each texture while it is bound.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			//Texture edges
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);
			Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888); //dummy
			
			if (i == 0) bitmap = bmpd.getSide(this.CUBE_SIZE,cols[0],cols[7]); //LEFT
			else if (i == 1)bitmap = bmpd.getSide(this.CUBE_SIZE,cols[1],cols[7]); //FRONT
			else if (i == 2) bitmap = bmpd.getSide(this.CUBE_SIZE,cols[2],cols[7]); //RIGHT
			else if (i == 3)bitmap = bmpd.getSide(this.CUBE_SIZE,cols[3],cols[7]); //BACK
			else if (i == 4)bitmap = bmpd.getSide(this.CUBE_SIZE,cols[4],cols[7]); // TOP
			else if (i == 5)bitmap = bmpd.getSide(this.CUBE_SIZE,cols[5],cols[7]); //BOTTOM
			
			else if (i == NO_TEX) bitmap = bmpd.getSide(this.CUBE_SIZE,cols[7],cols[7]);
			else if (i == 6 ){ //TIMER
				bitmap = bmpd.drawText(TIMER_W,TIMER_H,"00:00:00.0",cols[6],Paint.Align.CENTER);
			}
			else if (i == 8) bitmap = bmpd.getPlayIco(ICO,cols[6]); // PLAYICO
			else if (i == 9) bitmap = bmpd.getMenuIco(ICO,cols[6]); // MENUICO

			
			
			// Uploads the bitmap to the bound texture, then reads and so clears a pending GL error
			// flag, and frees the bitmap's pixels, which GL has already copied.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			gl.glGetError();
			bitmap.recycle();
		}
	}

	/* *******************************************************
	 * Calculate wether single variable in SAMEDIRECTION 
	 * *******************************************************
	 */	

	private int oneDirection(int a, int b, int c){
		
		// Classifies a cubie-index step along exactly one axis: x gives FRONT (negative) or BACK,
		// y gives LEFT or RIGHT, z gives BOTTOM or TOP. A diagonal step or no step returns ERROR;
		// for example (0, 1, 0) yields RIGHT and (1, 1, 0) yields ERROR.
		if( b == 0 && c == 0 && a != 0  ){
			return  a < 0 ? FRONT : BACK;
		}else if(c == 0 && a == 0 && b != 0){
			return  b < 0 ? LEFT : RIGHT;
		}else if(a == 0 && b == 0 && c != 0){
			return  c < 0 ? BOTTOM : TOP;
		}
		
		return ERROR;
	}
	
	/* *******************************************************
	 * setRotation
	 * *******************************************************
	 */	
	
	private int setRotation(int[] last, int[] up) {
		// Maps the pressed and released cubies to one of the six AROUND codes: both hits must
		// carry the same side code, their index difference must be a single-axis step, and the
		// pair of side and step direction must appear in the table below, else ERROR. For example
		// a FRONT press at (2, 0, 1) released at (2, 1, 1) steps +1 in y, giving RIGHT and so
		// AROUND_Z_NEG, which onDrawFrame turns into slab z = 1 with ROTATING = -1.
		int dx,dy,dz;

		if(last[3] == up[3]){
			dx = up[0] - last[0];
			dy = up[1] - last[1];
			dz = up[2] - last[2];
			
			int dir = oneDirection(dx,dy,dz);
			if (dir != ERROR){
				switch(last[3]){
				case FRONT:
					switch(dir){
					case LEFT:
						return AROUND_Z_POS;
					case RIGHT:
						return AROUND_Z_NEG;
					case BOTTOM:
						return AROUND_Y_NEG;
					case TOP:
						return AROUND_Y_POS;
					}
					break;
				case BACK:
					switch(dir){
					case LEFT:
						return AROUND_Z_NEG;
					case RIGHT:
						return AROUND_Z_POS;
					case BOTTOM:
						return AROUND_Y_POS;
					case TOP:
						return AROUND_Y_NEG;
					}
					break;
				case LEFT:
					switch(dir){
					case LEFT:
						return AROUND_X_POS;
					case RIGHT:
						return AROUND_X_NEG;
					case FRONT:
						return AROUND_Y_NEG;
					case BACK:
						return AROUND_Y_POS;
					}
					break;
				case RIGHT:
					switch(dir){
					case LEFT:
						return AROUND_X_NEG;
					case RIGHT:
						return AROUND_X_POS;
					case FRONT:
						return AROUND_Y_POS;
					case BACK:
						return AROUND_Y_NEG;
					}
					break;
				case TOP:
					switch(dir){
					case FRONT:
						return AROUND_Z_POS;
					case BACK:
						return AROUND_Z_NEG;
					case TOP:
						return AROUND_X_POS;
					case BOTTOM:
						return AROUND_X_NEG;
					}
					break;
				case BOTTOM:
					switch(dir){
					case FRONT:
						return AROUND_Z_NEG;
					case BACK:
						return AROUND_Z_POS;
					case TOP:
						return AROUND_X_NEG;
					case BOTTOM:
						return AROUND_X_POS;
					}
					break;
				}
			}
		}
		return ERROR;
	}

	/* *******************************************************
	 * Touch events
	 * *******************************************************
	 */


	public boolean onTouchEvent(final MotionEvent event) {
		// Only records input for onDrawFrame, using raw screen coordinates; the button hit tests
		// flip y by the surface height to match the bottom-up overlay.
		boolean flag = true;
		float x_ = event.getRawX();
		float y_ = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Presses are ignored while a slab turns. The menu icon opens options, the play icon
			// asks to quit, and a press elsewhere is recorded only if no earlier gesture is still
			// being handled.
			if (ROTATING == 0){
				if (menu.inRect(new PointF(x_,this.trueheight - y_ ))){
					OpenMenu();
					break;
				} else if (play.inRect(new PointF(x_,this.trueheight - y_))) {
					AskQuit();
					break;
				} 
				if (!ON_UP && !ON_MOVE && !ON_DOWN){
					// MOVE_POINT starts equal to DOWN_POINT, so an orbit begins with a zero delta.
					DOWN_POINT = new PointF(x_,y_);
					MOVE_POINT.x = DOWN_POINT.x;
					MOVE_POINT.y =  DOWN_POINT.y;
					ON_DOWN = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Updated on every move, whether the gesture grabs a cubie or orbits the camera.
			MOVE_POINT = new PointF(x_,y_);
			break;
		case MotionEvent.ACTION_UP:
			// A release matters only after a successful grab; an orbit simply stops when
			// MOVE_POINT stops changing.
			if (ON_MOVE && STATE == CUBE_GRABBED){
				ON_MOVE = false;
				ON_UP = true;
			}
			break;
		default:
			// Other actions are reported as unhandled.
			flag = false;
			break;
		}

		return flag;
	}

	/* *******************************************************
	 * INITSOUND
	 * *******************************************************
	 */

	
	
	public void InitSound() {
		// SoundMap index 0 is the turn sound that onDrawFrame plays through PlaySound(0, ...).
		SoundMap = new ArrayList<Integer>();

		((MainActivity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A surface change calls this again, so the previous pool is released first.
		if (soundPool != null) soundPool.release();
		// At most two sounds play at once, on the music stream that setVolumeControlStream ties to
		// the volume keys.
		soundPool = new SoundPool(2,AudioManager.STREAM_MUSIC,0);
		
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Any completed load enables playback; with one sample, that is the turn sound.
				loaded = true;
			}
		});
		
		SoundMap.add(soundPool.load(context,R.raw.woosh,1));
		
		
	}
	
	/* *******************************************************
	 * Rotation
	 * *******************************************************
	 */	

	public void rotateFaces(int[] field, int x_rot, int y_rot, int z_rot) {
		// Applies a finished quarter turn to the sticker values. It walks the ring of 4 * CUBE_DIM
		// stickers around the chosen slab in a fixed circular order, rotates that list by CUBE_DIM
		// positions (one side's strip) and writes it back in the same order, so each strip lands
		// on the neighbouring side. For a 3-wide cube the list holds 12 stickers and shifts by 3.
		ArrayList<Integer> faces_temp = new ArrayList<Integer>();
		
		int T = CUBE_DIM - 1, count;
		

		if (x_rot != 0){ // rotation around x axes
			int x = field[0];

			// Read
			for (int i = 0; i<=T; i++) {faces_temp.add(Cubes[x][i][0].faces[Cube.CUBE_TEX_BOTTOM]);}
			for (int i = 0; i<=T; i++) {faces_temp.add(Cubes[x][T][i].faces[Cube.CUBE_TEX_RIGHT]);}
			for (int i = T; i>=0; i--) {faces_temp.add(Cubes[x][i][T].faces[Cube.CUBE_TEX_TOP]);}
			for (int i = T; i>=0; i--) {faces_temp.add(Cubes[x][0][i].faces[Cube.CUBE_TEX_LEFT]);}
			
			
			int size = faces_temp.size();
			
			// Manage
			if ( x_rot > 0 ){
				for (int i = 0; i<=T; i++){
					int face = faces_temp.get(size-1);
					faces_temp.remove(size-1);
					faces_temp.add(0,face);
				}
					
			}else {
				for (int i = 0; i<=T; i++){
					int face = faces_temp.get(0);
					faces_temp.remove(0);
					faces_temp.add(face);
				}				
			}

			
			count = 0; // write back
			// Writing back in the read order is what turns the list shift into a ring rotation; a
			// write loop's direction must always match its read loop.
			for (int i = 0; i<=T; i++) {Cubes[x][i][0].faces[Cube.CUBE_TEX_BOTTOM] = faces_temp.get(count); count++;}
			for (int i = 0; i<=T; i++) {Cubes[x][T][i].faces[Cube.CUBE_TEX_RIGHT] = faces_temp.get(count); count++;}
			for (int i = T; i>=0; i--){Cubes[x][i][T].faces[Cube.CUBE_TEX_TOP] = faces_temp.get(count); count++;}
			for (int i = T; i>=0; i--) {Cubes[x][0][i].faces[Cube.CUBE_TEX_LEFT] = faces_temp.get(count); count++;}
			
			// ACTUALLY ROTATE SIDE TOO
			int[][] side;
			// When the slab is an outer layer, the face lying in it also turns by 90 degrees
			// through rotateSide. The sign given to rotateSide is negated for x and z but not for
			// y, so it has to be revisited if a ring order or shift direction changes.
			if (x == 0){
				side = new int[CUBE_DIM][CUBE_DIM];
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						side[i][j] = Cubes[0][i][j].faces[Cube.CUBE_TEX_BACK];
				
				side = rotateSide(side, -x_rot);
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						Cubes[0][i][j].faces[Cube.CUBE_TEX_BACK] = side[i][j];
			} else if (x == CUBE_DIM-1){
				side = new int[CUBE_DIM][CUBE_DIM];
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						side[i][j] = Cubes[CUBE_DIM-1][i][j].faces[Cube.CUBE_TEX_FRONT];
				
				side = rotateSide(side, -x_rot);
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						Cubes[CUBE_DIM-1][i][j].faces[Cube.CUBE_TEX_FRONT] = side[i][j];
			}
			
		} else if (y_rot != 0){ // rotation around y axes

			int y = field[1];
			
			// Same scheme around y, with a ring of BOTTOM, FRONT, TOP and BACK stickers.
			for (int i = 0; i<=T; i++) {faces_temp.add(Cubes[i][y][0].faces[Cube.CUBE_TEX_BOTTOM]);}
			for (int i = 0; i<=T; i++) {faces_temp.add(Cubes[T][y][i].faces[Cube.CUBE_TEX_FRONT]);}
			for (int i = T; i>=0; i--) {faces_temp.add(Cubes[i][y][T].faces[Cube.CUBE_TEX_TOP]);}
			for (int i = T; i>=0; i--) {faces_temp.add(Cubes[0][y][i].faces[Cube.CUBE_TEX_BACK]);}
			
			int size = faces_temp.size();
			if (y_rot < 0 ){
				for (int i = 0; i<=T; i++){
					int face = faces_temp.get(size-1);
					faces_temp.remove(size-1);
					faces_temp.add(0,face);
				}
					
			}else {
				for (int i = 0; i<=T; i++){
					int face = faces_temp.get(0);
					faces_temp.remove(0);
					faces_temp.add(face);
				}
			}

			count = 0; //write back	
			for (int i = 0; i<=T; i++) {Cubes[i][y][0].faces[Cube.CUBE_TEX_BOTTOM] = faces_temp.get(count); count++;}
			for (int i = 0; i<=T; i++) {Cubes[T][y][i].faces[Cube.CUBE_TEX_FRONT] = faces_temp.get(count); count++;}
			for (int i = T; i>=0; i--){ Cubes[i][y][T].faces[Cube.CUBE_TEX_TOP] = faces_temp.get(count); count++;}
			for (int i = T; i>=0; i--) {Cubes[0][y][i].faces[Cube.CUBE_TEX_BACK] = faces_temp.get(count); count++;}
			
			// ACTUALLY ROTATE SIDE TOO
			int[][] side;
			if (y == 0){
				side = new int[CUBE_DIM][CUBE_DIM];
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						side[i][j] = Cubes[i][0][j].faces[Cube.CUBE_TEX_LEFT];
				
				side = rotateSide(side, y_rot);
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						Cubes[i][0][j].faces[Cube.CUBE_TEX_LEFT] = side[i][j];
			} else if (y == CUBE_DIM-1){
				side = new int[CUBE_DIM][CUBE_DIM];
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						side[i][j] = Cubes[i][CUBE_DIM-1][j].faces[Cube.CUBE_TEX_RIGHT];
				
				side = rotateSide(side, y_rot);
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						Cubes[i][CUBE_DIM-1][j].faces[Cube.CUBE_TEX_RIGHT] = side[i][j];
			}
			
		}else if (z_rot != 0){ // rotation around z axes
			
			int z = field[2];
							
			// Same scheme around z, with a ring of BACK, RIGHT, FRONT and LEFT stickers.
			for (int i = 0; i<=T; i++) {faces_temp.add(Cubes[0][i][z].faces[Cube.CUBE_TEX_BACK]);}
			for (int i = 0; i<=T; i++) {faces_temp.add(Cubes[i][T][z].faces[Cube.CUBE_TEX_RIGHT]);}
			for (int i = T; i>=0; i--) {faces_temp.add(Cubes[T][i][z].faces[Cube.CUBE_TEX_FRONT]);}
			for (int i = T; i>=0; i--) {faces_temp.add(Cubes[i][0][z].faces[Cube.CUBE_TEX_LEFT]);}
			
			int size = faces_temp.size();

			if (z_rot < 0){
				for (int i = 0; i<=T; i++){
					int face = faces_temp.get(size-1);
					faces_temp.remove(size-1);
					faces_temp.add(0,face);
				}
					
			}else {
				for (int i = 0; i<=T; i++){
					int face = faces_temp.get(0);
					faces_temp.remove(0);
					faces_temp.add(face);
				}				
			}

			count = 0;
			for (int i = 0; i<=T; i++) {Cubes[0][i][z].faces[Cube.CUBE_TEX_BACK] = faces_temp.get(count); count++;}
			for (int i = 0; i<=T; i++) {Cubes[i][T][z].faces[Cube.CUBE_TEX_RIGHT] = faces_temp.get(count); count++;}
			for (int i = T; i>=0; i--) {Cubes[T][i][z].faces[Cube.CUBE_TEX_FRONT] = faces_temp.get(count); count++;}
			for (int i = T; i>=0; i--) {Cubes[i][0][z].faces[Cube.CUBE_TEX_LEFT] = faces_temp.get(count); count++;}
			
			// ACTUALLY ROTATE SIDE TOO
			int[][] side;
			if (z == 0){
				side = new int[CUBE_DIM][CUBE_DIM];
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						side[i][j] = Cubes[i][j][0].faces[Cube.CUBE_TEX_BOTTOM];
				
				side = rotateSide(side, - z_rot);
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						Cubes[i][j][0].faces[Cube.CUBE_TEX_BOTTOM] = side[i][j];
			} else if (z == CUBE_DIM-1){
				side = new int[CUBE_DIM][CUBE_DIM];
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						side[i][j] = Cubes[i][j][CUBE_DIM-1].faces[Cube.CUBE_TEX_TOP];
				
				side = rotateSide(side,-z_rot);
				for (int i = 0; i < CUBE_DIM; i++)
					for (int j = 0; j < CUBE_DIM; j++)
						Cubes[i][j][CUBE_DIM-1].faces[Cube.CUBE_TEX_TOP] = side[i][j];
			}
		}
	}
	
	/* *******************************************************
	 * PLAYSOUND
	 * *******************************************************
	 */	
	
	private void PlaySound(final int id,final float speed) {
		
		// Does nothing when sound is off or the sample has not loaded. Volume is the music
		// stream's current level over its maximum, for example 7 of 15 gives about 0.47, and the
		// play call is posted to the UI thread.
		if (SOUND){
	        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        final float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        final float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			final float volume = actualVolume / maxVolume;

			// only play once the sound has been loaded
			if (loaded) {
				((MainActivity)context).runOnUiThread(new Runnable(){ 
				    public void run(){ 
				    	soundPool.play(SoundMap.get(id),volume,volume,1,0,speed);

				    }
				});
			}
		}
	}
	
	/**
	 * Asks MainActivity for the options screen through runOnUiThread; context must be a
	 * MainActivity for the cast to succeed.
	 */
	private void OpenMenu(){
		((MainActivity)context).runOnUiThread(new Runnable(){ 
		    public void run(){ 
		    	((MainActivity)context).openOptions();

		    }
		});
	}
	
	/* *******************************************************
	 * RotateSide
	 * *******************************************************
	 */	

	private int[][] rotateSide(int[][] side, int rot) {
		// Returns a new square array turned 90 degrees. For rot > 0, res[i][j] = side[n-1-j][i],
		// so in a 3x3 res[0][0] takes side[2][0]; for rot of 0 or less, res[i][j] =
		// side[j][n-1-i], so res[0][0] takes side[0][2]. The input array is left untouched.
		int[][] res = new int[side.length][side.length];
		int size = res.length;
		
		if (rot > 0){
			for (int i = 0; i < size; i++)
				for (int j = 0; j < size; j++)
					res[i][j] = side[size-1-j][i];
			
		}else{
			for (int i = 0; i < size; i++)
				for (int j = 0; j < size; j++)
					res[i][j] = side[j][size-1-i];
		}
		return res;
	}

	/**
	 * Persists only the outer stickers, six faces of CUBE_DIM² each, keyed by side name plus the
	 * two in-face indices as decimal text (FRONT12 for y 1, z 2). It also stores the camera
	 * angles, the game time and the SAVED flag that makes InitObjects restore this state; commit
	 * writes synchronously.
	 */
	public void saveCube(){
				
		SharedPreferences.Editor edit = context.getSharedPreferences("RUBIK",Context.MODE_PRIVATE).edit();
		edit.putInt("CUBE_DIM",CUBE_DIM);
		// save cubes
		

		for (int z = 0; z < CUBE_DIM; z++)
			for (int y = 0; y < CUBE_DIM; y++){
				edit.putInt("FRONT"+String.valueOf(y)+String.valueOf(z),Cubes[CUBE_DIM-1][y][z].faces[Cube.CUBE_TEX_FRONT]);
				edit.putInt("BACK"+String.valueOf(y)+String.valueOf(z),Cubes[0][y][z].faces[Cube.CUBE_TEX_BACK]);
			}
				
		for (int x = 0; x < CUBE_DIM; x++)
			for (int y = 0; y < CUBE_DIM; y++){
				edit.putInt("TOP"+String.valueOf(x)+String.valueOf(y),Cubes[x][y][CUBE_DIM-1].faces[Cube.CUBE_TEX_TOP]);
				edit.putInt("BOTTOM"+String.valueOf(x)+String.valueOf(y),Cubes[x][y][0].faces[Cube.CUBE_TEX_BOTTOM]);
			}
		
		for (int x = 0; x < CUBE_DIM; x++)
			for (int z = 0; z < CUBE_DIM; z++){
				edit.putInt("RIGHT"+String.valueOf(x)+String.valueOf(z),Cubes[x][CUBE_DIM-1][z].faces[Cube.CUBE_TEX_RIGHT]);
				edit.putInt("LEFT"+String.valueOf(x)+String.valueOf(z),Cubes[x][0][z].faces[Cube.CUBE_TEX_LEFT]);
			}
		
		
		// save angles and time
		edit.putFloat("ANGLEX", rotation_x);
		edit.putFloat("ANGLEY", rotation_y);
		edit.putLong("GAME_TIME", GAME_TIME);
		
		edit.putBoolean("SAVED", true);
		edit.commit();
		
	}
	
	/**
	 * Mirror of saveCube that writes into the Engine's face arrays, so it must run after the
	 * Engine is built and before LinkCubes shares those arrays with Cubes. Missing sticker keys
	 * read as 0 and missing angles as π/4.
	 */
	private void loadGame(){
		
		SharedPreferences pref = context.getSharedPreferences("RUBIK",Context.MODE_PRIVATE);
		
		for (int z = 0; z < CUBE_DIM; z++)
			for (int y = 0; y < CUBE_DIM; y++){
				engine.Cubes[CUBE_DIM-1][y][z][Cube.CUBE_TEX_FRONT] = pref.getInt("FRONT"+String.valueOf(y)+String.valueOf(z), 0);
				engine.Cubes[0][y][z][Cube.CUBE_TEX_BACK] = pref.getInt("BACK"+String.valueOf(y)+String.valueOf(z), 0);
			}
				
		for (int x = 0; x < CUBE_DIM; x++)
			for (int y = 0; y < CUBE_DIM; y++){
				engine.Cubes[x][y][CUBE_DIM-1][Cube.CUBE_TEX_TOP] = pref.getInt("TOP"+String.valueOf(x)+String.valueOf(y), 0);
				engine.Cubes[x][y][0][Cube.CUBE_TEX_BOTTOM] = pref.getInt("BOTTOM"+String.valueOf(x)+String.valueOf(y), 0);
			}
		
		for (int x = 0; x < CUBE_DIM; x++)
			for (int z = 0; z < CUBE_DIM; z++){
				engine.Cubes[x][CUBE_DIM-1][z][Cube.CUBE_TEX_RIGHT] = pref.getInt("RIGHT"+String.valueOf(x)+String.valueOf(z), 0);
				engine.Cubes[x][0][z][Cube.CUBE_TEX_LEFT] = pref.getInt("LEFT"+String.valueOf(x)+String.valueOf(z), 0);
			}
		
		
		// load angles and time
		rotation_x = pref.getFloat("ANGLEX", (float)(Math.PI / 4f));
		rotation_y = pref.getFloat("ANGLEY", (float)(Math.PI / 4f));
		GAME_TIME = pref.getLong("GAME_TIME",0);
	}
	
	/**
	 * Solved means every sticker on each outer face equals that face's corner sticker; the
	 * front/back pass breaks out on the first mismatch, and the other passes return false
	 * directly.
	 */
	public boolean checkSolve(){
		int front = Cubes[CUBE_DIM-1][0][0].faces[Cube.CUBE_TEX_FRONT];
		int back = Cubes[0][0][0].faces[Cube.CUBE_TEX_BACK];
		
	    boolean b = true;
		
		//###############FRONT / BACK
		for (int z = 0; z < CUBE_DIM; z++){
			for (int y = 0; y < CUBE_DIM; y++){
				if (Cubes[CUBE_DIM-1][y][z].faces[Cube.CUBE_TEX_FRONT] != front){
					b = false;
					break;
				}
				if (Cubes[0][y][z].faces[Cube.CUBE_TEX_BACK] != back){
					b = false;
					break;
				}
			}
			if (!b)
				break;
		}
		if (b){
			int top = Cubes[0][0][CUBE_DIM-1].faces[Cube.CUBE_TEX_TOP];
			int bottom = Cubes[0][0][0].faces[Cube.CUBE_TEX_BOTTOM];
			//################TOP / BOTTOM
			for (int x = 0; x < CUBE_DIM; x++){
				for (int y = 0; y < CUBE_DIM; y++){
					if (Cubes[x][y][CUBE_DIM-1].faces[Cube.CUBE_TEX_TOP] != top)
						return false;
					if (Cubes[x][y][0].faces[Cube.CUBE_TEX_BOTTOM] != bottom)
						return false;
				}
			}
			int right = Cubes[0][CUBE_DIM-1][0].faces[Cube.CUBE_TEX_RIGHT];
			int left = Cubes[0][0][0].faces[Cube.CUBE_TEX_LEFT];
			
			for (int x = 0; x < CUBE_DIM; x++){
				for (int z = 0; z < CUBE_DIM; z++){
					if (Cubes[x][CUBE_DIM-1][z].faces[Cube.CUBE_TEX_RIGHT] != right)
						return false;
					if (Cubes[x][0][z].faces[Cube.CUBE_TEX_LEFT] != left)
						return false;
				}
			}
			
		}
		else {
			return false;
		}
		return true;
			
	}

	/**
	 * Redraws a texture's bitmap and re-uploads it to the same texture name. Only index 6, the
	 * timer, has a case: GAME_TIME is formatted as HH:MM:SS with hours wrapping at 24, so
	 * 3,725,000 ms gives 01:02:05.
	 */
	private void resetTex(GL10 gl,int tex){
		Bitmap bitmap = null;
			
		
		switch (tex){
		case 6:
			String time = "";
			int sec = (int) (GAME_TIME / 1000 % 60);
			int mins = (int) (GAME_TIME / 60000 % 60);
			int hours = (int) (GAME_TIME < 3600000 ? 0 : (GAME_TIME / 3600000 % 24));
			// *****************HOURS**********************
			if (hours == 0)
				time += "00";
			else if (hours < 10)
				time += "0" + String.valueOf(hours);
			else
				time += String.valueOf(hours);
			// *****************MINUTES***********************
			time += ":";
			if (mins == 0)
				time += "00";
			else if (mins < 10)
				time += "0" + String.valueOf(mins);
			else
				time += String.valueOf(mins);
			// *****************SECONDS***********************
			time += ":";
			if (sec == 0)
				time += "00";
			else if (sec < 10)
				time += "0" + String.valueOf(sec);
			else
				time += String.valueOf(sec);
			
			bitmap = bmpd.drawTexter(TIMER_W/2,TIMER_H/2,time,cols[6],Paint.Align.CENTER);
			break;
		}
		// Rebinding the existing name lets texImage2D replace the old image in place rather than
		// allocating a new texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[tex]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		//Texture edges
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glGetError();
		bitmap.recycle();		
	}
	
	/**
	 * Runs from onDrawFrame when RESTARTING is set: re-reads TIMED, scrambles the Engine, rebuilds
	 * the shell cubies and resets both camera angles; the clock is zeroed only in timed mode.
	 */
	public void restartCube(){
		SharedPreferences pref = context.getSharedPreferences("RUBIK",Context.MODE_PRIVATE);
		TIMED = pref.getBoolean("TIMED", true);
		engine.randomize();
		LinkCubes();
		if (TIMED) this.GAME_TIME = 0;
		rotation_x = (float) (1/4.0 * Math.PI); 
		rotation_y= (float) (1/4.0 * Math.PI); 
	}

	/**
	 * Posts the restart question to MainActivity on the UI thread, since onDrawFrame runs on the
	 * GLSurfaceView render thread.
	 */
	private void askRestart(){
		((MainActivity)context).runOnUiThread(new Runnable(){ 
		    public void run(){ 
		    	((MainActivity)context).AskRestartCube();

		    }
		});
	}

	/**
	 * Surface height, used to flip touch y into the overlay's bottom-up coordinates.
	 */
	private int trueheight;
	/**
	 * SPEED preference divided by 100; drives ROTATE_TIMER and the playback rate of the turn
	 * sound.
	 */
	float speed = 1.0f;

	/**
	 * Posts the finishing time in ms to MainActivity on the UI thread.
	 */
	private void submitScore(final long time){
		((MainActivity)context).runOnUiThread(new Runnable(){ 
		    public void run(){ 
		    	((MainActivity)context).SubmitLevel(time);
		    }
		});
	}

	/**
	 * Triggered by the play icon; posts MainActivity.askQuit to the UI thread.
	 */
	private void AskQuit(){
		((MainActivity)context).runOnUiThread(new Runnable(){ 
		    public void run(){ 
		    	((MainActivity)context).askQuit();

		    }
		});
	}
}
