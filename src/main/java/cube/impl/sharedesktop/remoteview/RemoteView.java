/*
 * Displays remote page frames on a TextureView. onFrame turns each non-null frame into a DrawTask
 * built from its image and two cells, adds it to the shared DrawScheduler, then draws at once.
 * Once the surface texture is available, a main-looper Handler also redraws about every 1000 / fps
 * ms; when the surface is destroyed that loop stops and the frame buffer is freed. drawFrame locks
 * the canvas, takes one task from the scheduler, tells the RenderListener whether that task
 * executes or was queued, runs it and posts the canvas. onMeasure sizes the view to the aspect
 * ratio of videoSize.
 */
package cube.impl.sharedesktop.remoteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;

import cube.sharedesktop.CellOverlayTransform;
import cube.sharedesktop.DrawScheduler;
import cube.sharedesktop.DrawTask;
import cube.sharedesktop.PageFrame;
import cube.sharedesktop.RenderListener;
import cube.sharedesktop.RenderTarget;

/**
 * 网络视图。
 *
 */
public class RemoteView extends TextureView implements TextureView.SurfaceTextureListener, RenderTarget {

    /**
     * The "what" code of the self-repeating draw message; stopRendering cancels the loop by
     * removing messages with this code.
     */
    private static final int MSG_DRAW = 0;

    /**
     * 渲染画面的目标帧率。
     */
    private int fps = 24;

    /**
     * Created lazily on the main looper by startRendering and dropped by stopRendering(true), so
     * every looped draw runs on the main thread.
     */
    private Handler handler;

    /**
     * 画面绘制任务调度器。
     */
    private DrawScheduler scheduler;

    /**
     * Optional and may be null; when set, it hears onExecute or onQueued once for each frame that
     * a task is drawn for.
     */
    private RenderListener listener;

    /**
     * 绘图缓冲区。
     */
    private Bitmap frameBuffer;

    /**
     * 视频源的尺寸。
     */
    private Point videoSize;

    public RemoteView(Context context) {
        this(context, null);
    }

