package cube.sharedesktop;

import android.graphics.Bitmap;

/**
 * Produces and measures bitmaps addressed by column and row.
 */
public interface BitmapProcessor {

    public Bitmap process(Bitmap original, int column, int row);

    public int locateTop(Bitmap bitmap, int column);

    public int locateBottom(Bitmap bitmap, int column);
}
