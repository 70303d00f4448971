/*
 * A GLSurfaceView that sets up a fixed 320x480 orthographic world, loads textures when the surface
 * is created and releases them when it is destroyed, and hands each frame and each touch-down to a
 * pluggable engine. Touches arrive on the UI thread, are copied and queued to the GL thread, and
 * the renderer scales them into world units before calling the engine. As a result, both engine
 * callbacks run on the renderer thread.
 */
package org.valnolio.card.spite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView
{	
	interface IEngine
	{
		/**
		 * The world that glOrthof sets up and that touches are scaled to.
		 */
		short WORLD_WIDTH = 320;
		short WORLD_HEIGHT = 480;
		short TOPBAR_PADDING = 5; 
		short TOPBAR_HEIGHT = 50; 
		
		void draw (GL10 gl);
		void actionEvent(int x, int y);
	}
	
	class GLViewRenderer implements Renderer 
	{
		private Context context;
		private IEngine engine;
		/**
		 * Set in onSurfaceChanged and read in onTouchEvent. Both run on the GL thread, because
		 * touches reach the renderer through queueEvent.
		 */
		private int width;
		private int height;
		
		public GLViewRenderer (Context context) 
		{
			this.context = context;
		}

		public void setEngine(IEngine engine)
		{
			this.engine = engine;
		}
		
		public boolean onTouchEvent(MotionEvent event) 
		{
			// Scale screen coordinates to the 320x480 world and flip y so the origin is at the bottom
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				float sx = 1.0f;
				float sy = 1.0f;
				// For example, a width of 640 gives sx = 0.5, so a touch at x = 600 maps to 300. A
				// width of 0, before the first onSurfaceChanged, keeps the scale at 1.
				if(width != IEngine.WORLD_WIDTH && width > 0)
					sx = IEngine.WORLD_WIDTH/(float)width;
				final int x = (int)(event.getX()*sx);
				if(height != IEngine.WORLD_HEIGHT && height > 0)
					sy = IEngine.WORLD_HEIGHT/(float)height;
				final int y = (int)(event.getY()*sy);
				// A touch at the top edge, y = 0, reaches the engine as 480.
				engine.actionEvent(x, IEngine.WORLD_HEIGHT-y);
			}
			return true;
		}
		
		public void onSurfaceCreated (GL10 gl, EGLConfig config) 
		{
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			gl.glClearColor(0.5f, 0.5f, .5f, 1);
			gl.glShadeModel(GL10.GL_FLAT);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_DITHER);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// Runs for every new surface, so textures are loaded into the GL context that is
			// current.
			TextureCache.loadTexture(context, gl);
		}

		public void onSurfaceChanged (GL10 gl, int width, int height) 
		{
			this.width = width;
			this.height = height;
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Maps world units onto the whole viewport whatever the screen's aspect ratio, so the
			// world stretches to fill it.
			gl.glOrthof(0, IEngine.WORLD_WIDTH, 0, IEngine.WORLD_HEIGHT, 0, 1);		
			gl.glShadeModel(GL10.GL_FLAT);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glClearColor(0.5f, 0.5f, .5f, 1.0f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		}

		public void onDrawFrame (GL10 gl)
		{
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			// Until setEngine is called, frames draw nothing from the engine.
			if(engine != null) 
				engine.draw(gl);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}		
	}

	private GLViewRenderer renderer;

	public GLView (Context context)
	{
		super(context);
		init(context);
	}

	public GLView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init (Context context)
	{
		renderer = new GLViewRenderer(context);
		// Starts the renderer thread. Both constructors call init, so each view gets a single
		// renderer.
		setRenderer(renderer);
	}
	
	public void setEngine(IEngine engine)
	{
		renderer.setEngine(engine);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		TextureCache.releaseTexture();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The framework recycles the event after dispatch, so hand a copy to the GL thread
		final MotionEvent copy = MotionEvent.obtain(event);
		queueEvent(new Runnable(){
			@Override
			public void run() {
				renderer.onTouchEvent(copy);
				// The copy is used only once, so it is returned to the pool here on the GL thread.
				copy.recycle();
			}});
		// Consumes every touch so the rest of the gesture keeps coming, though only ACTION_DOWN
		// reaches the engine.
		return true;
	}

}
