/*
 * Simulates one car on the road, one frame at a time. move sets speed, distance and horizontal
 * position from a tilt reading. When asked, it also picks the throttle itself, braking behind the
 * nearest car or accelerating. The GameSurface passed in supplies car sizes, road width, screen
 * bounds, the player and the nearest car. checkCrash compares the boxes from getRect and shoves
 * the two cars apart, calling move again for this car when it is the one in front. drag, idling
 * and accelerate only set dv, which move then turns into a speed change.
 */
package draridor.carracingdesert;

import android.graphics.Rect;

public class Car {

    public long s = 0;						// раастояние, пройденное от старта
    public double v = 0.5;				// скорость ( m / s )
    public double dv = 0.5;					// ускорение ( m / s_2 )
    public int model = 0;					// номер модели
    public int rotate = 0;
    /**
     * Speed cap that move clips v to. For a car other than the player, it rises by one each frame
     * a car closes within three car heights of it, but never above the player's cap minus 4.
     */
    private int MAX_V = 0;
    /**
     * Direction of travel, 1 or -1. It signs the distance step and chooses the gap test, the box
     * shape and the crash branch.
     */
    public int vector = 1;
    public int road_line = 0;
    public int road_line_2 = -1;
    public boolean VISIBLE = false;
    public boolean drag = false;
    public boolean crashed = false;
    public boolean show_point = false;
    private float screen_k = 0;
    public int x_pos;
    private GameSurface game;

    /**
     * Acceleration ramp indexed by the integer part of v. move divides the entry by GameThread.FPS
     * to get the gain per frame, so the gain changes each time the speed passes a whole number.
     */
    private double[] dvax = new double[]{
        20.0,15.0,10.0,5.0,
        2.8,3.0,3.2,5.1,5.4,5.699999999999999,8.0,8.4,8.4,
        2.0,1.9,1.8,1.7,
        1.3,1.4,1.5,1.6,1.7,1.8,1.7,1.5,1.4,1.3,1.2,1.1,1.0,
        0.9,0.8,0.7,0.6,0.6,0.5,0.4,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3,0.3
        };

    /**
     * m is the model, o the starting lane, maxv the cap, s1, v1 and dv1 the distance, speed and
     * acceleration, x the horizontal pixel, vec the direction, vis the visibility and sk the
     * screen scale that multiplies every distance and sideways step.
     */
    public Car(GameSurface g, int m, int o, int maxv, long s1,double v1,double dv1, int x, int vec, boolean vis, float sk) {
        game = g;
        road_line = o;
        MAX_V = maxv;
        s = s1;
        v = v1;
        dv = dv1;
        x_pos = x;
        model = m;
        vector = vec;
        VISIBLE = vis;
        screen_k = sk;
    }

	// двигаемся/меняем ускорение/поворачиваем
    public void move(double akselerometrX, boolean use_acselerometr){
        // With use_acselerometr set, the car brakes when the nearest car is less than three car
        // heights away in its direction of travel. It accelerates otherwise, including when there
        // is no nearest car.
        if (use_acselerometr == true){
            Car nearest = game.getNearestCar(this);
            if (nearest != null){
                if (vector == 1) {
                    if ((nearest.s - s) < game.getCarHeight() * 3) {
                        // This bumps the cap of the car in front so it pulls away. The next check
                        // clamps it: a player cap of 30 gives at most 26.
                        if (nearest != game.player) {
                            ++nearest.MAX_V;
                        }
                        if ((nearest.MAX_V > game.player.MAX_V - 4) && (nearest != game.player)) {
                            nearest.MAX_V = game.player.MAX_V - 4;
                        }
                        drag();
                    } else {
                        accelerate();
                    }
                } else {
                    if ((s - nearest.s) < game.getCarHeight() * 3) {
                        if (nearest != game.player) {
                            ++nearest.MAX_V;
                        }
                        if ((nearest.MAX_V > game.player.MAX_V - 4) && (nearest != game.player)) {
                            nearest.MAX_V = game.player.MAX_V - 4;
                        }
                        drag();
                    } else {
                        accelerate();
                    }
                }
            }
            else{
                accelerate();
            }
        }
        // The cap is applied before the ramp, and setting dv to 0 keeps the ramp from running this
        // frame.
        if (v > MAX_V) {
            dv = 0;
            v = MAX_V;
        }
        // Any positive dv is replaced by the ramp value, so only its sign matters. Negative
        // braking values are used as they are.
        if (dv > 0) {
            dv = dvax[(int)v] / GameThread.FPS;
        }
        v = v + dv;
        if (v < 0) {
            v = 0;
        }
		// если повернули телефон, меняем прорисовку машины и угол ее поворота
		/*
		с7 вправо макс
		с0 прямо
		-7 влево макс
		*/
		s = (long) (s + vector * v * screen_k);
		rotate = 0;
		if ((akselerometrX < -0.15 || akselerometrX > 0.15) && v > 1.0)
		{
		    // The sideways step grows with speed and tilt: v 12 and tilt 2 give 12/10*2*4 = 9.6.
		    // Below speed 5 the divisor is 20, so v 3 and tilt 2 give 1.2. The step is clamped to
		    // ±10 before scaling.
		    double s_x = v / 10 * akselerometrX * 4;
            if ( (v < 5.00) ) {
                s_x = v / 20 * akselerometrX * 4;
            }
            // Above speed 20 steering costs speed. A dv of 0 left by the cap becomes slightly
            // positive, so the ramp resumes next frame.
            if ((v > 20.00)) {
                v = v - (s_x / 50.0);
                if (dv == 0){
                    dv = 0.01;
                }
            }
			if (s_x > 10) {
                s_x = 10;
            }
			if (s_x < -10) {
                s_x = -10;
            }
			x_pos = (int) (x_pos + screen_k * s_x);
			// The drawing angle is 1.7 times the tilt, truncated and kept in -7..7, the range of
			// rotated views CarResources holds. Tilt 2 gives 3.
			rotate = (int) (1.7 * akselerometrX);
            if (rotate>7){
                rotate = 7;
            }
            if (rotate<-7){
                rotate = -7;
            }
		}
		if (x_pos < game.min_x){
            x_pos = game.min_x;
            rotate = 0;
        }
		if (x_pos > game.max_x){
            x_pos = game.max_x;
            rotate = 0;
        }
        // Lanes of the left and right car edges, four lanes from the road's left edge. Screen
        // 1000, road 400, car 60 and x_pos 450 give (450-300)/100 = 1 and (510-300)/100 = 2.
        road_line = (x_pos - (((game.getWidth() / 2) - (game.getRoadWidth()/2)))) / (game.getRoadWidth()/4);
        road_line_2 = (x_pos + game.getCarWidth() - (((game.getWidth() / 2) - (game.getRoadWidth()/2)))) / (game.getRoadWidth()/4);
	}

