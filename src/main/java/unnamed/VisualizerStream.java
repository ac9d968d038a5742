/*
 * Renders one track's waveform on its own thread into the shared static bitmap slot
 * FullscreenActivity.trackBitmaps[index]. start stores the samples and the geometry, then launches
 * the thread. run takes normalized absolute sample values and averages them into about one point
 * per pixel column. It builds two mirrored filled paths around the middle line and paints them in
 * colors chosen by index. cancel sets a flag checked between stages, and a cancelled render
 * returns without notifying; otherwise the listener is notified on completion and also after an
 * exception.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.fenvatec.release.beta.FullscreenActivity;
import com.fenvatec.release.beta.R;

public class VisualizerStream extends Thread implements SequencerListener {

    private Context context;
    private PlaybackStatus playbackStatus = PlaybackStatus.getInstance();

    private short[] samples;
    private int offset;
    private int sampleCount;
    private int loopRight;
    private int width;
    private int height;
    private int index;
    private int channels;
    private int loopLeft;
    private int span;

    public SequencerListener listener = null;
    /**
     * Kept as a field so the error log in the catch block can report how far the loops had got.
     */
    private int cursor = -1;
    /**
     * volatile, so a cancel() from another thread is seen by the rendering thread. It is checked
     * only between stages, not inside the loops.
     */
    private volatile boolean cancelled;

    private TrackPlayer parent;

    /**
     * Can run only once, since Thread.start throws IllegalThreadStateException on a second call.
     * The samples array must hold at least offset + length × channels values.
     */
    public void start(Context context, short[] samples, int index, int channels, int length, int loopRight, int loopLeft, int offset, int width, int height) {

        this.context = context;
        this.parent = parent;
        this.samples = samples;
        this.width = width;
        this.height = height;
        this.index = index;
        this.channels = channels;
        this.loopRight = loopRight;
        this.loopLeft = loopLeft;

        // length is per channel, so multiplying by channels gives the number of interleaved shorts
        // to read.
        this.sampleCount = length * channels;

        this.span = (this.loopRight - this.loopLeft) * channels;
        this.offset = offset;

        super.start();
    }

    @Override
    public void run() {
        renderWaveform();
    }

    public void renderWaveform() {
        Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() width " + width + " height " + height);
        // With activity status 6, nothing is drawn and no completion is reported.
        if (playbackStatus.getActivityStatus() != 6) {
            /**
             * Bitmap creation
             */
            Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() bitmapOriginal[nr].createBitmap()..");
            Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() bitmapOriginal[nr].createBitmap() height: " + height + " width: " + width);
            try {
                // The new bitmap replaces whatever this slot held. A failure here is only logged,
                // and the code below still runs.
                FullscreenActivity.trackBitmaps[index] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                Log.e("CalcVisualStream", "CalcVisualStream ERROR Bitmap.createBitmap bitmapOriginal FAILED");
            }

            Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() bitmapOriginal[nr].createBitmap() OK!");

            //Do the Drawing....
            try {


                /**
                 * Get size of Canvas for these steering variables
                 */
                Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() Size of Canvas: " + width + " / " + height);


                //calculate and normalize absolute values for drawing
                float[] shorts = new float[sampleCount];
                //path for top Area
                Path topPath = new Path();
                //path for bottom Area
                Path bottomPath = new Path();

                int topStartPoint = height / 2;
                int bottomStarPoint = height / 2 * 1;

                //normalize pixel and sampleSize to canvas space
                float normalizePixeltoSample = (float) width / sampleCount;
                Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() normalizedPixel: " + normalizePixeltoSample);


                if (cancelled) {
                    return;
                }

                for (cursor = 0; cursor < sampleCount; cursor++) {
                    // Dividing by 32000 maps full-scale 16-bit samples to about 1.0 (32767 gives
                    // 1.024). Reading past the end of the array throws and lands in the catch
                    // block.
                    shorts[cursor] = Math.abs(samples[cursor + offset] / 32000f);
                }

                Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() shorts OK ");


                /**
                 * topPath starts at the leftmost point of the middle line
                 */

                topPath.setFillType(Path.FillType.WINDING);
                bottomPath.setFillType(Path.FillType.WINDING);
                topPath.moveTo(0, topStartPoint);
                bottomPath.moveTo(0, topStartPoint);
                Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() path.moveTo OK ");

                //number of samples averaged per drawn point
                int step = Math.max(1, (int) ((1 / normalizePixeltoSample) * 1f));

                if (cancelled) {
                    return;
                }

                // step is samples per pixel, at least 1, so 1 / 0.01134 gives 88. Each point
                // averages the 2 × step samples from cursor − step to cursor + step − 1. The loop
                // starts at step and ends before sampleCount − step, which keeps that window
                // inside shorts.
                for (cursor = step; cursor < sampleCount - step; cursor += step) {
                    float average = 0f;
                    for (int i = -step; i < step; i++) {
                        average += shorts[cursor + i];
                    }
                    average = average / (2 * step);
                    float pixelPos = cursor * normalizePixeltoSample;
                    // Screen y grows downward, so topPath's points lie at or below the middle line
                    // and bottomPath's mirror them above it. The ±1 keeps a two-pixel band even
                    // for silence. Amplitude is scaled by half the height, so 1.0 reaches the
                    // edge.
                    topPath.lineTo(pixelPos, topStartPoint + (average * bottomStarPoint) + 1);
                    bottomPath.lineTo(pixelPos, topStartPoint + (average * -bottomStarPoint) - 1);


                }
                Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() path.lineTo OK ");
                if (cancelled) {
                    return;
                }
                // Ending both paths on the middle line at the right edge, as they began at the
                // left, lets the fill close them along that line.
                topPath.lineTo(width, topStartPoint);
                bottomPath.lineTo(width, topStartPoint);
                topPath.setLastPoint(width, topStartPoint);
                bottomPath.setLastPoint(width, topStartPoint);

                Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() path OK ");

                /**
                 * DRAWING Beat Progress OUTLINE IN COLOR
                 */


                Log.i("CalcVisualStream", "CalcVisualStream " + index + " calcStreamOrigínal() new Canvas ");
                Canvas canvas = new Canvas(FullscreenActivity.trackBitmaps[index]);

                Paint cBrush;
                //OUTLINE Fill for OUTLINE
                cBrush = new Paint();
                // Indexes 0 to 5 each get a color; any other index keeps the Paint default color,
                // opaque black.
                if (index == 0) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_red_2));
                } else if (index == 1) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_blue_2));
                } else if (index == 2) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_rose_2));
                } else if (index == 3) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_green_2));
                } else if (index == 4) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_yellow_2));
                } else if (index == 5) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_violet_2));
                }

                if (cancelled) {

                    return;

                }

                cBrush.setStyle(Paint.Style.FILL);

                canvas.drawPath(topPath, cBrush);

                /**
                 * Draw Fill for Track
                 */
                if (index == 0) {
                    // The second path reuses the same Paint, now with the index's _1 color in
                    // place of its _2 color.
                    cBrush.setColor(context.getResources().getColor(R.color.s3_red_1));
                } else if (index == 1) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_blue_1));
                } else if (index == 2) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_rose_1));
                } else if (index == 3) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_green_1));
                } else if (index == 4) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_yellow_1));
                } else if (index == 5) {
                    cBrush.setColor(context.getResources().getColor(R.color.s3_violet_1));
                }

                canvas.drawPath(bottomPath, cBrush);

                if (cancelled) {
                    return;
                }

                // Reached only when no cancel arrived. The catch below also reports completion, so
                // the listener gets the same callback after a failure.
                notifyComplete();

            } catch (Exception e) {
                // cursor shows where the loops stopped, to compare with sampleCount + offset, one
                // past the last sample index read.
                Log.e("CalcVisualStream", "ERROR: Visualizer " + index + " i:" + cursor + " should be: " + (sampleCount + offset));
                notifyComplete();

            }

        }
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onVisualizerComplete();
        } else {
            Log.e("CalcVisualStream", "CalcVisualStream " + index + " notifyOfVisualizerComplete() not activated");

        }
    }

    /**
     * The class's own callback is empty; completion goes to the listener field.
     */
    @Override
    public void onVisualizerComplete() {

    }

    public void setListener(SequencerListener listener) {

        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

}
