/*
 * Runs a top-down desert road racing game on a SurfaceView. The constructor scales the road, coin
 * and button bitmaps to the screen and registers surface callbacks that start and join a
 * GameThread. Each onDraw spawns traffic in preDraw, moves the player by accelerometer tilt,
 * moves, crash-checks and culls the other cars, awards points for overtaking, and draws the HUD.
 * Touch input on the gas and brake icons drives the player and the engine sound. crash() shows an
 * interstitial ad on every second crash and subtracts points. Static score fields carry over to
 * any new instance.
 */
package draridor.carracingdesert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GameSurface extends SurfaceView {
	/**
	 * Lets the anonymous surface callback hand this view to CarResources and GameThread.
	 */
	GameSurface self = null;
	private Road road;
	public Car player;
	private float mouse_dx = 0;
	private float mouse_dy = 0;
	private float mouse_dx2 = 0;
	private float mouse_dy2 = 0;
	private long down_time = 0;
	/**
	 * Static, so the tilt axis picked from the first sensor event stays fixed for the process.
	 */
	private static int acc_index = -1; //Accelerometr
	private int crash_iter = 0;
	
	/**
	 * Score state is static; p5000 turns true once total_point reaches max_point, which starts at
	 * 1000, and only then do crashes cost points.
	 */
	private static int total_point = 0;
	private static int max_point = 1000;
	public static boolean p5000 = false;
	
	int mActivePointerId;
	private CarResources crx = null;
	private GameThread mainLoop;
				  private volatile double acc_rotate = 0; // Accelerometr
				  double acc_rotate_0 = 0;
				double acc_rotate_2 = 0;
	Context context;
	private SurfaceHolder holder;
	private Bitmap road_simple;
	private Bitmap tree;
	private Bitmap gas;
	private Bitmap coin;
	private Bitmap drag;
	private long random_cycle_iterator = -1;
	public List<Car> cars = new ArrayList<Car>();
	/**
	 * Keyed by time in milliseconds, used to fade "+N" texts; points_minus does the same for
	 * penalties. Two entries in the same millisecond overwrite each other.
	 */
	private Hashtable<Long,Integer> points = new Hashtable<Long,Integer>();
	private Hashtable<Long,Integer> points_minus = new Hashtable<Long,Integer>();
	private Random rand = new Random();
	public int min_x ;
	public int max_x ;
	int car_y = 0;
	public int width;
	public int height;
	private int default_car = 2;
	private float screen_k = 1;
	private Point screen_size;
	InterstitialAd interstitial = null;
	int i1 = 0;
	int tree_iter = 0;
	
  public GameSurface(Context context,InterstitialAd interstitialAd,Point screen_size) {
    super(context);
    interstitial = interstitialAd;
	this.context = context; 

    this.screen_size = screen_size;
	 width = screen_size.x;
	 height = screen_size.y;
	// width/800 is integer division before widening, so screen_k is 0 below 800 px, 1 for 800 to
	// 1599, and so on; a 720 px screen gives 0.
	screen_k = width/800;
    player = new Car(this,default_car,0,25,0,0,0,width/2,1,true,screen_k);
    self = this;
    if (mainLoop == null) {
        mainLoop = new GameThread(this);
      }
    holder = getHolder();
    holder.addCallback(new SurfaceHolder.Callback() {
		 public void surfaceDestroyed(SurfaceHolder holder) {
			if (mainLoop == null) return; // stopGame() has ended the loop
	        boolean retry = true;
	        mainLoop.setRunning(false);
	        // join is retried until it completes without an InterruptedException.
	        while (retry) {
	          try {
	        	  mainLoop.join();
	        	  mainLoop.interrupt();
	        	  mainLoop = null;
	            retry = false;
	          } catch (InterruptedException e) {
	        	  
	          }
	        }
		 }
		 public void surfaceCreated(SurfaceHolder holder) {
		 // crx is rebuilt on every surface creation and stays null until then; getCarWidth,
		 // getCarHeight and onDraw need it.
		 crx = new CarResources(self);
			// A new thread is needed because surfaceDestroyed and stopGame set mainLoop to null,
			// and a finished Thread cannot be started again.
			if (mainLoop == null) {
		        mainLoop = new GameThread(self);
		      }
			
		 mainLoop.setRunning(true);
	     mainLoop.start();
		 }
		 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		 
		 }
		  });
    
    
    // Road tile height is screen height / 5.33 and width 2.83 times that; a 1280 px tall screen
    // gives 240 by 679.
    int r_height =(int)(screen_size.y/5.33);
    int r_width = (int)(r_height*2.83);
    road_simple = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.road_simple), r_width, r_height);
    // Horizontal bounds: the road's left edge, and its right edge minus height/10.
    min_x = width/2-r_width/2;
	max_x = width/2+r_width/2-height/10;
	gas = BitmapFactory.decodeResource(getResources(), R.drawable.gas);
	coin = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.coin),25,25);
	drag = BitmapFactory.decodeResource(getResources(), R.drawable.drag);
	tree = BitmapFactory.decodeResource(getResources(), R.drawable.tree1);
  }

  /*
   * Return Bitmap by ResourceID
   */
    public Bitmap getResourceBitmap(int id){
  	  return BitmapFactory.decodeResource(getResources(), id);
  }
    public long getDistance(){
    	return player.s;
    }
    /*
	 * Return resized Bitmap
	 */
	 public static Bitmap getResizedBitmap(Bitmap srcBitmap,int newWidth, int newHeight) {
		    // Returns null if scaling throws.
		    Bitmap newBitmap= null;
		    try {
		        newBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, false);
		    } catch (Exception e){
		    }
		    return newBitmap;
		}

    private void drawInfo(Canvas canvas)
    {
    	// Scroll offset inside one tile: with tile height 240 and s = 500, start = -20, so start_y
    	// is the surface height plus 20, and p = (500/240)%10 = 2.
    	int start = (int)(player.s*-1%road_simple.getHeight());
    	int p = (int)(player.s/road_simple.getHeight())%10;
    	int start_y = holder.getSurfaceFrame().height()-start;
    	
    	// Draws trees over 8 tile rows, each at start_y minus i2 tile heights; p+i2 runs 0 to 16,
    	// with a right-hand tree at 10 and left-hand trees at 5 and 15.
    	for(int i2 = 0;i2<8;i2++)
    	{
    		
    		if((p+i2)==10) {
    			// Once the right tree scrolls above -64 px, i1 and tree_iter are given new values
    			// each frame.
    			if(start_y-road_simple.getHeight()*i2<-64) {
    				Random r = new Random();
    				this.i1 = r.nextInt(200)+65;
    				tree_iter++;
    				tree_iter%=256;
    			}
    			canvas.drawBitmap(tree, width/2+getRoadWidth()/2 - (int)(tree.getWidth()*0.3),start_y-road_simple.getHeight()*i2-50, null);
    		}if((p+i2)==15||(p+i2)==5) {
    			canvas.drawBitmap(tree, width/2-getRoadWidth()/2 - (int)(tree.getWidth()*0.75),start_y-road_simple.getHeight()*i2-50, null); 
    		}
    	}
		Paint bgPaint = new Paint();
		bgPaint.setColor(Color.argb(100, 50, 100, 80));
		Paint mPaint = new Paint();
		mPaint.setTextSize(17*screen_k);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.argb(255, 255, 255, 255));
		// HUD panel spans from x = 10 to 10 px left of the road.
		canvas.drawRoundRect (new RectF(10,81,width/2-road_simple.getWidth()/2-10,201), 10, 10, bgPaint);
		// Speed is shown as v*4.9 and distance as s/20 metres.
		canvas.drawText((int)(player.v*4.9) +" km/H", 20, 111, mPaint);
		canvas.drawText((int)(getDistance()/20)+" m", 20, 17*screen_k+40+71, mPaint);
		
		Paint myPaint = new Paint();
		myPaint.setTextSize(30);
		myPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		myPaint.setColor(Color.argb(255, 245, 199, 17));
		myPaint.setAntiAlias(true);
		canvas.drawBitmap(coin, 20, 161, null);
		 
		boolean coin_draw = false;
		for (Enumeration<Long> e_point = points.keys(); e_point.hasMoreElements();) {
			coin_draw = true;
		    Long time = e_point.nextElement();
		    int point = points.get(time);
		    long cur_time = System.currentTimeMillis();
		    // opacity grows by 1 every 20 ms; alpha is 255-5*opacity, and the text drifts down by
		    // opacity px. An entry is removed once opacity exceeds 30 (about 620 ms), so alpha
		    // never falls below 100.
		    int opacity = (int)(cur_time-time)/20;
		    myPaint.setColor(Color.argb(255-opacity*5, 245, 199, 17));
		    int point_x = width/2;
		    
		    // 100 is drawn a quarter road right of centre, 2000 a quarter left, and 300 and 1000
		    // at centre.
		    if(point==100) {
		    	point_x+=road_simple.getWidth()/4;
		    }
		    if(point==2000) {
		    	point_x-=road_simple.getWidth()/4;
		    }
		    canvas.drawText("+"+point, point_x, height-getCarHeight()/2+opacity, myPaint);
		    myPaint.setColor(Color.argb(255, 245, 199, 17));
		    myPaint.setTextSize(20+opacity/4);
		    canvas.drawText(""+total_point, 50, 181, myPaint);
		    if(opacity>30)points.remove(time);
		}
		int point_x_minus = width/2-50;
		// With no pending awards the total is drawn here at its normal size.
		if(!coin_draw)
			{
			myPaint.setTextSize(20*screen_k);
			canvas.drawText(""+total_point, 50, 181, myPaint);
			}
		// Skips the penalty texts when penalties are active and the score is already 0.
		if(p5000&&total_point==0)return;
		for (Enumeration<Long> e_point = points_minus.keys(); e_point.hasMoreElements();) {
		    Long time = e_point.nextElement();
		    int point = points_minus.get(time);
		    long cur_time = System.currentTimeMillis();
		    int opacity = (int)(cur_time-time)/20;
		    myPaint.setColor(Color.argb(255-opacity*5, 255, 0, 0));
		    canvas.drawText("-"+point, point_x_minus, height/2+opacity+71, myPaint);
		    if(opacity>30)points_minus.remove(time);
		}
	
		
    }
    
    private void preDraw()
    {
    	long distance = getDistance();
    	crx.engine(-1);
    	
    	// A traffic wave spawns each time s/20/200 changes, i.e. every 4000 units. With s = 80000
    	// the wave is 20, giving 2 same-direction cars and 2/2+1 = 2 oncoming cars; the first
    	// count is capped at 6.
    	if(random_cycle_iterator!=getDistance()/20/200 ) {
    	random_cycle_iterator = distance/20/200;
    	int cars_count = (int)(random_cycle_iterator/20+1);
    	if(cars_count>6)cars_count = 6;
    	for(int i = 0;i<cars_count;i++)
    	{
    		// Lanes 2 and 3 move with the player (vector 1), at centre or a quarter road right.
    		// Lane 3 gets speed 13 to 14, lane 2 gets 13 to 19.
    		int road = 2+rand.nextInt(500)%2;
    		int x_pos=width/2+road_simple.getWidth()/4*(road-2);
    		int speed = 13+rand.nextInt(7);
    		if(road-2==1) {
    			speed =13+rand.nextInt(2);
    		}
    		// Start position is past the farthest car already in that lane plus up to 999, so cars
    		// queue instead of overlapping.
    		cars.add(new Car(this,rand.nextInt(7),road,speed,getFarCarDistance(road)+rand.nextInt(1000),speed/2,1,x_pos,1,false,screen_k));
    	}
    	for(int i = 0;i<cars_count/2+1;i++)
    	{
    		// Lanes 0 and 1 are oncoming (vector -1), left of centre. Lane 0 gets speed 4 to 7,
    		// lane 1 gets 7 to 10.
    		int road = 0+rand.nextInt(1000)%2;
    		int x_pos=width/2-(road+1)*(road_simple.getWidth()/4)+road_simple.getWidth()/15;
    		int speed = 7+rand.nextInt(4);
    		if(road==0) {
    			speed =4+rand.nextInt(4);
    		}
    		cars.add(new Car(this,rand.nextInt(7),road,speed,getFarCarDistance(road)+rand.nextInt(1000),speed/2,1,x_pos,-1,false,screen_k));
    	}
    	}
    }
    
    
    /*
     * CAR methods
     */
    public int getCarWidth(){
    	return crx.CAR_WIDTH;
    	
    }
    public int getCarHeight(){
    	return crx.CAR_HEIGHT;
    	
    }
    /*
     * ROAD methods
     */
    public int getRoadWidth(){
    	 return road_simple.getWidth();
    	 
    }
    /**
     * Returns the largest s among cars in the lane, or distance plus screen height if that is
     * larger or the lane is empty.
     */
    private long getFarCarDistance(int road_line)
    {
    	Iterator<Car> icars = cars.iterator();
    	long distance = getDistance()+height;
    	while(icars.hasNext())
    	{
    		Car car = icars.next();
    		if(car.road_line==road_line){
    			
    			if(distance<car.s)distance = car.s;
    		}
    	}
    	return distance;
    }
    /**
     * Finds the car directly ahead of c in its lane. In lanes above 1 that is the smallest s
     * greater than c.s; in lanes 0 and 1 it is the largest s below c.s. Returns null if none.
     */
    public Car getNearestCar(Car c)
    {
    	Iterator<Car> icars = cars.iterator();
    	Car nearest_car = null;
    	while(icars.hasNext())
    	{
    		Car car = icars.next();
    		if(c!=car){
    		if(car.road_line>1){
    			if(car.road_line==c.road_line&&c.s<car.s){
    		  if(nearest_car!=null)
    		  {
    			if(nearest_car.s>car.s) nearest_car = car;
    		  } else nearest_car = car;
    		 }
    		}
    		if(car.road_line<=1){
    			if(car.road_line==c.road_line&&c.s>car.s){
    		  if(nearest_car!=null)
    		  {
    			if(nearest_car.s<car.s) nearest_car = car;
    		  } else nearest_car = car;
    		 }
    		}
    		}
    	}
    	
    	// The player counts as occupying both road_line and road_line_2 and is chosen by the same
    	// nearest rule.
    	if(c.road_line<=1&&c.s>player.s&&(player.road_line==c.road_line||player.road_line_2==c.road_line)){
  		  if(nearest_car!=null)
		  {
  			if(nearest_car.s<player.s) nearest_car = player;
		  } else nearest_car = player;
  		}else
  		if(c.road_line>1&&c.s<player.s&&(player.road_line==c.road_line||player.road_line_2==c.road_line)){
  		  if(nearest_car!=null)
		  {
  			if(nearest_car.s>player.s) nearest_car = player;
		  } else nearest_car = player;
  		}	
    	return nearest_car;
    }
   
    
    @Override
    protected void onDraw(Canvas canvas) {
      if (canvas != null) {
    	preDraw();
        canvas.drawColor(Color.argb(255, 214, 175, 142));
        Paint paint = new Paint();
        // The player is drawn at a fixed screen y; other cars at distance - s + car_y, so a larger
        // s is higher on screen.
        car_y = height/2+getCarHeight();
        
        // Road is built lazily because it needs a Canvas.
        if(road==null)road = new Road(canvas,road_simple,this);
        
       road.draw();
       
       player.move(acc_rotate,false);
       
       canvas.drawBitmap(crx.getCar(player.model,player.rotate,player.vector,player.drag), player.x_pos,car_y, paint);
       Iterator<Car> icars = cars.iterator();
       while(icars.hasNext())
       {
    	   Car car = icars.next();
    	   car.move(0,true);
    	   car.checkCrash(player);
    	   // Removes a car more than two screen heights behind, or a same-direction car more than
    	   // 10000 ahead. Iterator.remove keeps the loop valid.
    	   if((getDistance()-car.s)>height*2||car.vector==1&&(getDistance()-car.s)<-10000){icars.remove();continue;}
    	   
    	   // Awards once per car, after it falls a car height behind an uncrashed player. Lane 3
    	   // gives 100; lane 2 gives 300, or 1000 if the player is left of it; lane 1 gives 2000
    	   // only if the player is left of it; lane 0 gives nothing.
    	   if(car.road_line>0&&car.s<player.s-crx.CAR_HEIGHT&&!car.crashed&&!car.show_point)
    	   {
    		   car.show_point = true;
    		   int point = 0;
    		   if(car.road_line==3) point = 100;
    		   if(car.road_line==2) {point+=300;if(player.x_pos<car.x_pos)point+=700;}
    		   if(car.road_line==1&&player.x_pos<car.x_pos) {point+=2000;}
    		   if(point>0){
    			   crx.coin();
    		   total_point+=point;
    		   if(total_point>=max_point) p5000 = true;
    		   // After the threshold, max_point follows the best score and crash_step =
    		   // (max/1000)*100 in integers; 3456 gives 300.
    		   if(p5000&&max_point<=total_point)
    			   {
    				   	max_point = total_point;
    				   	crash_step = (max_point/1000)*100;
    			   }
    		   points.put(System.currentTimeMillis(),point);
    		   
    		   }
    	   }
    		// Drawn only while between one car height above the top and the bottom edge.
    		if(getDistance()-car.s+car_y>-crx.CAR_HEIGHT&&getDistance()-car.s+car_y<height){
    			canvas.drawBitmap(crx.getCar(car.model,car.rotate,car.vector,car.drag), car.x_pos,getDistance()-car.s+car_y, paint);
    			car.VISIBLE = true;
    		}else car.VISIBLE = false;
       }
       
       drawInfo(canvas);
       canvas.drawBitmap(gas, width-gas.getWidth()-10,height-gas.getHeight()-10, paint);
       canvas.drawBitmap(drag, 10,height-drag.getHeight()-10, paint);
      }
    } 
	
	public void startURLActivity(String url)
	{
	Intent i = new Intent(Intent.ACTION_VIEW);
	i.setData(Uri.parse(url));
	context.startActivity(i);
		MainActivity.page = 0;
	
	
	}
	
	private static int crash_step = 0;
	public void crash(boolean crash) {
		// Every second crash shows an ad, run on the UI thread; context must be a MainActivity.
		if(crash){
			crash_iter++;
			if(crash_iter%2==0)
			{
				crash_iter = 0;
				((MainActivity) context).runOnUiThread(new Runnable() {
			    @Override
				public void run() {
					if (interstitial.isLoaded()) {
						interstitial.show();
		            } else {
		                AdRequest adRequest = new AdRequest.Builder().build();
		                interstitial.loadAd(adRequest);
		                interstitial.show();
		            }
				}
			});
			}
		}
		if(crash&&p5000) {
			// Penalty clamps at 0, so 250 minus 300 leaves 0 while "-300" is still shown.
			total_point-=crash_step;
			if(total_point<0)total_point=0;
			points_minus.put(System.currentTimeMillis(),crash_step);
		}
		
			// Runs on every call, crash or not.
			crx.engine((int)(player.v*4.9)/6);
	}
	public void stopGame(){
		try {
			if(crx!=null)crx.sound_stop();
			mainLoop.stop();
			mainLoop.join();
		    mainLoop.interrupt();
			mainLoop = null;
		} catch (InterruptedException e) {}
		
	}
    public void sound_stop() 
    {
    	if(crx!=null){
    		crx.sound_stop();
    	}
    }
    /*
     * Accelerometr
     */
    public void onSensorChanged(SensorEvent event) 
    {
    // On the first event the axis with the smallest value is chosen, ties going to the lower
    // index. X is negated, then the tilt is clamped to [-3, 3].
    if(acc_index==-1)
    {
    acc_index = 1;
    if( event.values[0] <= event.values[1] && 
    event.values[0] <= event.values[2] ) acc_index = 0;
    else 
    if( event.values[1] <= event.values[0] && 
     event.values[1] <= event.values[2]) acc_index = 1;
    else 
    if( event.values[2] <= event.values[0] && 
    event.values[2] <= event.values[1] ) acc_index = 2;
    }
    acc_rotate =   event.values[acc_index];
    if(acc_index==0) acc_rotate*=-1;
    if(acc_rotate>3)acc_rotate=3;
    if(acc_rotate<-3)acc_rotate=-3;
    }
 
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      synchronized (getHolder()) {
    
      int action =   MotionEventCompat.getActionMasked(event);
        switch (action) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_POINTER_DOWN:
          // getX(1) throws with a single pointer; the fallback copies the first pointer into both.
          try{ 
          	mouse_dx = event.getX(0);
          	mouse_dy = event.getY(0); 
          	mouse_dx2 = event.getX(1);
          	mouse_dy2 = event.getY(1); 
          } catch(Exception e)
          {
          	mouse_dx = event.getX();
          	mouse_dy = event.getY();
          	mouse_dx2 = event.getX();
          	mouse_dy2 = event.getY();
          }
          down_time = System.currentTimeMillis();
          // The gas area is the bottom-right icon with a 10 px margin and is tested with pointer 0
          // only. Brake tests pointer 0 with one finger and pointer 1 with two.
          if(mouse_dx>width-gas.getWidth()-10&&mouse_dy>height-gas.getHeight()-10) {player.accelerate();
          crx.engine((int)(player.v*4.9)/6);
          // Pressed and released images are decoded from resources on each touch.
          gas = BitmapFactory.decodeResource(getResources(), R.drawable.gas_pressed);
          }else
          {crx.engine(-2);gas = BitmapFactory.decodeResource(getResources(), R.drawable.gas);}
          
          if((event.getPointerCount()==1&&mouse_dx<drag.getWidth()+10&&mouse_dy>height-drag.getHeight()-10)||
        	 (event.getPointerCount()==2&&mouse_dx2<drag.getWidth()+10&&mouse_dy2>height-drag.getHeight()-10)) {
        	  player.drag();
        	  crx.engine(-2);
        	  drag = BitmapFactory.decodeResource(getResources(), R.drawable.drag_pressed);
        	  }else {drag = BitmapFactory.decodeResource(getResources(), R.drawable.drag);}
        	  
          break;
          // Any finger lifting releases both buttons and sets the player idling.
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
          	gas = BitmapFactory.decodeResource(getResources(), R.drawable.gas);
          	drag = BitmapFactory.decodeResource(getResources(), R.drawable.drag);
          	player.idling();
          	crx.engine(-2);
          	break;
        }
        return true;
      }
    }
	 
}
