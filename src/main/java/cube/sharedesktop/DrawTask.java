/*
 * A Runnable that draws one transformed frame. A constructor fixes its sequence number and
 * transform; DrawScheduler later sets its canvas, buffer bitmap and state. run passes the buffer
 * and the transform's target X and Y to the transform's process method and draws the returned
 * image onto the canvas. DrawState pairs each state with an integer status code and can parse one
 * back.
 */
package cube.sharedesktop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cube.core.utils.Utils;

/**
 * 帧绘制任务。
 *
 */
public class DrawTask implements Runnable {

    /**
     * 任务序列号。
     */
    private long sequenceNumber = -1;

    /**
     * 任务状态。
     */
    private DrawState state;

    private CellOverlayTransform frame;

    /**
     * 绘制目标的画布。
     */
    private Canvas canvas;

    /**
     * 缓冲区。
     */
    private Bitmap bitmap;


    public DrawTask() {
        this.sequenceNumber = Utils.createSN();
        this.state = DrawState.NEW;
    }

    public DrawTask(CellOverlayTransform frame) {
        this(frame, 0);
    }

    public DrawTask(CellOverlayTransform frame, long sn) {
        this.sequenceNumber = sn;
        // A number of zero or less is replaced by a generated one, so DrawTask(frame), which
        // passes 0, always gets a generated number.
        if (this.sequenceNumber <= 0) {
            this.sequenceNumber = Utils.createSN();
        }
        this.state = DrawState.NEW;
        this.frame = frame;
    }

    public Canvas getCanvas() {
        return this.canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setState(DrawState state) {
        this.state = state;
    }

    public DrawState getState() {
        return this.state;
    }

    @Override
    public void run() {
        // Does nothing until a transform, a canvas and a bitmap are all present, as with the
        // scheduler's blank tasks.
        if (null == this.frame
                || null == this.canvas
                || null == this.bitmap) {
            return;
        }

        Bitmap image = frame.process(this.bitmap,
                frame.getTargetX(), frame.getTargetY());
        // An identity matrix draws the image unscaled at the canvas origin.
        this.canvas.drawBitmap(image, new Matrix(), new Paint());
    }

    public void release() {
        if (!frame.isRecycled()) {
            frame.release();
        }
    }

    public enum DrawState {

        /**
         * 完成绘图任务。
         */
        FINISHED(-1),

        /**
         * 新建任务。
         */
        NEW(0),

        /**
         * 执行状态。
         */
        EXECUTE(1);

        public int status;

        DrawState(int status) {
            this.status = status;
        }

        /**
         * Unknown codes fall back to NEW: parse(1) is EXECUTE, and parse(5) is NEW.
         */
        public static DrawState parse(int status) {
            for (DrawState state : DrawState.values()) {
                if (state.getStatus() == status) {
                    return state;
                }
            }

            return NEW;
        }

        public int getStatus() {
            return this.status;
        }
    }
}
