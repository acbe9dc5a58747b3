/*
 * Draws a scrolling road by stacking eight copies of one bitmap upward from the bottom, centred
 * horizontally and shifted by the game's distance.
 */
package draridor.carracingdesert;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Road {
	
	private Canvas canvas;
 	private GameSurface game;
 	private Bitmap img;
 	
 	public Road(Canvas canvas, Bitmap img, GameSurface game){
 		
 		this.canvas = canvas;
 		this.img = img;
 		this.game = game;
 	}

	public void draw(){
		//road
		int start = (int) (game.getDistance()*-1 %  img.getHeight()); 
		int start_y = game.height - start; 
		int start_x = ((game.width)/2) - (img.getWidth()/2);
		
		for(int i2=0;i2<8;i2++)
			canvas.drawBitmap(img,start_x,(start_y-(img.getHeight()*i2)),null);
	}
}
