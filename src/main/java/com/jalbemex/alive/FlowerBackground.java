/*
 * Builds a meadow picture: first a grid of grass tiles, each picked at random and nudged by a
 * random offset, with more rows as the level rises. Then it draws flowers, one drawable type per
 * entry of the progress array and as many copies as that entry holds. drawInto paints a bitmap the
 * size of an ImageView and sets it there, while render returns a bitmap of the size passed. Both
 * passes read the shared gap field, which is set to 30% of the grass size for the grass and then
 * to 30% of the flower size before findSpot runs, so that order must be kept.
 */
package com.jalbemex.alive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

class FlowerBackground {
    /**
     * Background colors returned by getBackgroundColor, one per level band.
     */
    private static final int[] colors = {0xff908613, 0xff54690c, 0xff406900, 0xff386232};
    private final Context context;
    /**
     * Flower drawables are loaded lazily by getFlowerDrawable and cached here, one slot per
     * progress index 0 to 14.
     */
    private final VectorDrawableCompat[] flowerDrawables = new VectorDrawableCompat[15];
    private final VectorDrawableCompat[] grassDrawables = new VectorDrawableCompat[8];
    /**
     * Both sizes start with fallback values and are replaced by dimension resources in
     * initResources.
     */
    private int flowerSize = 30;
    private int grassSize = 20;
    private Random random;
    /**
     * Shared by both draw passes and findSpot; it is reassigned before each pass, so its value
     * holds only for the current pass.
     */
    private int gap;


    public FlowerBackground(Context context) {
        this.context = context;


        initResources();
    }


