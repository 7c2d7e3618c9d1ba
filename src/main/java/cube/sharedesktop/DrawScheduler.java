/*
 * Shared FIFO of DrawTasks behind a lazily created singleton. enqueue drops any task whose
 * sequence number has been seen before. takeFrame hands out one task per draw and binds that
 * draw's canvas and bitmap to it. Both methods lock the scheduler.
 */
package cube.sharedesktop;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 视频帧绘制调度器。
 *
 */
public class DrawScheduler {

    private LinkedList<DrawTask> frames;

    /**
     * Numbers are only ever added, so each sequence number is accepted once for the scheduler's
     * lifetime.
     */
    private Set<Long> seenIds;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DrawScheduler instance;

    private DrawScheduler() {
        this.frames = new LinkedList<>();
        this.seenIds = new HashSet<>();
    }

    public static DrawScheduler getInstance() {
        if (null == instance) {
            synchronized (DrawScheduler.class) {
                if (null == instance) {
                    instance = new DrawScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 加入绘图任务到队列，序列号重复的任务将被忽略。
     *
     * @param task 绘图任务
     */
    public synchronized void enqueue(DrawTask task) {
        if (isDuplicate(task.getSequenceNumber())) {
            return;
        }

        frames.addLast(task);
    }

    public synchronized DrawTask takeFrame(Canvas canvas, Bitmap bitmap) {
        DrawTask task;

        if (frames.size() == 0) {
            // With an empty queue, a new task with no transform is returned, so running it draws
            // nothing.
            task = new DrawTask();
            task.setBitmap(bitmap);
            task.setCanvas(canvas);
            task.setState(DrawTask.DrawState.EXECUTE);
        }
        else {
            if (frames.size() > 1) {
                // 缓存画面图像帧数大于 1 时，取出队首的任务。
                task = frames.removeFirst();
                task.setState(DrawTask.DrawState.FINISHED);
            }
            else {
                // A lone task is returned but kept in the queue, so it is redrawn on each draw
                // until a newer one arrives: with [A], A is drawn; after B is enqueued, A is
                // removed as FINISHED, and then B repeats.
                task = frames.getLast();
                task.setState(DrawTask.DrawState.EXECUTE);
            }

            task.setBitmap(bitmap);
            task.setCanvas(canvas);
        }

        return task;
    }

    /**
     * Checks and records the number in one step under its own lock, so a first call returns false
     * and every later call with the same number returns true.
     */
    public boolean isDuplicate(long sn) {
        synchronized (seenIds) {
            if (seenIds.contains(sn)) {
                return true;
            }
            seenIds.add(sn);
        }

        return false;
    }
}
