/**
 * Ball x, y is the top-left of an 8-unit box; collision tests use px + 8 for its far edge and px +
 * 4 for its centre. A Point's x carries the horizontal value and its y the vertical one.
 */
public final class Ball implements LayoutConstants {
    
    /**
     * The owning canvas: collide reads its selectedSlot, sets its payoutRunning and calls its
     * initBallPos from the floor and right-wall branches.
     */
    private GameCanvas2 game = null;
    
    /**
     * x and y start from MASK_DISPLAY_RIGHT, the ball's start point.
     */
    public int x = LayoutConstants.MASK_DISPLAY_RIGHT.x; 
    public int y = LayoutConstants.MASK_DISPLAY_RIGHT.y; 
    /**
     * Written by setVelocity from GameCanvas2.tick at each bounce; nothing in this class reads it.
     */
    public int startTick;
    /**
     * Tick count fed to getVelocityY and the two step functions; this class only reads it.
     */
    public int elapsedTicks;
    /**
     * Per-tick growth of vertical velocity used by getVelocityY and verticalStep; with scale 2, a
     * velocity.y of -6 reaches 0 at tick 3.
     */
    private int scale = 2;
    /**
     * Angle in degrees, 0 to 90, between motion and surface normal as found by calculateAngle;
     * computeDx and computeDy turn it into a table index.
     */
    private int angle = 0;
    /**
     * Sign of the cross term in computeDx and computeDy: step sets it to 1 each tick, and
     * checkReverse may set it to -1 for the current bounce.
     */
    public int bounceSign = 0; 
    public Point velocity = new Point(0, 0);
    /**
     * Next free row of GameCanvas2.ballTrail; step records positions only in test mode.
     */
    public int trailCount = 0; 
    
    public Ball(GameCanvas2 game){
        this.game = game;
        // Each listed launch mode, like the field initialisers for any other mode, puts the ball
        // at MASK_DISPLAY_RIGHT.
        if(game.launchMode == 0){
            x = LayoutConstants.MASK_DISPLAY_RIGHT.x;
            y = LayoutConstants.MASK_DISPLAY_RIGHT.y;
        }else if(game.launchMode == 3){
            x = LayoutConstants.MASK_DISPLAY_RIGHT.x;
            y = LayoutConstants.MASK_DISPLAY_RIGHT.y;
        }else if(game.launchMode == 4){
            x = LayoutConstants.MASK_DISPLAY_RIGHT.x;
            y = LayoutConstants.MASK_DISPLAY_RIGHT.y;
        }
        // 90 is the largest value calculateAngle can produce, and it stays until the first bounce.
        angle = 90;
        trailCount = 0;
    }
    
    /**
     * Horizontal velocity, which setVelocity stores in velocity.x.
     */
    public final int getVelocityX(){
        return velocity.x;
    }
    
    public final int getVelocityY(int t){
        // Vertical velocity after t ticks: velocity.y plus scale per tick, so a velocity.y of -10
        // at t 3 gives -4.
        return velocity.y + scale * t;
    }
    
    public final int computeDx(int side){
        // Side 0 indexes the tables at 90 - angle, and side 1 at twice the angle folded back past
        // 45. So angle 30 gives 60 on both sides, while angle 60 gives 30 on side 0 and 60 on side
        // 1. Angles 0 to 90 keep indices within 0 to 90, so both tables need 91 entries.
        int idx = (side == 0) ? (90 - angle) : ((angle < 45) ? (2 * angle) : (180 - 2 * angle));
        int sign = (angle < 45) ? (-1) : (1);
        // Mixes both velocity components through MASK_RENT and MASK_LEVEL. Dividing by 1000
        // removes the table scale and * 60 / 100 keeps 60 percent. The division comes first, so a
        // sum of 5999 gives 5, then 300, then 3.
        int newDx = (sign * LayoutConstants.MASK_RENT[idx] * getVelocityX() + bounceSign * LayoutConstants.MASK_LEVEL[idx] * getVelocityY(elapsedTicks)) / 1000 * 60 / 100;
        return newDx;
    }
    
