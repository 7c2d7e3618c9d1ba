/*
 * Holds data packets in first-in, first-out order and moves removed packets into a history list.
 * The history is bounded by the same capacity that decides when the main queue counts as full. The
 * main queue and the history each use their own list as the lock. Lookups by backward sequence
 * number go to the main queue through findAndVerify, which also marks the match verified, and to
 * the history through findInHistory.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.DataPacket;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据报文队列。
 */
public class PacketQueue {

    private int capacity = 128;

    /**
     * 数据队列。
     */
    private LinkedList<DataPacket> queue;

    /**
     * 已出队报文的历史队列。
     */
    private LinkedList<DataPacket> history;

    public PacketQueue() {
        this.queue = new LinkedList<>();
        this.history = new LinkedList<>();
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void enqueue(DataPacket packet) {
        synchronized (this.queue) {
            this.queue.addLast(packet);
        }
    }

    /**
     * removeFirst throws on an empty queue, so callers check isEmpty or peek first.
     */
    public DataPacket poll(boolean addToHistory) {
        DataPacket packet = null;
        synchronized (this.queue) {
            packet = this.queue.removeFirst();
        }

        if (addToHistory && null != packet) {
            synchronized (this.history) {
                this.history.add(packet);
                // Keep the history list in a controlled capacity
                if (this.history.size() > this.capacity) {
                    this.history.removeFirst();
                }
            }
        }

        return packet;
    }

    public DataPacket dequeue() {
        return this.poll(true);
    }

    public DataPacket peek() {
        synchronized (this.queue) {
            return this.queue.peekFirst();
        }
    }

    public int size() {
        synchronized (this.queue) {
            return this.queue.size();
        }
    }

    /**
     * Returns the live list, not a copy; iterate it only while synchronized on it, which is the
     * same lock the other methods take.
     */
    public List<DataPacket> getQueue() {
        return this.queue;
    }

    /**
     * Returns the first packet with a matching backward sequence number and marks it verified if
     * it was not; returns null when none matches.
     */
    public DataPacket findAndVerify(byte bsn) {
        synchronized (this.queue) {
            Iterator<DataPacket> iter = this.queue.iterator();
            DataPacket packet;
            while (iter.hasNext()) {
                packet = iter.next();
                if (packet.getBackwardSN() == bsn) {
                    if (packet.getVerified()) {
                        return packet;
                    }
                    else {
                        packet.setVerified(true);
                        return packet;
                    }
                }
            }

            return null;
        }
    }

    /**
     * With the default capacity of 128, the queue is full at 128 entries.
     */
    public boolean isFull() {
        synchronized (this.queue) {
            return this.queue.size() >= this.capacity;
        }
    }

    public boolean isEmpty() {
        synchronized (this.queue) {
            return this.queue.isEmpty();
        }
    }

    public DataPacket findInHistory(byte bsn) {
        synchronized (this.history) {
            Iterator<DataPacket> iter = this.history.iterator();
            DataPacket packet;
            while (iter.hasNext()) {
                packet = iter.next();
                if (packet.getBackwardSN() == bsn) {
                    return packet;
                }
            }
        }
        return null;
    }
}
