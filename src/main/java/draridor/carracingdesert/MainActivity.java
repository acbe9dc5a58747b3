/*
 * A landscape, full-screen activity that hosts the racing game view and feeds it accelerometer
 * input, switching between a start page and a game page. The static page flag records which page
 * is showing and survives re-creation of the activity, so onCreate either shows the shared static
 * game surface directly or builds the start page with its banner and interstitial. Touching the
 * left half of the start image sets page to 1, shows the interstitial and swaps in a frame holding
 * the game and a banner, while share_result stops the game and rebuilds the start page. The wake
 * lock and the sensor listener are taken in onResume and given back in onPause.
 */
package draridor.carracingdesert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity  implements SensorEventListener{

	/**
	 * Shared with GameSurface; it is loaded each time the start page is built and shown when Play
	 * is touched.
	 */
	private InterstitialAd interstitial;
	/**
	 * Static, so it outlives one activity instance; onCreate replaces it when its context is a
	 * different activity.
	 */
	public static GameSurface game;
	private SensorManager sensorManager;
	/**
	 * 0 is the start page and 1 is the game page; because it is static, a re-created activity goes
	 * straight to the game once it is set.
	 */
	public  static int page=0;
	/**
	 * Starts as the class-load time in milliseconds; onCreate overwrites it with the device's
	 * ANDROID_ID.
	 */
	public static String device_id = System.currentTimeMillis()+"";
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Display width and height in pixels, handed to each GameSurface.
	 */
	private Point screen_size;
	TextView textView;
	
	ProgressBar progressBar;
	Activity activity = null;
	ImageView imageView;
	ImageView imageViewAds;
	private com.google.android.gms.ads.AdView adView;
	
	
	/**
	 * Any message sent to this handler reveals the start buttons.
	 */
	Handler handler = new Handler() {         
	    @Override
	    public void handleMessage(Message msg) {      
	       showStartButtons();
	    }
	};
	
	/**
	 * Needs textView, progressBar, imageView and imageViewAds already looked up in the start
	 * layout, so call it only after the start page is built.
	 */
	private void showStartButtons(){
		textView.setText("Fix this position and touch Play");
		progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageViewAds.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		
		device_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		   // Window features must be requested before any setContentView, which is why this comes
		   // ahead of the layout setup below.
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
	       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
         mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CarRacing");
         mWakeLock.acquire();
	super.onCreate(savedInstanceState);
	WindowManager w = getWindowManager();
    screen_size = new Point(w.getDefaultDisplay().getWidth(),w.getDefaultDisplay().getHeight());
	
	

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		
		// Reuses the static game only when it was built for this very activity; after re-creation
		// its context is the old activity, so a new surface is made.
		if(game==null || game.context!=this)
			game = new GameSurface(this,interstitial,screen_size);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);	
		
		// Page 1 means Play was already touched, so the game is shown without the start page or
		// its ads.
		if(page==1)		
			setContentView(game);
		else{
			//create first page
			setContentView(R.layout.activity_main);
			textView = (TextView) findViewById(R.id.textView111);
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
			
			imageView = (ImageView) findViewById(R.id.imageView1);
			imageView.setVisibility(View.GONE);
			
			imageView.setOnTouchListener(new View.OnTouchListener() {
				
			    public boolean onTouch(View v, MotionEvent event) {
			    	// right half of the image exits, left half starts the game
			    	if(event.getX()>v.getWidth()/2){
			    		System.exit(0);
			    	}
			            imageView.setVisibility(View.INVISIBLE);			            
			            page=1;
			            
			            FrameLayout gameLayout = new FrameLayout(activity);
			            
			            AdView adView = new com.google.android.gms.ads.AdView(activity);

			            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			            adView.setAdSize(AdSize.BANNER);
			            	
			             // wait up to three seconds for the interstitial to load
			             int iv =0;
			             // Polls at most three times with a one-second sleep each, so show is
			             // called after about three seconds at most, whether or not the ad has
			             // loaded.
			             while(interstitial.isLoaded()==false&&iv<3){
			            	 iv++;
			            	 try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
			             }
			             
			             interstitial.show();
			             
			            	float density = activity.getResources().getDisplayMetrics().density;
			            	// Converts the banner height from dp to pixels, e.g. 50 dp at density
			            	// 2.0 gives 100 px.
			            	int height = Math.round(AdSize.BANNER.getHeight() * density);
			            	AbsListView.LayoutParams adParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
			            	adView.setLayoutParams(adParams);
			            	
			            	// The game goes in first so that the banner, added second, draws over
			            	// it at the frame's top-left corner.
			            	gameLayout.addView(game);
			            	gameLayout.addView(adView);
			            	
			            	AdRequest adRequest = new AdRequest.Builder().build();

			            	// Start loading the ad in the background.
			            	adView.loadAd(adRequest);
			            	
			            	setContentView(gameLayout);
			    			
			        // Returning false leaves the touch event unconsumed.
			        return false;	    			
			    }
			});
			imageViewAds = (ImageView) findViewById(R.id.imageView2);
			imageViewAds.setVisibility(View.GONE);
			
			// Kept in the field so that onDestroy can destroy this start-page banner.
			adView = new com.google.android.gms.ads.AdView(activity);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);
			
			AdRequest adRequestStart = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequestStart);
			
			// Called at once, so the progress bar is hidden as soon as the page is built.
			showStartButtons();
		}
	}
		
	/**
	 * Rebuilds the start page the same way onCreate does for page 0, except that the Play handler
	 * also makes a new GameSurface when game is null.
	 */
	public void createStartPage(){
		
		setContentView(R.layout.activity_main);
		textView = (TextView) findViewById(R.id.textView111);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		
		imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setVisibility(View.GONE);		
		imageView.setOnTouchListener(new View.OnTouchListener() {
			    public boolean onTouch(View v, MotionEvent event) {
			    	// right half of the image exits, left half starts the game
			    	if(event.getX()>v.getWidth()/2){
			    		System.exit(0);
			    	}
			            imageView.setVisibility(View.INVISIBLE);			            
			            page=1;
			            
			            FrameLayout gameLayout = new FrameLayout(activity);
			            
			            AdView adView = new com.google.android.gms.ads.AdView(activity);

			            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			            adView.setAdSize(AdSize.BANNER);
			            	
			             // wait up to three seconds for the interstitial to load
			             int iv =0;
			             while(interstitial.isLoaded()==false&&iv<3){
			            	 iv++;
			            	 try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
			             }
			             interstitial.show();
			             
			            	float density = activity.getResources().getDisplayMetrics().density;
			            	int height = Math.round(AdSize.BANNER.getHeight() * density);
			            	AbsListView.LayoutParams adParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
			            	adView.setLayoutParams(adParams);
			            	
			            	// share_result clears game before calling createStartPage, so a new
			            	// surface is needed here.
			            	if(game==null)
			            		game = new GameSurface(activity,interstitial,screen_size);
			            	gameLayout.addView(game);
			            	gameLayout.addView(adView);
			            	
			            	AdRequest adRequest = new AdRequest.Builder().build();
			            	adView.loadAd(adRequest);
			            	setContentView(gameLayout);
			    			
			        return false;	    			
			    }
			});
			imageViewAds = (ImageView) findViewById(R.id.imageView2);
			imageViewAds.setVisibility(View.GONE);
			
			adView = new com.google.android.gms.ads.AdView(activity);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);
			
			AdRequest adRequestStart = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequestStart);
			showStartButtons();
	}
	
	/**
	 * page stays at 1 afterwards, but sensor events are skipped while game is null.
	 */
	public void share_result(){
		if(game!=null)
			game.stopGame();
		
		game=null;
		createStartPage();
	}
	
	
	

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// Events reach the game only on the game page and while a game exists, so none arrive
			// between share_result and the next Play touch.
			if(page==1 && game!=null)
				game.onSensorChanged(event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	  public void onBackPressed() {
		
	  	   AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
	  	    dlgAlert.setMessage("Do you want to exit?");
	  	    dlgAlert.setTitle("");

	  	    dlgAlert.setPositiveButton("Yes",
	  	        new DialogInterface.OnClickListener() {
	  	            public void onClick(DialogInterface dialog, int whichButton) {
	  	                // Yes kills the whole process rather than finishing the activity.
	  	                android.os.Process.killProcess(android.os.Process.myPid());
	  	            }
	  	        });

	  	    dlgAlert.setNegativeButton("No", null);
	  	    dlgAlert.setCancelable(true);
	  	    dlgAlert.create().show();	  
	  	  }
	
	@Override
    protected void onResume() {
        super.onResume();
        // onCreate already acquired the lock, so the first onResume skips this; after onPause has
        // released it, this acquires it again.
        if (!mWakeLock.isHeld())
        	mWakeLock.acquire();
        if (sensorManager != null) 
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Releases the single acquire held since onCreate or the last onResume.
    	mWakeLock.release();
    	
    	if(sensorManager!=null)
    		sensorManager.unregisterListener(this);
    	
    	if(game!=null)
    		game.sound_stop();
    }
    
  //destroy the bannerview
    @Override
    public void onDestroy() {
    // Only the start-page banner kept in the field is destroyed here.
    if (adView != null)
    	adView.destroy();
    super.onDestroy();
	}
	
}