    public final int computeDy(int side){
        int idx = (side == 0) ? (90 - angle) : ((angle < 45) ? (2 * angle) : (180 - 2 * angle));
        int sign = (angle < 45) ? (-1) : (1);
        // Same mix as computeDx with the components swapped and the MASK_LEVEL term negated;
        // collide passes the pair to setVelocity as the new velocity.
        int newDy = (sign * LayoutConstants.MASK_RENT[idx] * getVelocityY(elapsedTicks) + bounceSign * (-LayoutConstants.MASK_LEVEL[idx]) * getVelocityX()) / 1000 * 60 / 100;
        return newDy;
    }
    
    public final int dot(int ux, int uy, int vx, int vy){
        return ux * vx + uy * vy;
    }
    
    public final int square(int n){
        return n * n;
    }
    
    // integer square root by Newton's iteration
    public final int sqrt(int value){
        // Returns the floor of the square root. For 10 the guesses run 10, 5, 3, 3, and the loop
        // stops when a guess no longer falls, returning 3. Zero and negatives give 0.
        if (value <= 0) return 0;
        int guess = value;
        int prevGuess;
        do{
            prevGuess = guess;
            guess = (guess + value / guess) >> 1;
        }while(guess < prevGuess);
        return prevGuess;
    }
    
    /**
     * Sets bounceSign to -1 for certain sign patterns and otherwise leaves it unchanged. For a
     * normal with both parts non-zero, the test reduces to dx1 having the same sign as dy2,
     * whatever the sign of dx2. For a horizontal normal, (-,0) matches motion (+,+) and (+,0)
     * matches (-,-). For a vertical normal, (0,+) matches motion (+,-) and (0,-) matches (-,+).
     */
    public final void checkReverse(int dx1, int dy1, int dx2, int dy2){
        if(dx2 < 0 && dy2 > 0 && dx1 > 0){
            bounceSign = -1;
            return;
        } else if(dx2 < 0 && dy2 < 0 && dx1 < 0){
            bounceSign = -1;
            return;
        }else if(dx2 > 0 && dy2 > 0 && dx1 > 0){
            bounceSign = -1;
            return;
        }else if(dx2 > 0 && dy2 < 0 && dx1 < 0){
            bounceSign = -1;
            return;
        }else if(dx2 < 0 && dy2 == 0 && dx1 > 0 && dy1 > 0){
            bounceSign = -1;
            return;
        }else if(dx2 > 0 && dy2 == 0 && dx1 < 0 && dy1 < 0){
            bounceSign = -1;
            return;
        }else if(dx2 == 0 && dy2 > 0 && dx1 > 0 && dy1 < 0){
            bounceSign = -1;
            return;
        }else if(dx2 == 0 && dy2 < 0 && dx1 < 0 && dy1 > 0){
            bounceSign = -1;
            return;
        }
    }

    // angle between the two vectors, looked up in the cosine table (values scaled by 1000)
    public final void calculateAngle(int dx1, int dy1, int dx2, int dy2){
        try{
            // checkReverse runs before the zero-motion return, so bounceSign is updated even when
            // the angle is not.
            checkReverse(dx1, dy1, dx2, dy2);
            // Zero motion keeps the previous angle and avoids dividing by a zero length.
            if(dx1 == 0 && dy1 == 0) return;
            int motionLength = sqrt(square(dx1) + square(dy1));
            int normalLength = sqrt(square(dx2) + square(dy2));
            int product = dot(dx1, dy1, dx2, dy2);
            // Motion (3,4) against normal (0,-10) gives -40 * 1000 / (5 * 10) = -800. Integer
            // square roots truncate the lengths, so |cosine| can pass 1000: motion (1,1) and
            // normal (10,10) give 20 * 1000 / (1 * 14) = 1428.
            int cosine = product * 1000 / (motionLength * normalLength);
            int idx = 0;
            // Takes the first index whose table value is at or below |cosine|, so the table is read
            // as descending. The absolute value folds obtuse angles into 0 to 90, and 90 is used
            // when nothing matches.
            while(idx < 90){
                if(Math.abs(cosine) >= LayoutConstants.MASK_RENT[idx]) break;
                idx++;
            }
            angle = idx;
        }catch(Exception e){
            // Any arithmetic or table error leaves angle unchanged and only prints the squared
            // lengths.
            System.out.println("caculateSita Err:" + e + " SqrtRt(" + square(dx1) 
                               + "+" + square(dy1) + ") * SqrtRt(" + square(dx2) + "+" + square(dy2) + ")");
        }
    }

