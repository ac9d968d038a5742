package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

/**
 *
 * Operations on the Bitmap of wave data
 */

public class BitmapOperations {

    /** Draw loop points as a moving bitmap with equal size to the originalBitmap
     * @param originalBitmap the original bitmap
     * @param roundTime the length of a round in milliseconds
     * @param startPosition_mS the start position of the loop until the end of that bar
     * @param drawWidthBitmap the drawn width of the bitmap
     * @param height the drawn height of the bitmap
     * @return positionBitmap the new bitmap
     */
    public static Bitmap drawLoopPoints(Bitmap originalBitmap, long roundTime, long startPosition_mS, int drawWidthBitmap, int height){
        Bitmap positionBitmap = originalBitmap;
        if (startPosition_mS != 0) {
            while (startPosition_mS < 0) {
                Log.i("OperationsOnBitmap", "OperationsOnBitmap drawPositionBitmap() startPoint_mS < 0  milliseconds is " + roundTime);
                startPosition_mS = startPosition_mS + (roundTime);
                Log.i("OperationsOnBitmap", "OperationsOnBitmap drawPositionBitmap() startPoint_mS set to " + startPosition_mS);
            }
            while (startPosition_mS > roundTime) {
                Log.i("OperationsOnBitmap", "OperationsOnBitmap drawPositionBitmap() startPoint_mS < 0 ");
                startPosition_mS = startPosition_mS - (roundTime);
                Log.i("OperationsOnBitmap", "OperationsOnBitmap drawPositionBitmap() startPoint_mS set to " + startPosition_mS);
            }

            // Position durch Zeit
            int move_x = (int) Math.round(((double) startPosition_mS / (double) roundTime) * drawWidthBitmap);

            if (move_x < drawWidthBitmap && move_x > 0) {
                // Bitmap splitten
                int bitmapPartWidth = drawWidthBitmap - move_x;

                Bitmap[] bitmapParts = new Bitmap[2];
                bitmapParts[0] = Bitmap.createBitmap(originalBitmap, 0, 0, drawWidthBitmap - move_x, height, null, true);
                bitmapParts[1] = Bitmap.createBitmap(originalBitmap, bitmapPartWidth, 0, (drawWidthBitmap - bitmapPartWidth), height, null, true);

                // Highlight moving Loop
                positionBitmap = Bitmap.createBitmap(drawWidthBitmap, height, Bitmap.Config.ARGB_8888);
                Canvas tempCanvasMoved = new Canvas(positionBitmap);
                Paint paint = new Paint();
                tempCanvasMoved.drawBitmap(bitmapParts[0], move_x, 0, paint);
                tempCanvasMoved.drawBitmap(bitmapParts[1], 0, 0, paint);

                // Aufräumen
                bitmapParts[0].recycle();
                bitmapParts[1].recycle();
                Log.i("OperationsOnBitmap", "OperationsOnBitmap drawLoopPointsBitmap() return positionBitmap pixels moved " + move_x);
            }
        } else {
            Log.i("OperationsOnBitmap", "OperationsOnBitmap drawLoopPointsBitmap() return originalBitmap " + originalBitmap.getWidth());
        }
        return positionBitmap;
    }

    /** Returns a bitmap wit equal len and a new distorted data shape,
     * using the bounceFactor to build the new width
     * @param originalBitmap the original bitmap
     * @param bitmapWidth the drawn width of the rawFile
     * @param height the drawn height of the rawFile
     * @return distortedBitmap the new bitmap
     */
    public static Bitmap stretchByBounce(Bitmap originalBitmap, int bounceFactor, int bitmapWidth, int height){
        Bitmap distortedBitmap = originalBitmap;
        Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() bounceFaktor " + bounceFactor);
        // Bitmap strecken
        if (bounceFactor <=1) {
            Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() bounceFaktor <= 1 ");
        } else {
            // Original Bitmap verkürzen für Streckung
            int widthBitmapOriginal = originalBitmap.getWidth();
            int widthBitmapNew = widthBitmapOriginal / bounceFactor;
            Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() widthBitmapNew " + widthBitmapNew);
            Bitmap bitmapShorter = Bitmap.createBitmap(originalBitmap, 0, 0, widthBitmapNew, height, null, true);
            Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() reduced width " + bitmapShorter.getWidth());
            // Bitmap strecken
            distortedBitmap = Bitmap.createScaledBitmap(bitmapShorter, bitmapWidth, height, false);
       }
        return distortedBitmap ;
    }

    /** Returns a bitmap wit equal len and a new distorted data shape,
     * using the stretchFactor to build the new width
     * @param originalBitmap the original bitmap
     * @param bitmapWidth the drawn width of the rawFile
     * @param height the drawn height of the rawFile
     * @param stretchFactor the factor the original width is divided by
     * @return distortedBitmap the new bitmap
     */
    public static Bitmap stretchByFactor(Bitmap originalBitmap, double stretchFactor, int bitmapWidth, int height){
        Bitmap distortedBitmap = originalBitmap;
        Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() stretchFaktor " + stretchFactor);
        if (stretchFactor <= 1d) {
            Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() stretchFaktor <= 1 ");
        } else {
            // Original Bitmap verkürzen für Streckung
            int widthBitmapNew = (int) (originalBitmap.getWidth() / stretchFactor);
            Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() widthBitmapNew " + widthBitmapNew);
            if (widthBitmapNew > 0) {
                Bitmap bitmapShorter = Bitmap.createBitmap(originalBitmap, 0, 0, widthBitmapNew, height, null, true);
                Log.i("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() reduced width " + bitmapShorter.getWidth());
                // Bitmap strecken
                distortedBitmap = Bitmap.createScaledBitmap(bitmapShorter, bitmapWidth, height, false);
            } else {
                Log.e("OperationsOnBitmap", "OperationsOnBitmap stretchBitmap() ERROR return original... ");
            }
        }
        return distortedBitmap ;
    }
}
