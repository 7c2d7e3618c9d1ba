/*
 * Restores forward-sequence order for incoming data packets and passes on contiguous runs. insert
 * keeps the window sorted by forward sequence number and treats a large jump from the current
 * maximum as a wrap past 127. A ReorderTask is scheduled on the first setBatchListener or
 * awaitReady call and runs every 200 ms after a 500 ms delay. It moves contiguous runs into ready,
 * then hands them to the batch listener or wakes a thread blocked in awaitReady; once per timeout
 * period it also purges delivered packets and drops stale ones. insert, the task's scan and
 * awaitReady's drain all synchronize on the window list, while lock only carries wake-ups.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.DataPacket;
import cube.utils.TimeUtils;

import genie.core.net.Session;
import genie.util.log.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Data packet reorder buffer.
 *
 * This class is equivalent with a thread, that you must call {@link #close()} when it finished.
 */
public class ReorderBuffer {

    private Long id;

    private Session session;

    private LinkedList<DataPacket> window;

    /**
     * Largest forward sequence number in the window and its index, recomputed after each insertion
     * and each flush.
     */
    private byte maxForwardSN = 0x00;
    private int maxIndex = 0;

    /**
     * Minimum number of packets past cursor that must be present before the task scans at all.
     */
    private volatile int threshold = 1;

    private LinkedList<DataPacket> ready;

    /**
     * Packets already put into ready during the current flush period, so a packet shared by two
     * adjacent pairs is passed on only once.
     */
    private HashSet<DataPacket> delivered;

    /**
     * Index in window where the next scan resumes.
     */
    private int cursor = 0;

    /**
     * Time of the last flush, or of the first insertion into an empty window.
     */
    private long lastFlushTime;

    private long timeout;

    private ScheduledExecutorService scheduler;

    private ReorderTask task;
    private ScheduledFuture<?> future;

    private boolean closed = false;

    private PacketBatchListener batchListener;

    private PacketTimeoutListener dropListener;

    private Object lock;

    /**
     * A forward sequence distance above this is taken by insert as a wrap-around rather than an
     * out-of-order packet.
     */
    private final int MAX_GAP = 102;

    public ReorderBuffer(Long id, long timeout, ScheduledExecutorService scheduler, Session session) {
        this.id = id;
        this.timeout = timeout;
        this.scheduler = scheduler;
        this.session = session;

        this.window = new LinkedList<>();
        this.ready = new LinkedList<>();
        this.delivered = new HashSet<>();
        this.lock = new Object();
    }

    public Long getId() {
        return this.id;
    }

    public Session getSession() {
        return this.session;
    }

    /**
     * Snapshot copy of the window taken under its lock, including delivered packets that have not
     * been purged yet.
     */
    public Queue<DataPacket> getPendingPackets() {
        LinkedList<DataPacket> pendingPackets = new LinkedList<>();
        synchronized (this.window) {
            pendingPackets.addAll(this.window);
        }
        return pendingPackets;
    }

    /**
     * When more than {@code threshold} number of packets are received and sorted, then return the array.
     * @param threshold
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public void setDropListener(PacketTimeoutListener listener) {
        this.dropListener = listener;
    }

    public void setBatchListener(PacketBatchListener listener) {
        this.batchListener = listener;
        // Starts the scheduled task only once; awaitReady uses the same guard.
        if (null == this.task) {
            this.task = new ReorderTask();
            this.future = this.scheduler.scheduleWithFixedDelay(this.task, 500, 200, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits up to timeout milliseconds for the task's signal, then returns whatever ready holds,
     * which may be empty after a plain timeout; returns null if the buffer was closed before or
     * during the wait.
     */
    public Queue<DataPacket> awaitReady() throws InterruptedException {
        if (this.closed) {
            return null;
        }

        if (null == this.task) {
            this.task = new ReorderTask();
            this.future = this.scheduler.scheduleWithFixedDelay(this.task, 500, 200, TimeUnit.MILLISECONDS);
        }

        synchronized (this.lock) {
            this.lock.wait(this.timeout);
        }

        if (this.closed) {
            return null;
        }

        Queue<DataPacket> packets = new LinkedList<>();
        // The task fills ready under the window's lock, so it is drained under the same lock.
        synchronized (this.window) {
            packets.addAll(this.ready);
            this.ready.clear();
        }
        return packets;
    }

    /**
     * Inserts packet at its sorted position; for example, a window of 3 and 5 receiving 4 becomes
     * 3, 4, 5. If the maximum 126 sits at the tail and 2 arrives, the distance 124 exceeds 102,
     * the search starts past the maximum, and 2 is appended after 126. A packet whose number
     * equals one in the searched range is not inserted.
     */
    public void insert(DataPacket packet) {

        byte forwardSN = packet.getForwardSN();
        synchronized (this.window) {
            // The first packet restarts the flush clock and becomes the maximum.
            if (this.window.isEmpty()) {
                this.lastFlushTime = System.currentTimeMillis();

                this.window.add(packet);

                this.maxForwardSN = forwardSN;
                this.maxIndex = 0;
                return;
            }

            int pos = -1;
            int start = 0;

            int interval = Math.abs(this.maxForwardSN - forwardSN);
            if (interval > this.MAX_GAP) {
                if (this.maxIndex == this.window.size() - 1) {
                    pos = this.maxIndex + 1;
                }
                start = this.maxIndex + 1;
            }

            int size = this.window.size();
            for (int i = start; i < size; ++i) {
                DataPacket curr = this.window.get(i);
                DataPacket next = null;
                if (i + 1 < size) {
                    next = this.window.get(i + 1);
                }

                if (forwardSN <= curr.getForwardSN()) {
                    if (forwardSN < curr.getForwardSN()) {
                        pos = i;
                    }
                    // Skip same SN packet !
                    break;
                }

                if (null == next) {
                    // Append to the tail
                    pos = i + 1;
                    break;
                }

                if (forwardSN < next.getForwardSN()) {
                    pos = i + 1;
                    break;
                }
            }

            // The maximum is found again over the whole window because the insertion shifts every
            // index after pos.
            if (pos >= 0) {
                this.window.add(pos, packet);

                this.maxForwardSN = 0;
                this.maxIndex = 0;

                int index = 0;
                for (DataPacket pack : this.window) {
                    byte fsn = pack.getForwardSN();
                    if (fsn > this.maxForwardSN) {
                        this.maxForwardSN = fsn;
                        this.maxIndex = index;
                    }
                    ++index;
                }
            }
        }
    }

