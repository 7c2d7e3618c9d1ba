/*
 * Draws a held source bitmap, stretched, into one cell of a grid laid over the bitmap given to
 * process, then returns that same bitmap. The grid is maxCellX by maxCellY cells sized by
 * getCellWidth and getCellHeight. The target point is only stored and read back. Once release has
 * recycled the source, process returns its input untouched.
 */
package cube.sharedesktop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public class CellOverlayTransform implements BitmapProcessor {

    private Bitmap source;
    private Point cell;
    private Point target;
    private boolean recycled = false;

    public CellOverlayTransform(@NonNull Bitmap bitmap, Point cell, Point target) {
        this.source = bitmap;
        this.cell = cell;
        this.target = target;
    }

    @Override
    public Bitmap process(Bitmap bitmap, int maxCellX, int maxCellY) {

        if (this.source == null) {
            return bitmap;
        }

        // Android's Canvas constructor throws IllegalStateException for an immutable bitmap, so
        // callers must pass a mutable one.
        Canvas canvas = new Canvas(bitmap);
        Rect sourceRect = new Rect(0, 0, this.source.getWidth(), this.source.getHeight());

        // Integer division trims the cell size: a 1000-pixel-wide bitmap with maxCellX 3 gives
        // 333, so cell.x 2 spans 666 to 999 and the last pixel column stays uncovered.
        Rect targetRect = new Rect(this.cell.x * this.getCellWidth(bitmap, maxCellX),
                this.cell.y * this.getCellHeight(bitmap, maxCellY),
                (this.cell.x + 1) * this.getCellWidth(bitmap, maxCellX),
                (this.cell.y + 1) * this.getCellHeight(bitmap, maxCellY));

        canvas.drawBitmap(this.source, sourceRect, targetRect, null);

        return bitmap;
    }

    @Override
    public int getCellWidth(Bitmap bitmap, int maxCellX) {
        // A maxCellX of zero throws ArithmeticException.
        return bitmap.getWidth() / maxCellX;
    }

    @Override
    public int getCellHeight(Bitmap bitmap, int maxCellY) {
        return bitmap.getHeight() / maxCellY;
    }

    public int getTargetX() {
        return this.target.x;
    }

    public int getTargetY() {
        return this.target.y;
    }

    public void release() {
        if (this.source != null && !this.source.isRecycled()) {
            this.source.recycle();
            this.source = null;
            this.recycled = true;
        }
    }

    public boolean isRecycled() {
        return this.recycled;
    }
}
