/*
 * Holds a named block of data, the bitmap RemoteViewUtils.unGzip makes from it, and two grid cells
 * parsed from the last six characters of the name. Everything is computed once in the constructor;
 * the getters only read.
 */
package cube.sharedesktop;

import android.graphics.Bitmap;
import android.graphics.Point;

import cube.utils.RemoteViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PageFrame {
    /// 名称
    private String name;
    /// 数据
    private byte[] data;
    private Point secondCell;
    private Point firstCell;
    private Bitmap image;

    public PageFrame(String name, byte[] data) {
        this.name = name;
        this.data = data;
        // 解析
        List<Point> cells = this.parseCells(name);
        // 第一个点
        firstCell = cells.get(0);
        // 第二个点
        secondCell = cells.get(1);
        image = RemoteViewUtils.unGzip(data);
    }

    public String getName() {
        return this.name;
    }

    public byte[] getData() {
        return this.data;
    }

    public Point getSecondCell() {
        return this.secondCell;
    }

    public Point getFirstCell() {
        return this.firstCell;
    }

    public Bitmap getImage() {
        return this.image;
    }

    /// 解析帧编码，得到起始和结束单元格
    private List<Point> parseCells(String code) {

        List<Point> list = new ArrayList<>();

        // Needs a name of at least six characters, or substring throws. For a name ending in
        // B02A01, second is B02 and first is A01; first gives x 1 and y 'A' minus 65 = 0, second
        // gives x 2 + 1 = 3 and y 'B' minus 64 = 2, so the list is (1,0) then (3,2).
        String tmp = code.substring(code.length() - 6, code.length());
        // 第二个点
        String second = tmp.substring(0, 3);
        // 第一个点
        String first = tmp.substring(3);
        // 第一个点
        int firstY = Integer.parseInt(first.substring(1));
        int firstX = first.subSequence(0, 1).charAt(0) - 65;
        // 第二个点
        int secondY = Integer.parseInt(second.substring(1));
        int secondX = second.subSequence(0, 1).charAt(0) - 64;

        Point point1 = new Point(secondY + 1 /*按照 1 计算*/, secondX);
        Point point0 = new Point(firstY, firstX);

        list.add(point0);
        list.add(point1);

        return list;
    }
}
