/*
 * Measures throughput from bytes reported with addBytes, which any thread may call through an
 * atomic counter. Each update call whose time is at least one second after the last sample turns
 * the counted bytes into a KB/s sample. It keeps the last 10 samples, a halving running average,
 * the peak rate and the gap to the target. The first update only sets the baseline.
 */
package cube.sharedesktop;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 比率测量仪。
 *
 */
public class RateMeter {

    /**
     * 上次计量结束的时刻。
     */
    private long lastTime = 0;

    /**
     * 上次计量以来累计的字节数。
     */
    private AtomicLong byteCount = new AtomicLong(0);

    /**
     * 速率采样历史数据。
     */
    private LinkedList<Float> samples;

    /**
     * 速率峰值。
     */
    private int peak = 0;

    /**
     * 平均速率值。
     */
    private int average = 0;

    /**
     * 目标速率。
     */
    private int target = 100;
    /**
     * Target minus the latest rounded rate: a rate of 120 with target 100 gives -20, and a rate of
     * 80 gives 20.
     */
    private int delta = 0;

    public RateMeter() {
        this.samples = new LinkedList<>();
    }

    public void addBytes(int bytes) {
        this.byteCount.addAndGet(bytes);
    }

    public float getLatestRate() {
        synchronized (samples) {
            if (this.samples.isEmpty()) {
                return 0f;
            }
            return this.samples.getLast();
        }
    }

    public int getPeak() {
        return this.peak;
    }

    public int getAverage() {
        return this.average;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getTarget() {
        return this.target;
    }

    public int getDelta() {
        return this.delta;
    }

    public void update(long time) {
        // A lastTime of 0 marks that no baseline exists yet, so the first call only records the
        // time.
        if (this.lastTime == 0) {
            this.lastTime = time;
            return;
        }

        long interval = time - this.lastTime;
        // Calls less than 1000 ms apart leave the bytes accumulating for the next sample.
        if (interval >= 1000) {
            long count = this.byteCount.getAndSet(0);

            // 按每秒千字节计算速率，保留两位小数。
            float r = Math.round((count / 1024f) / (interval / 1000f) * 100) / 100f;

            // 将速率添加到采样历史。
            synchronized (this.samples) {
                this.samples.add(r);
                if (this.samples.size() > 10) {
                    this.samples.removeFirst();
                }
            }

            int rate = Math.round(r);

            // A zero average counts as unset, so the next rate is taken as it is instead of being
            // blended.
            if (this.average == 0) {
                this.average = rate;
            }
            else {
                this.average += rate;
                // The new average is the rounded mean of the old average and the new rate: 20 and
                // 30 give 25.
                this.average = Math.round(this.average * 0.5f);
            }

            // 修正速率峰值。
            if (rate > this.peak) {
                this.peak = rate;
            }

            if (rate > this.target) {
                // 降速
                this.delta = target - rate;
            }
            else if (rate < this.target) {
                // 加速
                this.delta = target - rate;
            }
            else {
                this.delta = 0;
            }

            // The baseline moves forward only when a sample was taken, so each interval covers all
            // bytes since the previous sample.
            lastTime = time;
        }
    }
}
