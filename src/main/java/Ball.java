/**
 * Ball x, y is the top-left of an 8-unit box; collision tests use px + 8 for its far edge and px +
 * 4 for its centre. Point fields are used crosswise throughout: dy carries the horizontal value
 * and dx the vertical one.
 */
public final class Ball implements Constants {
    
    private Game game = null;
    
    /**
     * x starts from BALL_START.dy and y from BALL_START.dx, matching that crosswise use.
     */
    public int x = Constants.BALL_START.dy; 
    public int y = Constants.BALL_START.dx; 
    public int startTick;
    public int phase;
    private int scale = 2;
    private int angle = 0;
    public int bounceSign = 0; 
    public Point position = new Point(0, 0);
    public int trailCount = 0; 
    
    public Ball(Game game){
        this.game = game;
        // Every listed mode sets the same start point as the field initialisers; the angle starts
        // at 90.
        if(game.gameMode == 0){
            x = Constants.BALL_START.dy;
            y = Constants.BALL_START.dx;
        }else if(game.gameMode == 3){
            x = Constants.BALL_START.dy;
            y = Constants.BALL_START.dx;
        }else if(game.gameMode == 4){
            x = Constants.BALL_START.dy;
            y = Constants.BALL_START.dx;
        }
        angle = 90;
        trailCount = 0;
    }
    
    /**
     * Horizontal velocity, which setPosition stores in position.dy.
     */
    public final int getDy(){
        return position.dy;
    }
    
    /**
     * Vertical velocity at tick t: the stored value plus scale (2) per tick.
     */
    public final int positionAt(int t){
        return position.dx + scale * t;
    }
    
    /**
     * Rotates the velocity by a table angle and keeps 60 percent. Side 0 uses index 90 - angle;
     * side 1 uses twice the angle, folded back above 45. The index reaches 90 for angle 0 on side
     * 0, so both tables need 91 entries or the call throws.
     */
    public final int computeDx(int side){
        int idx = (side == 0) ? (90 - angle) : ((angle < 45) ? (2 * angle) : (180 - 2 * angle));
        int s1 = (angle < 45) ? (-1) : (1);
        // The division by 1000 comes before the 60/100 scaling, so small products truncate to
        // zero. Cosine 1000, sine term 0 and speed 10 give 10000 / 1000 * 60 / 100 = 6.
        int newDx = (s1 * Constants.COS_TABLE[idx] * getDy() + bounceSign * Constants.SIN_TABLE[idx] * positionAt(phase)) / 1000 * 60 / 100;
        return newDx;
    }
    