    /**
     * Equals getVelocityX() for every n, so horizontal speed stays constant between bounces.
     */
    public final int horizontalStep(int n, int param){
        return getVelocityX() * n - getVelocityX() * (n - 1);
    }
    
    /**
     * The difference of n * getVelocityY(n) - scale * n * n / 2 between ticks n and n - 1. With
     * velocity.y 0, scale 2 and n 3 this is 9 - 4 = 5.
     */
    public final int verticalStep(int n, int param){
        return getVelocityY(n) * n - scale * square(n) / 2 - (getVelocityY(n - 1) * (n - 1) 
               - scale * square(n - 1) / 2);
    }
    
    /**
     * Horizontal speed goes to velocity.x and vertical speed to velocity.y.
     * startTick records the tick of the last bounce.
     */
    public final void setVelocity(int dx, int dy){
        velocity.x = dx;
        velocity.y = dy;
        startTick = GameCanvas2.tick;
    }

    public final void step(){
        // Resetting bounceSign here means only a reversal found in this tick's collide affects the
        // bounce.
        bounceSign = 1;
        x += horizontalStep(elapsedTicks, 0);
        y += verticalStep(elapsedTicks, 0);
        // collide gets the already moved position together with the step just taken, so px - dx
        // and py - dy inside it give the position before the move.
        collide(x, y, horizontalStep(elapsedTicks, 0), verticalStep(elapsedTicks, 0));
        // GameCanvas2.ballTrail needs at least 5000 rows; recording stops silently once it is full.
        if(trailCount < 5000 && GameCanvas2.testMode){
            GameCanvas2.ballTrail[trailCount][0] = x;
            GameCanvas2.ballTrail[trailCount][1] = y;
            trailCount++;
        }
    }

