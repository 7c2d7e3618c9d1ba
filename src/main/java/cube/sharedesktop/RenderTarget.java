/*
 * Callbacks a renderer receives: frames to draw, size changes, visibility changes and release.
 */
package cube.sharedesktop;

public interface RenderTarget {

    /**
     * 加载一帧画面。
     */
    public void onFrame(PageFrame frame);

    /**
     * 渲染目标尺寸变化。
     */
    public void onSizeChanged(int width, int height);

    public void onShow();

    public void onHide();

    /**
     * 释放渲染目标。
     */
    public void onRelease();
}
