/*
 * Loads the engine and coin sounds and pre-renders the car bitmaps. For each of 8 models there are
 * 15 views tilted -7 to 7 degrees and one view turned 180 degrees, each in a plain and a _t image.
 * Car size comes from the surface height at construction. getCar turns a car's model, rotate,
 * direction and drag flag into one of these bitmaps, while engine, coin and sound_stop drive the
 * two players.
 */
package draridor.carracingdesert;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Класс для загрузки ресурсов
 * прорисовки уже существующих машин на экране и хранения
 * их размеров
 */
public class CarResources {

    /** Звук мотора */
    MediaPlayer motor;

    /** Звук монеты */
    MediaPlayer coin;

	/** Двумерный массив всех возможных моделей машин в разных положениях */
	Bitmap[][] cars;
	/**
	 * Oncoming views. Only column 0 is filled, and getCar only reads column 0.
	 */
	Bitmap[][] cars_front;

	/**
	 * The _t counterparts of cars and cars_front, returned by getCar when is_drag is true.
	 */
	Bitmap[][] cars_t;
	Bitmap[][] cars_front_t;

    /**
     * Возможное количество моделей машин
     */
    final int CAR_MODEL_COUNT = 8;

    /**
     * Возможное количество изображений для разных положений машины
     */
    final int CAR_MODEL_ROTATE_VIEWS_COUNT = 15;

    /**
     * Начальный угол для поворота изображения
     */
    final int CAR_MODEL_ROTATE_MIN_ANGLE = -7;

    /**
     * Ширина машины
     */
    public int CAR_WIDTH = 30;

    /**
     * Высота машины
     */
    public int CAR_HEIGHT = 64;
		
	/**
	 * A failed prepare is printed and construction carries on.
	 */
	public CarResources(GameSurface game){
        motor = MediaPlayer.create(game.getContext(), R.raw.motor);
        motor.setVolume(0.3f, 0.3f);
        try {
            motor.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        coin = MediaPlayer.create(game.getContext(), R.raw.coin);
        coin.setVolume(0.1f, 0.1f);
        try {
            coin.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int model_name[] = new int[]{
                R.drawable.car1_b_blue,
                R.drawable.car1_b_green,
                R.drawable.car1_b_grey,
                R.drawable.car1_b_greylight,
                R.drawable.car1_b_red,
                R.drawable.car1_b_yellow,
                R.drawable.car1_b_yellowgreen,
                R.drawable.car1_b_yellowgrey
        };

        int model_name_drag[] = new int[]{
                R.drawable.car1_b_blue_t,
                R.drawable.car1_b_green_t,
                R.drawable.car1_b_grey_t,
                R.drawable.car1_b_greylight_t,
                R.drawable.car1_b_red_t,
                R.drawable.car1_b_yellow_t,
                R.drawable.car1_b_yellowgreen_t,
                R.drawable.car1_b_yellowgrey_t
        };

		cars = new Bitmap[CAR_MODEL_COUNT][CAR_MODEL_ROTATE_VIEWS_COUNT];

        cars_front = new Bitmap[CAR_MODEL_COUNT][CAR_MODEL_ROTATE_VIEWS_COUNT];

        cars_t = new Bitmap[CAR_MODEL_COUNT][CAR_MODEL_ROTATE_VIEWS_COUNT];

        cars_front_t = new Bitmap[CAR_MODEL_COUNT][CAR_MODEL_ROTATE_VIEWS_COUNT];

		
		// Integer division happens first: height 720 gives width 72 and height (int)(72*2.2) =
		// 158.
		CAR_WIDTH = game.getHeight() / 10;
		CAR_HEIGHT = (int)(game.getHeight() / 10 * 2.2);
		
		for (int car = 0; car < CAR_MODEL_COUNT; car++) {

            Bitmap car_model = Bitmap.createScaledBitmap(game.getResourceBitmap(model_name[car]),CAR_WIDTH,CAR_HEIGHT,false);
            Bitmap car_model_t = Bitmap.createScaledBitmap(game.getResourceBitmap(model_name_drag[car]),CAR_WIDTH,CAR_HEIGHT,false);

			for (int angle_iter = 0; angle_iter < CAR_MODEL_ROTATE_VIEWS_COUNT; angle_iter++){
			    // Columns 0..14 map to angles -7..7, so column 7 is the straight view.
			    int rotate = CAR_MODEL_ROTATE_MIN_ANGLE + angle_iter;
				if (rotate != 0){
					Matrix matrix = new Matrix();
					// The rotation pivots on the bitmap's bottom-right corner, and filtering
					// smooths the rotated copy.
					matrix.setRotate(rotate, car_model.getWidth(), car_model.getHeight());
                    cars[car][angle_iter] = Bitmap.createBitmap(car_model,0,0,car_model.getWidth(),car_model.getHeight(),matrix,true);
					cars_t[car][angle_iter] = Bitmap.createBitmap(car_model_t,0,0,car_model.getWidth(),car_model.getHeight(),matrix,true);
				}
				else{
                    // Angle 0 reuses the scaled bitmap and also builds the 180-degree views, once
                    // per model.
                    cars[car][angle_iter] = car_model;
                    cars_t[car][angle_iter] = car_model_t;
					Matrix matrix_front = new Matrix();
					matrix_front.setRotate(180, car_model.getWidth(), car_model.getHeight());
                    cars_front[car][0] = Bitmap.createBitmap(car_model,0,0,car_model.getWidth(),car_model.getHeight(),matrix_front,true);
					cars_front_t[car][0] = Bitmap.createBitmap(car_model_t,0,0,car_model.getWidth(),car_model.getHeight(),matrix_front,true);
				}
			}
		}
	}

    public void coin(){
        coin.seekTo(50);
        coin.start();
    }

    /**
     * pos -2 restarts the engine quietly at 22 s. pos -1 jumps back to 22 s once playback passes
     * 31 s. Any other pos plays louder from pos seconds, for example 5 gives 5000 ms.
     */
    public void engine(int pos){
	if (pos == -2){
            motor.setVolume(0.1f, 0.1f);
	    motor.seekTo(22000);
            motor.start();
	} else if (pos == -1){
            if (motor.getCurrentPosition() > 31000){
                motor.seekTo(22000);
                motor.start();
            }
        } else{
            motor.setVolume(0.3f, 0.3f);
            motor.seekTo(pos*1000);
            motor.start();
        }
    }

    public void sound_stop(){
        motor.stop();
    }

	/**
	 * rotate must lie in -7..7, since adding 15/2 = 7 gives columns 0..14. Direction -1 ignores
	 * rotate.
	 */
	public Bitmap getCar(int model, int rotate, int direction, boolean is_drag){
            if (is_drag == false){
		if (direction == -1){
                    return cars_front[model][0];
		} else {
                    return cars[model][rotate + (CAR_MODEL_ROTATE_VIEWS_COUNT / 2)];
		}
            } else {
		if (direction == -1){
                    return cars_front_t[model][0];
		} else {
                    return cars_t[model][rotate + (CAR_MODEL_ROTATE_VIEWS_COUNT / 2)];
		}
            }
	}
}