    /**
     * Tests the moved ball against each region in a fixed order. The first matching branch that
     * returns decides the bounce: it places the ball on the surface and replaces velocity through
     * calculateAngle, computeDx or computeDy, and setVelocity. The upper-pin branch alone goes on
     * into the slot tests. Zero motion does nothing, and an exception prints and returns, leaving
     * earlier changes in place.
     */
    public final void collide(int px, int py, int dx, int dy){
        int i;int j;
        try{
            if(dx == 0 && dy == 0) return;
            // The ball lies within the MASK_TIME span, not below its last point, and its centre is
            // at least 31 from MASK_ANCHOR_ICON[0].
            if(px + 8 >= LayoutConstants.MASK_TIME[0][0] && px < LayoutConstants.MASK_TIME[LayoutConstants.MASK_TIME.length - 1][0]
               && py <= LayoutConstants.MASK_TIME[LayoutConstants.MASK_TIME.length - 1][1] 
               && sqrt(square(px + 4 - LayoutConstants.MASK_ANCHOR_ICON[0].x) + square(py + 4 - LayoutConstants.MASK_ANCHOR_ICON[0].y)) >= 31){
                i = 0;
                while(i < LayoutConstants.MASK_TIME.length){
                    // Picks the first MASK_TIME point left of the ball's right edge and below its
                    // top. The normal runs from that point toward the anchor, and the ball's right
                    // edge and top are snapped to the point. If no point qualifies, the later
                    // tests run.
                    if(px + 8 > LayoutConstants.MASK_TIME[i][0] && py < LayoutConstants.MASK_TIME[i][1]){
                        calculateAngle(dx, dy, LayoutConstants.MASK_ANCHOR_ICON[0].x - LayoutConstants.MASK_TIME[i][0], LayoutConstants.MASK_ANCHOR_ICON[0].y - LayoutConstants.MASK_TIME[i][1]);
                        x = LayoutConstants.MASK_TIME[i][0] - 8;
                        y = LayoutConstants.MASK_TIME[i][1];
                        setVelocity(computeDx(0), computeDy(0));
                        return;
                    }
                    i++;
                }
            }
            // A right edge more than one past the last MASK_TIME x is pushed back left: with that
            // x at 200 and px 194, 202 > 201, so x becomes 192.
            if(px + 8 > LayoutConstants.MASK_TIME[LayoutConstants.MASK_TIME.length - 1][0] + 1){
                calculateAngle(dx, dy, -10, 0);
                x = LayoutConstants.MASK_TIME[LayoutConstants.MASK_TIME.length - 1][0] - 8;
                setVelocity(computeDx(0), computeDy(0));
                return;
            }
            // Needs downward or level motion, a bottom above the last TIMER_TIME y before the
            // step, and a centre under 39 from MASK_ANCHOR_ICON[1] but at least 31 from
            // MASK_ANCHOR_ICON[2].
            if(px + 8 > LayoutConstants.TIMER_TIME[0][0] && px < LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 2][0]
               && py + 8 > LayoutConstants.TIMER_TIME[0][1] && py < LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 1][1]
               && py + 8 - dy < LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 1][1] && dy >= 0
               && sqrt(square(px + 4 - LayoutConstants.MASK_ANCHOR_ICON[1].x) + square(py + 4 - LayoutConstants.MASK_ANCHOR_ICON[1].y)) < 39
               && sqrt(square(px + 4 - LayoutConstants.MASK_ANCHOR_ICON[2].x) + square(py + 4 - LayoutConstants.MASK_ANCHOR_ICON[2].y)) >= 31){
                j = 1;
                while(j < LayoutConstants.TIMER_TIME.length){
                    // Skips points the ball is right of and has reached in height. The first other
                    // point gives a normal pointing away from MASK_ANCHOR_ICON[1], and the ball is
                    // set on the point before it, with its left edge at that x and its bottom at
                    // that y.
                    if(px >= LayoutConstants.TIMER_TIME[j][0] && py + 8 >= LayoutConstants.TIMER_TIME[j][1]){
                        j++;
                        continue;
                    }
                    calculateAngle(dx, dy, LayoutConstants.TIMER_TIME[j][0] - LayoutConstants.MASK_ANCHOR_ICON[1].x, LayoutConstants.TIMER_TIME[j][1] - LayoutConstants.MASK_ANCHOR_ICON[1].y);
                    x = LayoutConstants.TIMER_TIME[j - 1][0];
                    y = LayoutConstants.TIMER_TIME[j - 1][1] - 8;
                    setVelocity(computeDx(0), computeDy(0));
                    return;
                }
            }
            // Left of the last TIMER_TIME x and below its y while velocity.x is zero or negative:
            // the ball is pushed back onto that x.
            if(px > LayoutConstants.BONUS_TEXT[LayoutConstants.BONUS_TEXT.length - 1][0] && px < LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 1][0]
               && py > LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 1][1] && getVelocityX() <= 0){
                calculateAngle(dx, dy, 10, 0);
                x = LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 1][0];
                setVelocity(computeDx(1), computeDy(1));
                return;
            }
            if(px >= LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 1][0] && py + 8 > LayoutConstants.MASK_DISPLAY_RIGHT.y && dy > 0){
                calculateAngle(dx, dy, 0, -10);
                y = LayoutConstants.MASK_DISPLAY_RIGHT.y;
                setVelocity(computeDx(1), computeDy(1));
                // After a floor bounce, a vertical speed of -1 to 1 counts as resting. A
                // velocity.x between -1 and 1 calls initBallPos(1), 2 or more calls
                // initBallPos(0), and -2 or less calls neither.
                if(velocity.y >= -1 && velocity.y <= 1){
                    if(Math.abs(velocity.x) < 2){
                        game.initBallPos(1);
                    }else if(velocity.x >= 2){
                        game.initBallPos(0);
                    }
                }
                return;
            }
            // Either the right edge lies between the first BONUS_TEXT x and the last TIMER_TIME x,
            // or the ball crossed the last BONUS_TEXT x with dx > 0 and a previous top past the
            // first BONUS_TEXT y. In both cases it must be within the BONUS_TEXT y range and 31 or
            // more from MASK_ANCHOR_ICON[2].
            if((px + 8 >= LayoutConstants.BONUS_TEXT[0][0] && px + 8 <= LayoutConstants.TIMER_TIME[LayoutConstants.TIMER_TIME.length - 1][0]
               || px - dx < LayoutConstants.BONUS_TEXT[LayoutConstants.BONUS_TEXT.length - 1][0] && dx > 0 && py - dy > LayoutConstants.BONUS_TEXT[0][1])
               && py >= LayoutConstants.BONUS_TEXT[0][1] && py <= LayoutConstants.BONUS_TEXT[LayoutConstants.BONUS_TEXT.length - 1][1]
               && sqrt(square(px + 4 - LayoutConstants.MASK_ANCHOR_ICON[2].x) + square(py + 4 - LayoutConstants.MASK_ANCHOR_ICON[2].y)) >= 31){
                i = 0;
                // Stops before the last BONUS_TEXT point; the chosen point snaps the ball's right
                // edge and top as in the MASK_TIME case, but with side 1.
                while(i < LayoutConstants.BONUS_TEXT.length - 1){
                    if(px + 8 > LayoutConstants.BONUS_TEXT[i][0] && py < LayoutConstants.BONUS_TEXT[i][1]){
                        calculateAngle(dx, dy, LayoutConstants.MASK_ANCHOR_ICON[2].x - LayoutConstants.BONUS_TEXT[i][0], LayoutConstants.MASK_ANCHOR_ICON[2].y - LayoutConstants.BONUS_TEXT[i][1]);
                        x = LayoutConstants.BONUS_TEXT[i][0] - 8;
                        y = LayoutConstants.BONUS_TEXT[i][1];
                        setVelocity(computeDx(1), computeDy(1));
                        return;
                    }
                    i++;
                }
            }
            // Right wall crossed this step while moving right or stopped. Reaching
            // MASK_ROLE[1][1] ends the shot with 0 before the bounce is applied.
            if(px + 8 - dx <= LayoutConstants.MASK_ROLE[0][0] && px + 8 > LayoutConstants.MASK_ROLE[0][0]
               && py > LayoutConstants.MASK_ROLE[0][1] && getVelocityX() >= 0){
                calculateAngle(dx, dy, -10, 0);
                x = LayoutConstants.MASK_ROLE[0][0] - 8;
                if(py + 8 >= LayoutConstants.MASK_ROLE[1][1]){
                    game.initBallPos(0);
                }
                setVelocity(computeDx(1), computeDy(1));
                return;
            }
            // Slope floor: the ball's bottom lies below a line of gradient 1 in 26 through the
            // last MASK_POINT point. The normal (1, -26) matches that gradient.
            if(px >= LayoutConstants.SPLASH_SPEED[0][0] && px + 8 <= LayoutConstants.MASK_ROLE[0][0]
               && py + 8 >= LayoutConstants.MASK_POINT[0][1] && py + 8 > LayoutConstants.MASK_POINT[LayoutConstants.MASK_POINT.length - 1][1] 
               - (LayoutConstants.MASK_POINT[LayoutConstants.MASK_POINT.length - 1][0] - px) / 26){
                calculateAngle(dx, dy, 1, -26);
                j = LayoutConstants.MASK_POINT.length - 1;
                // Snaps to the nearest MASK_POINT point at or left of px, falling back to the first
                // point.
                while(j > 0){
                    if(px >= LayoutConstants.MASK_POINT[j][0]) break;
                    j--;
                }
                y = LayoutConstants.MASK_POINT[j][1] - 8;
                // Horizontal speed rises by half and vertical speed is kept, so a computeDx(0) of
                // 7 becomes 10.
                setVelocity(computeDx(0) * 150 / 100, computeDy(0) * 100 / 100);
                return;
            }
            // A top above MASK_TIME[0][1] - 1 between SPLASH_SPEED[0][0] and the first MASK_TIME x
            // is clamped to that line with normal (0,10).
            if(px > LayoutConstants.SPLASH_SPEED[0][0] && px + 8 < LayoutConstants.MASK_TIME[0][0] && py < LayoutConstants.MASK_TIME[0][1] - 1){
                calculateAngle(dx, dy, 0, 10);
                y = LayoutConstants.MASK_TIME[0][1] - 1;
                setVelocity(computeDx(1), computeDy(1));
                return;
            }
            // Left of SPLASH_SPEED[0][0], the ball is pushed back onto it with normal (10,0).
            if(px < LayoutConstants.SPLASH_SPEED[0][0]){
                calculateAngle(dx, dy, 10, 0);
                x = LayoutConstants.SPLASH_SPEED[0][0];
                setVelocity(computeDx(1), computeDy(1));
                return;
            }
            // Upper pin rows 0 to 3, with pins 11 apart. The test reads BONUS_NUMBER_LEFT[i + 1], so five
            // rows are needed. This branch has no return, so the slot tests below still run in the
            // same call.
            if(px >= LayoutConstants.SPLASH_SPEED[0][0] && px + 8 <= LayoutConstants.MASK_ROLE[0][0]
               && py + 8 > LayoutConstants.BONUS_NUMBER_LEFT[0].y && py < LayoutConstants.BONUS_NUMBER_LEFT[4].y - LayoutConstants.MASK_SWITCH[1]){
                i = 0;
                while(i < 4){
                    int normalSign = 1;
                    // normalSign sets the normal's vertical part against the vertical motion.
                    if(getVelocityY(elapsedTicks) < 0){
                        normalSign = -1;
                    }
                    int hitPin = 0;
                    int hitRow = 0;
                    boolean hit = false;
                    int m = 0;
                    // Pin m of row i starts at BONUS_NUMBER_LEFT[i].x + 11 * m. With a row x of
                    // 20, pin 2 starts at 42 and is touched when px lies strictly between 34 and
                    // 42 + MASK_SWITCH[0].
                    while(m < LayoutConstants.SPLASH_NUMBER[i]){
                        // The ball overlaps pin m in row i, or, for rows above 0, its bottom
                        // crossed row i - 1 this step. hitRow records which row was hit.
                        if(px > LayoutConstants.BONUS_NUMBER_LEFT[i].x + m * 11 - 8 
                           && px < LayoutConstants.BONUS_NUMBER_LEFT[i].x + m * 11 + LayoutConstants.MASK_SWITCH[0]
                           && (py + 8 > LayoutConstants.BONUS_NUMBER_LEFT[i].y && py + 8 < LayoutConstants.BONUS_NUMBER_LEFT[i + 1].y
                               || (i > 0 && py + 8 - dy < LayoutConstants.BONUS_NUMBER_LEFT[i - 1].y && py + 8 > LayoutConstants.BONUS_NUMBER_LEFT[i - 1].y))){
                            if(py + 8 > LayoutConstants.BONUS_NUMBER_LEFT[i].y && py + 8 < LayoutConstants.BONUS_NUMBER_LEFT[i + 1].y){
                                hitRow = i;
                            }else{
                                hitRow = i - 1;
                            }
                            // hitPin starts one past the last pin of hitRow and is replaced below.
                            hitPin = LayoutConstants.SPLASH_NUMBER[hitRow];
                            // && binds tighter than ||, so a hit counts when falling, or when
                            // rising with the top above the middle of the pin height.
                            if(getVelocityY(elapsedTicks) > 0 || getVelocityY(elapsedTicks) < 0 
                               && py < LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y + LayoutConstants.MASK_SWITCH[1] / 2){
                                // When the ball straddles the row line both before and after the
                                // step, the pin comes from the previous position: the first pin
                                // whose x is right of px - dx. That pin is kept when dx > 0, or
                                // when dx is 0 and the ball is past its right edge less 8;
                                // otherwise the pin before it is used. If no pin is right of the
                                // old position, hitPin keeps its start value.
                                if(py - dy < LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y && py - dy + 8 > LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y
                                   && py < LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y && py + 8 > LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y){
                                    int n = 0;
                                    while(n < LayoutConstants.SPLASH_NUMBER[hitRow]){
                                        if(px - dx < LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x + n * 11){
                                            if(dx > 0 || (dx == 0 && px - dx > LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x 
                                                          + n * 11 + LayoutConstants.MASK_SWITCH[0] - 8)){
                                                hitPin = n;
                                                break;
                                            }else{
                                                hitPin = n - 1;
                                                break;
                                            }
                                        }
                                        n++;
                                    }
                                }else{
                                    hitPin = m;
                                }
                                hit = true;
                                break;
                            }
                        }
                        m++;
                    }
                    if(hit){
                        // The normal points to negative x in two cases: the previous centre is at
                        // or left of the pin's middle, except for pin 0 of an even row, or there
                        // are not 8 units between the pin's far edge and the right wall. Otherwise
                        // it points to positive x.
                        if(px - dx + 4 <= LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x + hitPin * 11 + LayoutConstants.MASK_SWITCH[0] / 2 
                           && (hitPin != 0 || hitRow % 2 != 0) 
                           || LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x + hitPin * 11 + LayoutConstants.MASK_SWITCH[0] + 8 > LayoutConstants.MASK_ROLE[0][0]){
                            calculateAngle(dx, dy, -10, normalSign * (-10));
                            // x is snapped beside the pin only while falling; a rising ball keeps
                            // its x.
                            if(getVelocityY(elapsedTicks) > 0){
                                x = LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x + hitPin * 11 - 8;
                            }
                        }else{
                            calculateAngle(dx, dy, 10, normalSign * (-10));
                            if(getVelocityY(elapsedTicks) > 0){
                                x = LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x + hitPin * 11 + LayoutConstants.MASK_SWITCH[0];
                            }
                        }
                        // A rising ball is placed under the pin. A falling one goes on the row
                        // line, or 4 above it if its previous top was above that line.
                        if(getVelocityY(elapsedTicks) < 0){
                            y = LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y + LayoutConstants.MASK_SWITCH[1];
                        }
                        if(getVelocityY(elapsedTicks) > 0){
                            if(py - dy < LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y){
                                y = LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y - 4;
                            }else{
                                y = LayoutConstants.BONUS_NUMBER_LEFT[hitRow].y;
                            }
                        }
                        // Each upper-pin bounce keeps 90 percent of the new velocity.
                        setVelocity(computeDx(1) * 90 / 100, computeDy(1) * 90 / 100);
                        // If the new velocity.x points back into the pin the ball was snapped
                        // beside, it is negated. Both cases leave the row loop, and since nothing
                        // returns, the slot tests still run.
                        if(velocity.x > 0 && x == LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x + hitPin * 11 - 8){
                            velocity.x = -velocity.x;
                            break;
                        }
                        if(velocity.x < 0 && x == LayoutConstants.BONUS_NUMBER_LEFT[hitRow].x + hitPin * 11 + LayoutConstants.MASK_SWITCH[0]){
                            velocity.x = -velocity.x;
                        }
                        break;
                    }
                    i++;
                }
            }
            if(px > 0 && px < LayoutConstants.MASK_ROLE[0][0]
               && py + 8 > LayoutConstants.BONUS_NUMBER_LEFT[4].y && py < LayoutConstants.BONUS_NUMBER_LEFT[4].y + LayoutConstants.TIMER_NUMBER[1]){
                int hitPin = 0;
                boolean found = false;
                int pinIndex = 0;
                while(pinIndex < LayoutConstants.SPLASH_NUMBER[4]){
                    // Detection in slot row 4 uses TIMER_NUMBER[0] as the pin width, while
                    // placement below uses MASK_SWITCH[0].
                    if(px > LayoutConstants.BONUS_NUMBER_LEFT[4].x + pinIndex * 11 - 8 
                       && px < LayoutConstants.BONUS_NUMBER_LEFT[4].x + pinIndex * 11 + LayoutConstants.TIMER_NUMBER[0]){
                        hitPin = pinIndex;
                        found = true;
                        break;
                    }
                    pinIndex++;
                }
                if(found){
                    // one time in three the ball is pushed to the other side of the pin
                    int swapSide = 0;
                    if(Math.abs(GameCanvas2.random.nextInt() % 3) == 0){
                        swapSide = 1;
                    }
                    // The right side is chosen when the centre is more than one past the pin's
                    // middle, or for pin 0. There, the random swap moves the ball to the left side
                    // instead, except at pin 0. On the left side, the swap moves it right only for
                    // pins below 10.
                    if(px + 4 > LayoutConstants.BONUS_NUMBER_LEFT[4].x + hitPin * 11 + LayoutConstants.MASK_SWITCH[0] / 2 + 1 
                       || hitPin == 0){
                        calculateAngle(dx, dy, 10, 0);
                        if(swapSide != 0 && hitPin != 0){
                            x = LayoutConstants.BONUS_NUMBER_LEFT[4].x + hitPin * 11 - 8;
                        }else{
                            x = LayoutConstants.BONUS_NUMBER_LEFT[4].x + hitPin * 11 + LayoutConstants.MASK_SWITCH[0];
                        }
                    }else{
                        calculateAngle(dx, dy, -10, 0);
                        if(swapSide != 0 && hitPin < 10){
                            x = LayoutConstants.BONUS_NUMBER_LEFT[4].x + hitPin * 11 + LayoutConstants.MASK_SWITCH[0];
                        }else{
                            x = LayoutConstants.BONUS_NUMBER_LEFT[4].x + hitPin * 11 - 8;
                        }
                    }
                    setVelocity(computeDx(1), computeDy(1));
                    return;
                }
            }
            // Below the slot pins, j is the first slot boundary right of x, from 0 to
            // SPLASH_NUMBER[4]. This uses the field x, which the pin branch may already have moved.
            // MASK_ROLL rows need at least four entries.
            if(py > LayoutConstants.BONUS_NUMBER_LEFT[4].y + LayoutConstants.TIMER_NUMBER[1] / 2 && py + 8 < LayoutConstants.MASK_POINT[0][1]){
                j = 0;
                while(j < LayoutConstants.SPLASH_NUMBER[4] + 1){
                    if(x < LayoutConstants.BONUS_NUMBER_LEFT[4].x + j * 11){
                        // Matching any of the four MASK_ROLL entries for the selected slot sets
                        // payoutRunning. Either way, the first boundary right of x ends the call,
                        // and an x past every boundary does nothing.
                        for(int m = 0; m < 4; m++){
                            if(j == LayoutConstants.MASK_ROLL[game.selectedSlot][m]){
                                game.payoutRunning = true;
                                return;
                            }
                        }
                        return;
                    }
                    j++;
                }
            }
        }catch(Exception e){
            // The print shows the field x and y as they stand, which may already hold a snapped
            // position.
            System.out.println("collide Err: " + e + " (" + x + "," + y + ")");
            return;
        }
    }
}