    /**
     * Cancels the task without interrupting a pass already running, and wakes any awaitReady
     * caller, which then returns null.
     */
    public void close() {
        this.closed = true;
        this.batchListener = null;

        if (null != this.task) {
            this.future.cancel(false);
            this.task = null;
            this.future = null;
        }
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * One scan pass: collects contiguous runs from cursor onward, forwards an aged tail packet,
     * signals the consumer and flushes once per timeout period.
     */
    public class ReorderTask implements Runnable {

        public ReorderTask() {
        }

        @Override
        public void run() {
            long now = TimeUtils.currentTimeMillis();
            synchronized (window) {
                // With threshold 2 and five packets in the window, the scan runs only while cursor
                // is 3 or less.
                if (window.isEmpty() || window.size() - cursor < threshold) {
                    // Nothing to process or no ready packet.
                    return;
                }

                DataPacket curr = null;
                DataPacket next = null;

                int size = window.size();
                int index = cursor;
                // Example: a window of 4, 5, 6, 9 with cursor 0 puts 4, 5 and 6 into ready, leaves
                // cursor at 2 and stops at the gap, so 9 keeps waiting.
                for (; index < size; ++index) {
                    curr = window.get(index);
                    next = null;
                    if (index + 1 < size) {
                        next = window.get(index + 1);
                    }
                    else {
                        break;
                    }

                    if (curr.getForwardSN() + 1 == next.getForwardSN()) {
                        // Sequence numbers are continuous
                        if (!delivered.contains(curr)) {
                            ready.add(curr);
                            delivered.add(curr);
                        }
                        if (!delivered.contains(next)) {
                            ready.add(next);
                            delivered.add(next);
                        }
                        // cursor lands on next's index, so next is rescanned as curr in the
                        // following iteration or pass.
                        cursor = index + 1;
                    }
                    else if ((curr.getForwardSN() == 0x7F && next.getForwardSN() == 0x00)) {
                        // Check the boundary
                        if (!delivered.contains(curr)) {
                            // Reached when 127 is followed by 0, the wrap of the sender's
                            // numbering, which also counts as contiguous.
                            ready.add(curr);
                            delivered.add(curr);
                        }
                        if (!delivered.contains(next)) {
                            ready.add(next);
                            delivered.add(next);
                        }
                        cursor = index + 1;
                    }
                    else {
                        // Sequence numbers are broken, stop here
                        break;
                    }
                }

                // True only when the loop reached the last packet without finding a gap; that
                // packet is then forwarded on its own once it is older than timeout, which also
                // covers a window holding a single packet.
                if (index + 1 == size) {
                    // Has been tail
                    if (now - curr.getTimestamp() >= timeout) {
                        // Forward the last one
                        if (!delivered.contains(curr)) {
                            ready.add(curr);
                            delivered.add(curr);
                        }

                        cursor = index;
                    }
                }
            }

            // Runs outside the window lock; the listener must take what it needs from ready before
            // returning, because the list is cleared right after.
            if (!ready.isEmpty()) {
                if (null != batchListener) {
                    batchListener.onPacketsReady(ReorderBuffer.this, ready);
                    ready.clear();
                }
                else {
                    // Without a listener the packets stay in ready until awaitReady drains them.
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }

            // Flush once per timeout period: purge delivered packets, drop undelivered ones older
            // than timeout, and restart the scan from index 0.
            if (now - lastFlushTime >= timeout) {
                synchronized (window) {
                    for (DataPacket pack : delivered) {
                        window.remove(pack);
                    }

                    if (!window.isEmpty()) {
                        for (Iterator<DataPacket> i = window.iterator(); i.hasNext(); ) {
                            DataPacket pack = i.next();
                            if (now - pack.getTimestamp() > timeout) {
                                // Drop the packet
                                i.remove();
                                if (null != dropListener) {
                                    dropListener.onPacketTimeout(ReorderBuffer.this, pack);
                                }
                                Logger.d(this.getClass(), "Packet timeout: " + pack.getForwardSN() + "/" + pack.getBackwardSN());
                            }
                        }
                    }

                    // Clearing delivered and resetting cursor match the purge, since every
                    // delivered packet has just left the window.
                    delivered.clear();

                    cursor = 0;

                    lastFlushTime = now;

                    // Rebuilds the maximum for the purged window, the same way insert does.
                    maxForwardSN = 0;
                    int index = 0;
                    for (DataPacket pack : window) {
                        byte fsn = pack.getForwardSN();
                        if (fsn > maxForwardSN) {
                            maxForwardSN = fsn;
                            maxIndex = index;
                        }
                        ++index;
                    }
                }
            }
        }
    }
}