	public void checkCrash(Car anCar){
        Rect car_r = anCar.getRect();
        Rect r = getRect();
        if (r.intersect(car_r)) {
            // crash receives true only on this car's first collision, since crashed then stays
            // true.
            game.crash(!crashed);
            crashed = true;
            if (vector == 1){
                // This car is more than two thirds of a car height ahead, so it was hit from
                // behind. It is pushed on by half the other's speed and moved again without
                // steering. The other car slows by a tenth and is placed behind it.
                if (s > anCar.s + game.getCarHeight() - (game.getCarHeight() / 3)){
                    s = s + (int) (anCar.v/2);
                    move(0,true);
                    anCar.v = anCar.v - (anCar.v / 10.0);
                    anCar.s = s - game.getCarHeight() - (int) (anCar.v/2);
                }
                else{
                    // A side hit: the other car slows by a twentieth and is moved sideways so they
                    // overlap by a tenth of a car width. An equal x_pos moves nothing.
                    anCar.v = anCar.v - (anCar.v / 20.0);
                    if (x_pos < anCar.x_pos){
                        anCar.x_pos = x_pos + game.getCarWidth() - (game.getCarWidth() / 10);
                    }
                    if (x_pos > anCar.x_pos){
                        anCar.x_pos = x_pos - game.getCarWidth() + (game.getCarWidth() / 10);
                    }
                }
            }
            if (vector == -1){
                if (s > anCar.s + game.getCarHeight() - (game.getCarHeight() / 3)){
                    s = s - ((int) (anCar.v/2) - 10);
                    move(0,true);
                    anCar.v = anCar.v / 2;
                    anCar.s = s - game.getCarHeight() - 5 - (int) (anCar.v/2);
                }
                else{
                    anCar.v = anCar.v - (anCar.v / 20.0);
                    if (x_pos < anCar.x_pos){
                        anCar.x_pos = x_pos + game.getCarWidth() - (game.getCarWidth() / 10);
                    }
                    if (x_pos > anCar.x_pos){
                        anCar.x_pos = x_pos - game.getCarWidth() + (game.getCarWidth() / 10);
                    }
                }
            }
        }
    }

    /**
     * Screen box with y = distance - s + car_y, inset a tenth of the width on the left and a fifth
     * on the right. A twelfth of the height is trimmed at the bottom for direction 1 and at the
     * top for -1.
     */
    public Rect getRect(){
        if (vector == 1) {
            return (new Rect((x_pos + (game.getCarWidth() / 10)), (int) ((game.getDistance() - s) + game.car_y), (x_pos + game.getCarWidth() - ((game.getCarWidth() / 10) * 2)), (int) ((game.getDistance() - s) + game.car_y + game.getCarHeight() - (game.getCarHeight() / 12))));
        }
        else{
            return (new Rect((x_pos + (game.getCarWidth() / 10)), (int) ((game.getDistance() - s) + game.car_y + (game.getCarHeight() / 12)), (x_pos + game.getCarWidth() - ((game.getCarWidth() / 10) * 2)), (int) ((game.getDistance() - s) + game.car_y + game.getCarHeight())));
        }
    }

    /**
     * idling and drag lower speed by 0.35 and 1.05 per frame. accelerate's 0.07 only makes dv
     * positive, which move replaces with the ramp value.
     */
    public void idling(){
        drag = false;
        dv = -0.350;
    }

    public void drag(){
        drag = true;
        dv = -1.05;
    }

    public void accelerate(){
        drag = false;
        dv = 0.07;
    }

}
