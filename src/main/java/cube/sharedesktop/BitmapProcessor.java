/*
 * Contract for processing a bitmap by columns and rows, and sizing one cell.
 */
package cube.sharedesktop;

import android.graphics.Bitmap;

public interface BitmapProcessor {

    public Bitmap process(Bitmap original, int columns, int rows);

    public int getCellWidth(Bitmap bitmap, int columns);

    public int getCellHeight(Bitmap bitmap, int rows);
}