    /**
     * Same rotation as computeDx for the vertical component, with the sine term negated.
     */
    public final int computeDy(int side){
        int idx = (side == 0) ? (90 - angle) : ((angle < 45) ? (2 * angle) : (180 - 2 * angle));
        int s1 = (angle < 45) ? (-1) : (1);
        int newDy = (s1 * Constants.COS_TABLE[idx] * positionAt(phase) + bounceSign * (-Constants.SIN_TABLE[idx]) * getDy()) / 1000 * 60 / 100;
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
        // Returns the floor of the root, and 0 for zero or negative input. For 10 the guesses run
        // 10, 5, 3, 3; the loop stops once a guess no longer drops and returns 3.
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
     * Only ever sets bounceSign to -1, and only for the listed sign pairings of normal and motion.
     * Otherwise the value is left alone, so step resets it to 1 each tick.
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
            // Runs before the zero-motion check, so bounceSign is still updated when the ball is
            // not moving.
            checkReverse(dx1, dy1, dx2, dy2);
            // With no motion the angle keeps its previous value.
            if(dx1 == 0 && dy1 == 0) return;
            int l1 = sqrt(square(dx1) + square(dy1));
            int l2 = sqrt(square(dx2) + square(dy2));
            int ld = dot(dx1, dy1, dx2, dy2);
            // Cosine times 1000. For (3,4) against (6,8) the lengths are 5 and 10 and the dot is
            // 50, giving 50 * 1000 / 50 = 1000. A zero normal makes the divisor 0; the exception
            // is caught and the angle is unchanged.
            int div = ld * 1000 / (l1 * l2);
            int idx = 0;
            // Takes the first index whose table value is at or below |div|, so the table is read
            // as descending. The absolute value folds obtuse angles into 0 to 90, and 90 is used
            // when nothing matches.
            while(idx < 90){
                if(Math.abs(div) >= Constants.COS_TABLE[idx]) break;
                idx++;
            }
            angle = idx;
        }catch(Exception e){
            System.out.println("caculateSita Err:" + e + " SqrtRt(" + square(dx1) 
                               + "+" + square(dy1) + ") * SqrtRt(" + square(dx2) + "+" + square(dy2) + ")");
        }
    }

    /**
     * Equals getDy() for every n, so horizontal speed stays constant between bounces.
     */
    public final int horizontalStep(int n, int param){
        return getDy() * n - getDy() * (n - 1);
    }
    
    /**
     * The difference of n * positionAt(n) - scale * n * n / 2 between ticks n and n - 1. With
     * position.dx 0, scale 2 and n 3 this is 9 - 4 = 5.
     */
    public final int verticalStep(int n, int param){
        return positionAt(n) * n - scale * square(n) / 2 - (positionAt(n - 1) * (n - 1) 
               - scale * square(n - 1) / 2);
    }
    
    /**
     * Stored crosswise: horizontal speed goes to position.dy and vertical speed to position.dx.
     * startTick records the tick of the last bounce.
     */
    public final void setPosition(int dx, int dy){
        position.dy = dx;
        position.dx = dy;
        startTick = Game.tick;
    }

    public final void step(){
        // checkReverse can only set -1, so the sign is reset here before collide.
        bounceSign = 1;
        x += horizontalStep(phase, 0);
        y += verticalStep(phase, 0);
        collide(x, y, horizontalStep(phase, 0), verticalStep(phase, 0));
        // Game.trail needs at least 5000 rows; recording stops silently once it is full.
        if(trailCount < 5000 && Game.recordTrail){
            Game.trail[trailCount][0] = x;
            Game.trail[trailCount][1] = y;
            trailCount++;
        }
    }

    /**
     * Tests regions in a fixed order. The first match snaps the ball to the surface, sets the new
     * velocity and returns, so reordering changes which surface wins where regions overlap. dx and
     * dy are this tick's movement.
     */
    public final void collide(int px, int py, int dx, int dy){
        int i;int j;
        try{
            // Nothing to reflect when the ball did not move.
            if(dx == 0 && dy == 0) return;
            // Outer arc: the ball lies within the arc's extent with its centre at least 31 from
            // the first arc centre. The normal runs from the touched point toward that centre.
            if(px + 8 >= Constants.OUTER_ARC[0][0] && px < Constants.OUTER_ARC[Constants.OUTER_ARC.length - 1][0]
               && py <= Constants.OUTER_ARC[Constants.OUTER_ARC.length - 1][1] 
               && sqrt(square(px + 4 - Constants.ARC_CENTERS[0].dy) + square(py + 4 - Constants.ARC_CENTERS[0].dx)) >= 31){
                i = 0;
                while(i < Constants.OUTER_ARC.length){
                    if(px + 8 > Constants.OUTER_ARC[i][0] && py < Constants.OUTER_ARC[i][1]){
                        calculateAngle(dx, dy, Constants.ARC_CENTERS[0].dy - Constants.OUTER_ARC[i][0], Constants.ARC_CENTERS[0].dx - Constants.OUTER_ARC[i][1]);
                        x = Constants.OUTER_ARC[i][0] - 8;
                        y = Constants.OUTER_ARC[i][1];
                        setPosition(computeDx(0), computeDy(0));
                        return;
                    }
                    i++;
                }
            }
            // Past the last outer-arc point the ball meets a vertical wall with a leftward normal.
            if(px + 8 > Constants.OUTER_ARC[Constants.OUTER_ARC.length - 1][0] + 1){
                calculateAngle(dx, dy, -10, 0);
                x = Constants.OUTER_ARC[Constants.OUTER_ARC.length - 1][0] - 8;
                setPosition(computeDx(0), computeDy(0));
                return;
            }
            // Lane arc, tested only while moving down and only if the ball was above the lane end
            // before this step. It must also be within 39 of the second centre and at least 31
            // from the third.
            if(px + 8 > Constants.LANE_ARC[0][0] && px < Constants.LANE_ARC[Constants.LANE_ARC.length - 2][0]
               && py + 8 > Constants.LANE_ARC[0][1] && py < Constants.LANE_ARC[Constants.LANE_ARC.length - 1][1]
               && py + 8 - dy < Constants.LANE_ARC[Constants.LANE_ARC.length - 1][1] && dy >= 0
               && sqrt(square(px + 4 - Constants.ARC_CENTERS[1].dy) + square(py + 4 - Constants.ARC_CENTERS[1].dx)) < 39
               && sqrt(square(px + 4 - Constants.ARC_CENTERS[2].dy) + square(py + 4 - Constants.ARC_CENTERS[2].dx)) >= 31){
                j = 1;
                // Skips points the ball is already past and snaps to the point before the first
                // one it has not passed. j starts at 1, so j - 1 stays in range. If every point is
                // passed, the tests below still run.
                while(j < Constants.LANE_ARC.length){
                    if(px >= Constants.LANE_ARC[j][0] && py + 8 >= Constants.LANE_ARC[j][1]){
                        j++;
                        continue;
                    }
                    calculateAngle(dx, dy, Constants.LANE_ARC[j][0] - Constants.ARC_CENTERS[1].dy, Constants.LANE_ARC[j][1] - Constants.ARC_CENTERS[1].dx);
                    x = Constants.LANE_ARC[j - 1][0];
                    y = Constants.LANE_ARC[j - 1][1] - 8;
                    setPosition(computeDx(0), computeDy(0));
                    return;
                }
            }
            // Gap between the inner arc end and the lane end, tested only when moving left or
            // stopped.
            if(px > Constants.INNER_ARC[Constants.INNER_ARC.length - 1][0] && px < Constants.LANE_ARC[Constants.LANE_ARC.length - 1][0]
               && py > Constants.LANE_ARC[Constants.LANE_ARC.length - 1][1] && getDy() <= 0){
                calculateAngle(dx, dy, 10, 0);
                x = Constants.LANE_ARC[Constants.LANE_ARC.length - 1][0];
                setPosition(computeDx(1), computeDy(1));
                return;
            }
            // Lane floor. After the bounce, with vertical speed within ±1, a horizontal speed
            // below 2 ends the shot with 1 and a rightward 2 or more ends it with 0. A leftward
            // speed of 2 or more ends nothing.
            if(px >= Constants.LANE_ARC[Constants.LANE_ARC.length - 1][0] && py + 8 > Constants.BALL_START.dx && dy > 0){
                calculateAngle(dx, dy, 0, -10);
                y = Constants.BALL_START.dx;
                setPosition(computeDx(1), computeDy(1));
                if(position.dx >= -1 && position.dx <= 1){
                    if(Math.abs(position.dy) < 2){
                        game.finishShot(1);
                    }else if(position.dy >= 2){
                        game.finishShot(0);
                    }
                }
                return;
            }
            // Inner arc, entered by overlap or by having passed its end from the left this step.
            // The last point is never used as a contact point.
            if((px + 8 >= Constants.INNER_ARC[0][0] && px + 8 <= Constants.LANE_ARC[Constants.LANE_ARC.length - 1][0]
               || px - dx < Constants.INNER_ARC[Constants.INNER_ARC.length - 1][0] && dx > 0 && py - dy > Constants.INNER_ARC[0][1])
               && py >= Constants.INNER_ARC[0][1] && py <= Constants.INNER_ARC[Constants.INNER_ARC.length - 1][1]
               && sqrt(square(px + 4 - Constants.ARC_CENTERS[2].dy) + square(py + 4 - Constants.ARC_CENTERS[2].dx)) >= 31){
                i = 0;
                while(i < Constants.INNER_ARC.length - 1){
                    if(px + 8 > Constants.INNER_ARC[i][0] && py < Constants.INNER_ARC[i][1]){
                        calculateAngle(dx, dy, Constants.ARC_CENTERS[2].dy - Constants.INNER_ARC[i][0], Constants.ARC_CENTERS[2].dx - Constants.INNER_ARC[i][1]);
                        x = Constants.INNER_ARC[i][0] - 8;
                        y = Constants.INNER_ARC[i][1];
                        setPosition(computeDx(1), computeDy(1));
                        return;
                    }
                    i++;
                }
            }
            // Right wall crossed this step while moving right or stopped. Reaching
            // RIGHT_WALL[1][1] ends the shot with 0 before the bounce is applied.
            if(px + 8 - dx <= Constants.RIGHT_WALL[0][0] && px + 8 > Constants.RIGHT_WALL[0][0]
               && py > Constants.RIGHT_WALL[0][1] && getDy() >= 0){
                calculateAngle(dx, dy, -10, 0);
                x = Constants.RIGHT_WALL[0][0] - 8;
                if(py + 8 >= Constants.RIGHT_WALL[1][1]){
                    game.finishShot(0);
                }
                setPosition(computeDx(1), computeDy(1));
                return;
            }
            // Slope floor: the ball's bottom lies below a line of gradient 1 in 26 through the
            // last SLOPE point. The normal (1, -26) matches that gradient.
            if(px >= Constants.LEFT_WALL[0][0] && px + 8 <= Constants.RIGHT_WALL[0][0]
               && py + 8 >= Constants.SLOPE[0][1] && py + 8 > Constants.SLOPE[Constants.SLOPE.length - 1][1] 
               - (Constants.SLOPE[Constants.SLOPE.length - 1][0] - px) / 26){
                calculateAngle(dx, dy, 1, -26);
                j = Constants.SLOPE.length - 1;
                // Snaps to the nearest SLOPE point at or left of px, falling back to the first
                // point.
                while(j > 0){
                    if(px >= Constants.SLOPE[j][0]) break;
                    j--;
                }
                y = Constants.SLOPE[j][1] - 8;
                // Horizontal speed gets 150 percent, which after the 60 percent in computeDx
                // leaves 90 percent; vertical speed stays at 60.
                setPosition(computeDx(0) * 150 / 100, computeDy(0) * 100 / 100);
                return;
            }
            // Ceiling left of the outer arc; y is held 1 above the arc's first point.
            if(px > Constants.LEFT_WALL[0][0] && px + 8 < Constants.OUTER_ARC[0][0] && py < Constants.OUTER_ARC[0][1] - 1){
                calculateAngle(dx, dy, 0, 10);
                y = Constants.OUTER_ARC[0][1] - 1;
                setPosition(computeDx(1), computeDy(1));
                return;
            }
            if(px < Constants.LEFT_WALL[0][0]){
                calculateAngle(dx, dy, 10, 0);
                x = Constants.LEFT_WALL[0][0];
                setPosition(computeDx(1), computeDy(1));
                return;
            }
            // Upper pin rows 0 to 3, with pins 15 apart. The test reads PIN_ROWS[i + 1], so five
            // rows are needed. This branch has no return, so the slot tests below still run in the
            // same call.
            if(px >= Constants.LEFT_WALL[0][0] && px + 8 <= Constants.RIGHT_WALL[0][0]
               && py + 8 > Constants.PIN_ROWS[0].dx && py < Constants.PIN_ROWS[4].dx - Constants.PIN_SIZE[1]){
                i = 0;
                while(i < 4){
                    int k = 1;
                    // k sets the normal's vertical part against the vertical motion.
                    if(positionAt(phase) < 0){
                        k = -1;
                    }
                    int r = 0;
                    int jj = 0;
                    boolean hit = false;
                    int m = 0;
                    while(m < Constants.PIN_COUNTS[i]){
                        // The ball overlaps pin m in row i, or, for rows above 0, its bottom
                        // crossed row i - 1 this step. jj records which row was hit.
                        if(px > Constants.PIN_ROWS[i].dy + m * 15 - 8 
                           && px < Constants.PIN_ROWS[i].dy + m * 15 + Constants.PIN_SIZE[0]
                           && (py + 8 > Constants.PIN_ROWS[i].dx && py + 8 < Constants.PIN_ROWS[i + 1].dx
                               || (i > 0 && py + 8 - dy < Constants.PIN_ROWS[i - 1].dx && py + 8 > Constants.PIN_ROWS[i - 1].dx))){
                            if(py + 8 > Constants.PIN_ROWS[i].dx && py + 8 < Constants.PIN_ROWS[i + 1].dx){
                                jj = i;
                            }else{
                                jj = i - 1;
                            }
                            r = Constants.PIN_COUNTS[jj];
                            // Zero vertical speed never counts as a hit. Moving up counts only
                            // while the top is above the pin's mid-height.
                            if(positionAt(phase) > 0 || positionAt(phase) < 0 
                               && py < Constants.PIN_ROWS[jj].dx + Constants.PIN_SIZE[1] / 2){
                                // When the box straddles the row top both before and after this
                                // step, the pin is chosen from the previous x rather than from m.
                                if(py - dy < Constants.PIN_ROWS[jj].dx && py - dy + 8 > Constants.PIN_ROWS[jj].dx
                                   && py < Constants.PIN_ROWS[jj].dx && py + 8 > Constants.PIN_ROWS[jj].dx){
                                    int n = 0;
                                    while(n < Constants.PIN_COUNTS[jj]){
                                        if(px - dx < Constants.PIN_ROWS[jj].dy + n * 15){
                                            if(dx > 0 || (dx == 0 && px - dx > Constants.PIN_ROWS[jj].dy 
                                                          + n * 15 + Constants.PIN_SIZE[0] - 8)){
                                                r = n;
                                                break;
                                            }else{
                                                r = n - 1;
                                                break;
                                            }
                                        }
                                        n++;
                                    }
                                }else{
                                    r = m;
                                }
                                hit = true;
                                break;
                            }
                        }
                        m++;
                    }
                    if(hit){
                        // Deflect to the pin's left when coming from its left half, except at the
                        // first pin of an even row, or when the pin sits within one ball width of
                        // the right wall.
                        if(px - dx + 4 <= Constants.PIN_ROWS[jj].dy + r * 15 + Constants.PIN_SIZE[0] / 2 
                           && (r != 0 || jj % 2 != 0) 
                           || Constants.PIN_ROWS[jj].dy + r * 15 + Constants.PIN_SIZE[0] + 8 > Constants.RIGHT_WALL[0][0]){
                            calculateAngle(dx, dy, -10, k * (-10));
                            if(positionAt(phase) > 0){
                                x = Constants.PIN_ROWS[jj].dy + r * 15 - 8;
                            }
                        }else{
                            calculateAngle(dx, dy, 10, k * (-10));
                            if(positionAt(phase) > 0){
                                x = Constants.PIN_ROWS[jj].dy + r * 15 + Constants.PIN_SIZE[0];
                            }
                        }
                        // Moving up places the ball under the pin. Moving down places it on top, 4
                        // higher if it started this step above the row top.
                        if(positionAt(phase) < 0){
                            y = Constants.PIN_ROWS[jj].dx + Constants.PIN_SIZE[1];
                        }
                        if(positionAt(phase) > 0){
                            if(py - dy < Constants.PIN_ROWS[jj].dx){
                                y = Constants.PIN_ROWS[jj].dx - 4;
                            }else{
                                y = Constants.PIN_ROWS[jj].dx;
                            }
                        }
                        // Keeps 90 percent of the rotated speed.
                        setPosition(computeDx(1) * 90 / 100, computeDy(1) * 90 / 100);
                        // If the new horizontal speed points back into the pin the ball was
                        // snapped beside, it is flipped.
                        if(position.dy > 0 && x == Constants.PIN_ROWS[jj].dy + r * 15 - 8){
                            position.dy = -position.dy;
                            break;
                        }
                        if(position.dy < 0 && x == Constants.PIN_ROWS[jj].dy + r * 15 + Constants.PIN_SIZE[0]){
                            position.dy = -position.dy;
                        }
                        break;
                    }
                    i++;
                }
            }
            // Bottom slot pins, row 4.
            if(px > 0 && px < Constants.RIGHT_WALL[0][0]
               && py + 8 > Constants.PIN_ROWS[4].dx && py < Constants.PIN_ROWS[4].dx + Constants.SLOT_PIN_SIZE[1]){
                int m = 0;
                boolean ok = false;
                int idx2 = 0;
                while(idx2 < Constants.PIN_COUNTS[4]){
                    if(px > Constants.PIN_ROWS[4].dy + idx2 * 15 - 8 
                       && px < Constants.PIN_ROWS[4].dy + idx2 * 15 + Constants.SLOT_PIN_SIZE[0]){
                        m = idx2;
                        ok = true;
                        break;
                    }
                    idx2++;
                }
                if(ok){
                    // one time in three the ball is pushed to the other side of the pin
                    int i1 = 0;
                    // Math.abs folds the negative remainders of nextInt() % 3 into 0 to 2.
                    if(Math.abs(Game.random.nextInt() % 3) == 0){
                        i1 = 1;
                    }
                    // The first pin always sends the ball right, and pin 10 or higher never swaps
                    // to the right side.
                    if(px + 4 > Constants.PIN_ROWS[4].dy + m * 15 + Constants.PIN_SIZE[0] / 2 + 1 
                       || m == 0){
                        calculateAngle(dx, dy, 10, 0);
                        if(i1 != 0 && m != 0){
                            x = Constants.PIN_ROWS[4].dy + m * 15 - 8;
                        }else{
                            x = Constants.PIN_ROWS[4].dy + m * 15 + Constants.PIN_SIZE[0];
                        }
                    }else{
                        calculateAngle(dx, dy, -10, 0);
                        if(i1 != 0 && m < 10){
                            x = Constants.PIN_ROWS[4].dy + m * 15 + Constants.PIN_SIZE[0];
                        }else{
                            x = Constants.PIN_ROWS[4].dy + m * 15 - 8;
                        }
                    }
                    setPosition(computeDx(1), computeDy(1));
                    return;
                }
            }
            // Below the slot pins, j is the first slot boundary right of x, from 0 to
            // PIN_COUNTS[4]. This uses the field x, which the pin branch may already have moved.
            // TARGET_SLOTS rows need at least four entries.
            if(py > Constants.PIN_ROWS[4].dx + Constants.SLOT_PIN_SIZE[1] / 2 && py + 8 < Constants.SLOPE[0][1]){
                j = 0;
                while(j < Constants.PIN_COUNTS[4] + 1){
                    if(x < Constants.PIN_ROWS[4].dy + j * 15){
                        for(int m = 0; m < 4; m++){
                            if(j == Constants.TARGET_SLOTS[game.currentLevel][m]){
                                game.targetHit = true;
                                return;
                            }
                        }
                        return;
                    }
                    j++;
                }
            }
        }catch(Exception e){
            // Any exception, such as a table index out of range, is printed and the tick ends
            // without a bounce.
            System.out.println("collide Err: " + e + " (" + x + "," + y + ")");
            return;
        }
    }
}
