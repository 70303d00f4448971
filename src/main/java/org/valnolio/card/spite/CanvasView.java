/*
 * Hosts the game on a SurfaceView that registers itself as its own surface callback. On surface
 * creation it loads BitmapCache and starts a CanvasThread, which repeatedly locks the surface and
 * calls draw; draw passes the canvas to the engine. Touch-downs reach the engine as integer
 * coordinates. A size change rescales the shared layout sizes in CardUI and CanvasMesh from the
 * old world size to the new one before the engine repositions. On destruction the thread is joined
 * before the bitmaps are recycled.
 */
package org.valnolio.card.spite;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.valnolio.card.ui.CardUI;
import org.valnolio.card.ui.view.CanvasMesh;

public class CanvasView extends SurfaceView implements SurfaceHolder.Callback{
	
	private CanvasThread thread;                                  //The main thread for Canvas
	/**
	 * May be null; draw and touch handling then do nothing.
	 */
	private CanvasEngine engine;                                  //Reference to the engine running the game    
	
	/**
	 * Constructor
	 */
	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this registration surfaceCreated never fires, so no textures load and no draw
		// thread starts.
		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        init(context);
	}
	
	public CanvasView(Context context){
		super(context);
		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        init(context);
	}
	
	/**
	 * Init the data
	 * @param context
	 */
	private void init(Context context){
		
	}
	
	
	/**
	 * Set the game engine being run
	 * @param engine
	 */
	public void setEngine(CanvasEngine engine){
		this.engine=engine;
	}
	
	/**
	 * Draw the current state of the game engine
	 */
	@Override
         public void draw(Canvas canvas){
		if(engine!=null)
			engine.draw(canvas);
        }
		
	/**
	 * Handle the action listeners here
	 */
	@Override
         public boolean onTouchEvent(MotionEvent event) {
        
		// Only the first finger going down is forwarded; moves and lifts are ignored. Returning
		// true for every event keeps the rest of the gesture coming to this view.
		if(event.getAction()==MotionEvent.ACTION_DOWN && engine!=null){
			int tx=(int)event.getX();
			int ty=(int)event.getY();

			engine.actionEvent(tx,ty);
		}
		
		return true;
        }
	
	/**
	 * Handle the resize of the Canvas
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Each size is multiplied by the new dimension and divided by the current world dimension.
		// Example: a height of 50 with world height 800 and a new height of 1600 becomes 50 * 1600
		// / 800 = 100.
		CardUI.HEIGHT=CardUI.HEIGHT * height / CanvasEngine.WORLD_HEIGHT;
		CardUI.WIDTH = CardUI.WIDTH * width / CanvasEngine.WORLD_WIDTH;
		
		CanvasMesh.BUTTON_HEIGHT=CanvasMesh.BUTTON_HEIGHT * height / CanvasEngine.WORLD_HEIGHT;
		CanvasMesh.BUTTON_WIDTH = CanvasMesh.BUTTON_WIDTH * width / CanvasEngine.WORLD_WIDTH;
		
		CanvasMesh.FONT_TOP_PADDING=CanvasMesh.FONT_TOP_PADDING * height / CanvasEngine.WORLD_HEIGHT;
		
		CanvasMesh.FONT_HEIGHT=CanvasMesh.FONT_HEIGHT * height / CanvasEngine.WORLD_HEIGHT;
		CanvasMesh.FONT_WIDTH = CanvasMesh.FONT_WIDTH * width / CanvasEngine.WORLD_WIDTH;
                                            
		CanvasMesh.CLOUD_HEIGHT=CanvasMesh.CLOUD_HEIGHT * height / CanvasEngine.WORLD_HEIGHT;
		CanvasMesh.CLOUD_FONT_WIDTH = CanvasMesh.CLOUD_FONT_WIDTH * width / CanvasEngine.WORLD_WIDTH;
                                          
		CanvasMesh.CLOUD_FONT_HEIGHT=CanvasMesh.CLOUD_FONT_HEIGHT * height / CanvasEngine.WORLD_HEIGHT;
		CanvasMesh.CLOUD_TOP_PADDING = CanvasMesh.CLOUD_TOP_PADDING * height / CanvasEngine.WORLD_HEIGHT;
		
		CanvasMesh.CLOUD_LEFT_PADDING=CanvasMesh.CLOUD_LEFT_PADDING * width / CanvasEngine.WORLD_WIDTH;
		CanvasMesh.CLOUD_TOP_Y = CanvasMesh.CLOUD_TOP_Y * height / CanvasEngine.WORLD_HEIGHT;	
                                          
		CanvasMesh.TIME_FONT_HEIGHT=CanvasMesh.TIME_FONT_HEIGHT * height / CanvasEngine.WORLD_HEIGHT;
		CanvasMesh.TIME_FONT_WIDTH = CanvasMesh.TIME_FONT_WIDTH * width / CanvasEngine.WORLD_WIDTH;
		CanvasMesh.TIME_TOP_PADDING = CanvasMesh.TIME_TOP_PADDING * height / CanvasEngine.WORLD_HEIGHT;
		CanvasMesh.TIME_LEFT_PADDING = CanvasMesh.TIME_LEFT_PADDING * width / CanvasEngine.WORLD_WIDTH;
                                          
		CanvasMesh.ABOUT_PADDING = CanvasMesh.ABOUT_PADDING * width / CanvasEngine.WORLD_WIDTH;
		CanvasMesh.HELP_PADDING = CanvasMesh.HELP_PADDING * width / CanvasEngine.WORLD_WIDTH;
		CanvasMesh.STATS_PADDING = CanvasMesh.STATS_PADDING * width / CanvasEngine.WORLD_WIDTH;	
		CanvasMesh.PLAY_PADDING = CanvasMesh.PLAY_PADDING * width / CanvasEngine.WORLD_WIDTH;
		
		CanvasMesh.MAX_FRAME=CanvasMesh.MAX_FRAME*height/CanvasEngine.WORLD_HEIGHT;
		
		// The world size is updated only after every step, because each step divides by the old
		// size; setting it first would make every ratio 1. Later calls then rescale from this
		// size.
		CanvasEngine.WORLD_HEIGHT=height;
		CanvasEngine.WORLD_WIDTH=width;
		
		if(engine!=null){
			engine.resetPosition();
		}
	}
	
	/**
	 * Load the bitmap cache and start the thread when surface is created
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		BitmapCache.loadTexture(getContext());
		startGame();
	}
	
	/**
	 * Stop the thread and release the bitmap cache when surface is destroyed
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		// exitGame joins the draw thread first, so no frame can still be drawing when the bitmaps
		// are recycled.
		exitGame();
		BitmapCache.releaseTexture();
	}
	
	/**
	 * Manage the thread for Canvas
	 *
	 */
	class CanvasThread extends Thread{
		
		private SurfaceHolder holder;                   //Holder to the drawing surface
		/**
		 * Volatile, so a false written by exitGame on another thread is seen at the loop's next
		 * check.
		 */
		private volatile boolean running;               //Running state of the thread continuously loop
                                                                                                
		/**
		 * Constructor for initializing the thread
		 * @param surfaceHolder
		 */
		public CanvasThread(SurfaceHolder surfaceHolder){
			holder = surfaceHolder;
			running = true;
		}
		
		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			while(running){
				Canvas c=null;
				try{
					// lockCanvas returns null while the surface is unavailable, and that frame is
					// then skipped. The unlock in finally posts the frame even if drawing throws,
					// so the surface is not left locked.
					c=holder.lockCanvas(null);
					if(c!=null){
						synchronized(holder){
							CanvasView.this.draw(c);
						}
					}
				}finally{
					if(c!=null){
						holder.unlockCanvasAndPost(c);
					}
				}
				try{
					// Short pause between frames; an interrupt only cuts it short, and the loop
					// continues until running is false.
					Thread.sleep(5);
				}catch(InterruptedException e){
					//do nothing
				}
			}
		}
		
	}
        
        public  void startGame(){
            try{
            // Creates a thread only when none exists, so repeated calls do nothing; a garbage
            // collection is requested first.
            if (thread == null) {
                Runtime.getRuntime().gc();
                thread=new CanvasThread(getHolder());
                thread.start();
            }
            }catch(IllegalThreadStateException e){
                //do nothing
            }
        }
        
        /**
	 * Exit the main thread so that we can relaunch it without issues
	 * 
	 */
	public void exitGame(){
            // Clears the flag, then joins until the thread has ended, retrying after any
            // exception. Nulling the field lets startGame create a fresh thread, since a finished
            // Thread cannot be started again.
            if(thread!=null){
			thread.setRunning(false);

			boolean retry = true;
			while(retry) {
				try {
					thread.join();
					retry = false;
				} catch (Exception e) {
					
				}
			}
                                                            
			thread =null;
            }
	}
}
