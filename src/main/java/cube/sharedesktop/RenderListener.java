package cube.sharedesktop;

/**
 * 渲染监听器。
 *
 */
public interface RenderListener {

    /**
     * 当前帧画面绘制任务将得到执行。
     */
    public void onExecute();

    /**
     * 当前帧画面绘制任务转入排队等待状态。
     */
    public void onQueued();
}