    private void initResources() {
        random = new Random();
        flowerSize = context.getResources().getDimensionPixelSize(R.dimen.comm_item_btn);
        grassDrawables[0] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_grass_01, null);
        grassDrawables[1] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_grass_02, null);
        grassDrawables[2] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_grass_03, null);
        grassDrawables[3] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_grass_04, null);
        grassDrawables[4] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_grass_05, null);
        grassDrawables[5] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_grass_06, null);
        grassDrawables[6] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_grass_07, null);
        grassDrawables[7] = VectorDrawableCompat.create(context.getResources(), R.drawable.g_clover, null);
        grassSize = context.getResources().getDimensionPixelSize(R.dimen.btn_size_half);
        for (VectorDrawableCompat grassDrawable : grassDrawables) {
            grassDrawable.setBounds(0, 0, grassSize, grassSize);
        }
    }

    public void drawInto(ImageView destination, int[] progress, int maxLevel) {
        int width = destination.getWidth();
        int height = destination.getHeight();
        // A view that has not been laid out reports 0 size; drawing is skipped and the view keeps
        // its old image.
        if (width == 0 || height == 0)
            return;
        gap = (int) (grassSize * 0.3);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return;
        }
        Canvas c = new Canvas(bitmap);
        // The cell side is the height split into rows, and the column count follows from it, so
        // cells are square: height 600, width 900 and maxLevel 4 give 4 rows, 150 px cells and 6
        // columns.
        int rows = getRowCount(maxLevel);
        int rowEtalon = height / rows;
        int cols = width / rowEtalon;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                c.save();
                int randomX = jitter(rowEtalon - gap);
                int randomY = jitter(rowEtalon - gap);
                // Each tile starts gap pixels up and left of its cell and shifts by up to cell
                // minus gap, so tiles overlap their neighbours: with grassSize 40, gap is 12, and
                // a tile in column 1 of 150 px cells lands at x 138 to 275.
                c.translate(-gap + rowEtalon * j + randomX, -gap + rowEtalon * i + randomY);
                grassDrawables[random.nextInt(grassDrawables.length)].draw(c);
                c.restore();
            }
        }
        // findSpot uses this flower-based gap, so it must be set before the flower loop.
        gap = (int) (flowerSize * 0.3);
        // drawn collects every flower placed so far across all types, so spacing is also kept
        // between types.
        ArrayList<Point> drawn = new ArrayList<>();
        Point newPoint = new Point();
        for (int i = 0; i < progress.length; i++) {
            // Each type's copies split the width into equal sections, with copy j in section j; a
            // zero count skips the division and draws nothing.
            int sectWidth = progress[i] > 0 ? width / progress[i] : width;
            for (int j = 0; j < progress[i]; j++) {
                c.save();
                findSpot(newPoint, drawn, sectWidth, height, j);
                c.translate(newPoint.x, newPoint.y);
                // A copy is stored because newPoint is reused for every flower.
                drawn.add(new Point(newPoint));
                getFlowerDrawable(i).draw(c);
                c.restore();
            }
        }
        destination.setImageBitmap(bitmap);
    }

    /**
     * Type n maps to g_flower numbered n+1; the drawable is created and sized to a flowerSize
     * square on first request, then reused.
     */
    private VectorDrawableCompat getFlowerDrawable(int type) {
        if (flowerDrawables[type] == null) {
            int resId;
            switch (type) {
                default:
                case 14:
                    resId = R.drawable.g_flower_15;
                    break;
                case 13:
                    resId = R.drawable.g_flower_14;
                    break;
                case 12:
                    resId = R.drawable.g_flower_13;
                    break;
                case 11:
                    resId = R.drawable.g_flower_12;
                    break;
                case 10:
                    resId = R.drawable.g_flower_11;
                    break;
                case 9:
                    resId = R.drawable.g_flower_10;
                    break;
                case 8:
                    resId = R.drawable.g_flower_09;
                    break;
                case 7:
                    resId = R.drawable.g_flower_08;
                    break;
                case 6:
                    resId = R.drawable.g_flower_07;
                    break;
                case 5:
                    resId = R.drawable.g_flower_06;
                    break;
                case 4:
                    resId = R.drawable.g_flower_05;
                    break;
                case 3:
                    resId = R.drawable.g_flower_04;
                    break;
                case 2:
                    resId = R.drawable.g_flower_03;
                    break;
                case 1:
                    resId = R.drawable.g_flower_02;
                    break;
                case 0:
                    resId = R.drawable.g_flower_01;
                    break;
            }
            flowerDrawables[type] = VectorDrawableCompat.create(context.getResources(), resId, null);
            flowerDrawables[type].setBounds(0, 0, flowerSize, flowerSize);
        }
        return flowerDrawables[type];
    }

    /**
     * Runs the same two passes as drawInto but at the given size, taking height before width; it
     * returns null when the bitmap cannot be allocated and leaves display to the caller.
     */
    public Bitmap render(int height, int width, int[] progress, int maxLevel) {
        gap = (int) (grassSize * 0.3);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas c = new Canvas(bitmap);
        int rows = getRowCount(maxLevel);
        int rowEtalon = height / rows;
        int cols = width / rowEtalon;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                c.save();
                int randomX = jitter(rowEtalon - gap);
                int randomY = jitter(rowEtalon - gap);
                c.translate(-gap + rowEtalon * j + randomX, -gap + rowEtalon * i + randomY);
                grassDrawables[random.nextInt(grassDrawables.length)].draw(c);
                c.restore();
            }
        }
        gap = (int) (flowerSize * 0.3);
        ArrayList<Point> drawn = new ArrayList<>();
        Point newPoint = new Point();
        for (int i = 0; i < progress.length; i++) {
            int sectWidth = progress[i] > 0 ? width / progress[i] : width;
            for (int j = 0; j < progress[i]; j++) {
                c.save();
                findSpot(newPoint, drawn, sectWidth, height, j);
                c.translate(newPoint.x, newPoint.y);
                drawn.add(new Point(newPoint));
                getFlowerDrawable(i).draw(c);
                c.restore();
            }
        }
        return bitmap;
    }

    // Tries up to five random spots in the section and keeps the one farthest from the flowers already drawn.
    private void findSpot(Point spot, ArrayList<Point> usedSpots, int sectWidth, int h, int sect) {
        // Each candidate is scored by its distance to the nearest drawn flower, capped at five
        // flower sizes. The loop stops early once a candidate is at least 1.5 flower sizes clear,
        // so with nothing drawn yet the first try is taken. Example: flowerSize 60 caps at 300 and
        // accepts at 90.
        Point bestSpot = new Point();
        int maxDist = 0;
        int i = 0;
        int curMink;
        do {
            curMink = flowerSize * 5;
            // x starts gap pixels left of section sect and spreads over up to sectWidth minus gap;
            // when the section is no wider than gap, nextInt(1) pins it to that start.
            int thisX = -gap + sectWidth * sect + random.nextInt(sectWidth - gap > 0 ? sectWidth - gap : 1);
            int thisY = -gap + random.nextInt(h - gap > 0 ? h - gap : 1);
            spot.set(thisX, thisY);
            for (Point point : usedSpots) {
                int thisDist = (int) Math.hypot(spot.x - point.x, spot.y - point.y);
                if (curMink > thisDist) {
                    curMink = thisDist;
                }
            }
            // The first candidate is always kept, so bestSpot is set even when every distance is
            // 0.
            if (i == 0) {
                maxDist = curMink;
                bestSpot.set(spot.x, spot.y);
            } else if (maxDist < curMink) {
                maxDist = curMink;
                bestSpot.set(spot.x, spot.y);
            }
            i++;
        } while (i < 5 && curMink < flowerSize * 1.5);
        spot.set(bestSpot.x, bestSpot.y);
    }

    /**
     * Uses the same level bands as getRowCount: 0, 1 to 2, 3 to 4, then 5 and above, with negative
     * levels falling in the second band.
     */
    public int getBackgroundColor(int level) {
        if (level == 0)
            return colors[0];
        else if (level < 3)
            return colors[1];
        else if (level < 5)
            return colors[2];
        else
            return colors[3];
    }

    /**
     * nextInt needs a positive bound, so jitter applies only when the cell is larger than gap:
     * a range of 0 or less gives 0.
     */
    private int jitter(int range) {
        return range > 0 ? random.nextInt(range) : 0;
    }

    /**
     * Level 0 gives 2 rows, 1 to 2 give 3, 3 to 4 give 4 and anything higher gives 5; the result
     * is never below 2.
     */
    private int getRowCount(int maxLevel) {
        if (maxLevel == 0)
            return 2;
        else if (maxLevel < 3)
            return 3;
        else if (maxLevel < 5)
            return 4;
        else
            return 5;
    }
}