    public RemoteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A non-opaque view lets content behind it show through pixels that are left transparent.
        setOpaque(false);
        // Registering this listener is what starts rendering, through onSurfaceTextureAvailable.
        setSurfaceTextureListener(this);
        // getInstance returns one scheduler per process, so every RemoteView reads from the same
        // task queue.
        this.scheduler = DrawScheduler.getInstance();
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // Starts from the display size, with heightPixels as x and widthPixels as y, until
        // setVideoSize replaces it.
        this.videoSize = new Point(dm.heightPixels, dm.widthPixels);
    }

    /**
     * Runs under the view's monitor so it cannot interleave with surface creation or destruction,
     * which also lock this object. Returns early when no canvas is available, and after handing
     * the canvas back undrawn when the scheduler yields no task.
     */
    private void drawFrame() {
        synchronized (this) {
            Canvas canvas = lockCanvas();
            if (null == canvas) {
                return;
            }

            // The buffer is created once at the size of the canvas locked at that time; it is
            // rebuilt only after stopRendering(true) recycles it and sets it to null.
            if (null == frameBuffer) {
                frameBuffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.RGB_565);
            }

            // takeFrame binds this canvas and buffer to the task; with an empty queue it returns a
            // blank task whose run() draws nothing, so the canvas is posted unchanged.
            DrawTask drawTask = scheduler.takeFrame(canvas, frameBuffer);
            if (null == drawTask) {
                // The canvas was locked above, so it is handed back before returning.
                unlockCanvasAndPost(canvas);
                return;
            }

            // The scheduler marks a task EXECUTE when the queue held zero or one task, and
            // FINISHED when it pops the head of a longer backlog.
            if (drawTask.getState().equals(DrawTask.DrawState.EXECUTE)) {
                if (null != listener) {
                    listener.onExecute();
                }
            }
            else {
                if (null != listener) {
                    listener.onQueued();
                }
            }

            drawTask.run();
            unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onFrame(PageFrame frame) {
        // A null frame adds nothing, but the view still redraws whatever the scheduler holds.
        if (null != frame) {
            CellOverlayTransform transform = new CellOverlayTransform(
                    frame.getImage(), frame.getFirstCell(), frame.getSecondCell());
            DrawTask task = new DrawTask(transform);
            scheduler.enqueue(task);
        }

        // This draw runs on the caller's thread, alongside the main-thread loop; the lock inside
        // drawFrame keeps the two from drawing at once.
        drawFrame();
    }

    @Override
    public void onSizeChanged(int w, int h) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onRelease() {

    }

    /**
     * Calls stopRendering(false) first, which removes any pending MSG_DRAW so that repeated starts
     * never run two loops; returns this so calls can be chained.
     */
    public RemoteView startRendering() {
        stopRendering(false);

        if (null == handler) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case MSG_DRAW: {
                            // Re-posts itself every 1000 / fps ms, which at 24 fps is 41 ms
                            // (integer division), so the loop runs on the main thread until
                            // stopRendering removes MSG_DRAW.
                            drawFrame();
                            handler.sendEmptyMessageDelayed(MSG_DRAW, (1000 / fps));
                        }
                        break;
                        default:
                            break;
                    }
                }
            };
        }
        // The first draw is posted with no delay; each draw after it schedules the next one.
        handler.sendEmptyMessage(MSG_DRAW);

        return this;
    }

    /**
     * 停止本组件的画面绘制调度。
     *
     * @param clearWindow 是否同时释放消息处理器与绘图缓冲区
     */
    public void stopRendering(boolean clearWindow) {
        if (null != handler) {
            handler.removeMessages(MSG_DRAW);
        }

        // Setting handler to null makes the next startRendering build a new one; the recycled
        // buffer is set to null so drawFrame allocates a fresh one at the new canvas size.
        if (clearWindow) {
            handler = null;
            if (null != frameBuffer && !frameBuffer.isRecycled()) {
                frameBuffer.recycle();
                frameBuffer = null;
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Takes the same lock as drawFrame, so starting cannot interleave with a draw in progress.
        synchronized (this) {
            startRendering();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (this) {
            stopRendering(true);
        }
        // Returning true lets TextureView release the SurfaceTexture; this listener keeps none.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setRemoteViewListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setVideoSize(Point size) {
        // A null size is ignored, and an equal size skips relayout; only a real change calls
        // requestLayout, which reruns onMeasure.
        if (null == size) {
            return;
        }
        if (!this.videoSize.equals(size)) {
            this.videoSize = size;
            requestLayout();
        }
    }

    @Override
    public void setRotation(float rotation) {
        // Relayout is requested only when the rotation actually changes, because onMeasure reads
        // it.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rotation is cast to int, so only exactly 90 or 270 degrees swaps the width and
        // height specs.
        int viewRotation = (int) getRotation();

        int videoWidth = videoSize.x;
        int videoHeight = videoSize.y;
        Log.i("wxx", "videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
        Log.i("wxx", "viewRotation = " + viewRotation);
        // 旋转 90 或 270 度时交换宽高测量规格
        if (viewRotation == 90 || viewRotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        // These defaults come from the measure specs and remain the result when the video size is
        // not positive in both dimensions.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            Log.i("wxx", "widthMeasureSpec  [" + MeasureSpec.toString(widthMeasureSpec) + "]");
            Log.i("wxx", "heightMeasureSpec [" + MeasureSpec.toString(heightMeasureSpec) + "]");

            // With both sides exact, the view shrinks one side to fit the video ratio inside the
            // box: for a 1920x1080 video in a 1000x1000 box, 1920*1000 > 1000*1080, so height =
            // 1000*1080/1920 = 562.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
                Log.i("wxx", "width1 = " + width + ", height1 = " + height);
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                Log.i("wxx", "width2 = " + width + ", height2 = " + height);
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
                Log.i("wxx", "width3 = " + width + ", height3 = " + height);
            } else {
                // With neither side exact, sizing starts at the video's own size and scales down
                // to fit the AT_MOST height first, then the AT_MOST width.
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
                Log.i("wxx", "width4 = " + width + ", height4 = " + height);
            }
        }

        setMeasuredDimension(width, height);
    }
}
