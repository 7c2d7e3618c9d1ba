/*
 * Drives the sending side of a numbered, acknowledged datagram stream. enqueue numbers packets 0
 * to 127 and queues them in pending. Each sendPackets call writes queued acknowledgements, resends
 * overdue unverified packets, moves new packets from pending into the ackTable send window,
 * retires verified packets and gives up on old ones. Incoming acknowledgements reach the window
 * through findPacket, which marks the matching packet verified so that a later sendPackets call
 * retires it. Abandoned packets collect for drainTimedOut, and a negative rate meter delta stops
 * new packets from going out.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.DataPacket;

import genie.core.net.DatagramConnector;
import genie.core.net.Message;
import genie.core.net.Session;
import genie.util.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据报文确认控制器。
 */
public class SendController {

    /**
     * Outcome of sendPackets: Resend when anything was resent, otherwise Estimate when the rate
     * meter delta was negative, otherwise Default.
     */
    public enum SendMode {
        Default,
        Estimate,
        Resend,
    }

    private Session session;

    // 下一个后向序列号
    private byte nextSN = 0x00;

    // 报文确认的补发等待时长（毫秒）
    private final long RESEND_DELAY = 400;

    // 报文从队列中删除的超时时长（毫秒）
    private long removeTimeout = 1000 * 6;

    // 报文最大发送次数
    private int maxWriteCounts = 2;

    // 等待发送的数据队列
    private LinkedList<DataPacket> pending;

    // 等待发送队列的容量
    private final int MAX_PENDING = 256;

    // 待发送的确认队列
    private LinkedList<VerificationRequest> ackQueue;

    // 已经接收过的 AckBSN 列表
    private LinkedList<DataPacket> acknowledged;

    // 已经接收过的 BSN 列表
    private LinkedList<DataPacket> received;

    /// 发送后待确认的数据队列
    private PacketQueue ackTable;

    /**
     * Packets abandoned after reaching maxWriteCounts without verification, kept until
     * drainTimedOut or the tick reset.
     */
    private ArrayList<DataPacket> timedOut;

    /**
     * Counts sendPackets calls: the resend scan runs on every second call, removal on every third
     * and pruning on every 25th.
     */
    private int tick = 0;

    /**
     * Bytes written during the most recent sendPackets call, acknowledgements included.
     */
    private int lastSentBytes = 0;

    private RateMeter estimator;

    /**
     * Rate meter delta from the most recent sendPackets call; a negative value blocks new packets.
     */
    private int estimate = 0;

    public SendController(Session session) {
        this.session = session;
        this.pending = new LinkedList<>();
        this.ackTable = new PacketQueue();
        this.ackQueue = new LinkedList<>();
        this.acknowledged = new LinkedList<>();
        this.received = new LinkedList<>();
        this.timedOut = new ArrayList<>();
        this.estimator = new RateMeter();
    }

    /**
     * 记录超时时间样本。
     *
     * @param timeout
     */
    public void recordSample(int timeout) {
        this.estimator.setTarget(timeout);
    }

    /**
     *
     * @param timeout 单位：毫秒
     */
    public void setResendTimeout(long timeout) {
        // Sets the age, counted from creation, after which sendPackets stops waiting on an
        // unverified packet at the head of the window.
        this.removeTimeout = timeout;
    }

    public Session getSession() {
        return this.session;
    }

    /**
     * The send window: how many sent packets may wait for their acknowledgement at once.
     */
    public void setWindowSize(int windowSize) {
        // Sets the capacity of ackTable, which also bounds its history of retired packets.
        this.ackTable.setCapacity(windowSize);
    }

    /**
     * Both sequence numbers get the same value. Numbers cycle from 0 to 127, because after 127 the
     * byte wraps to -128 and is reset to 0. Throws when 256 packets are already pending.
     */
    public void enqueue(DataPacket packet) throws IOException {
        synchronized (this.pending) {
            if (this.pending.size() >= MAX_PENDING) {
                throw new IOException("Sending buffer overflow");
            }
            packet.setForwardSN(this.nextSN);
            packet.setBackwardSN(this.nextSN);
            ++this.nextSN;
            if (this.nextSN < 0) {
                this.nextSN = 0;
            }
            this.pending.addLast(packet);
        }
    }

    /**
     * Puts an already numbered packet back at the head without renumbering it, after refreshing
     * its timestamp; does nothing if the head already has the same backward number.
     */
    public void enqueueFirst(DataPacket packet) throws IOException {
        synchronized (this.pending) {
            if (this.pending.size() >= MAX_PENDING) {
                throw new IOException("Sending buffer overflow");
            }
            // 更新报文时间戳
            packet.updateTimestamp(System.currentTimeMillis(), 0);
            // 不重复插入
            if (!this.pending.isEmpty()
                && this.pending.getFirst().getBackwardSN() == packet.getBackwardSN()) {
                return;
            }

            this.pending.addFirst(packet);
        }
    }

    public int getPendingCount() {
        synchronized (this.pending) {
            return this.pending.size();
        }
    }

    /**
     * Steps nextSN back once per drained packet, wrapping from 0 to 127, so the next enqueue
     * reuses those numbers; for example, nextSN 5 with three pending packets becomes 2. Returns
     * null when nothing is pending.
     */
    public List<DataPacket> drainPending() {
        synchronized (this.pending) {
            if (!this.pending.isEmpty()) {
                // 复位 nextSN
                int size = this.pending.size();
                for (int i = 0; i < size; ++ i) {
                    if (this.nextSN == 0x00) {
                        this.nextSN = 0x7F;
                    }
                    else {
                        --this.nextSN;
                    }
                }

                // 将所有等待发送的数据包取出
                List<DataPacket> pl = new ArrayList<>(this.pending);
                this.pending.clear();
                return pl;
            }
        }

        return null;
    }

    /**
     * Queued acknowledgements are written first in the next sendPackets call, up to maxAcks of
     * them.
     */
    public void addAck(VerificationRequest ack) {
        synchronized (this.ackQueue) {
            this.ackQueue.add(ack);
        }
    }

    /**
     * Looks in the send window first and marks the packet verified there; falls back to the
     * history for packets already retired; returns null if neither holds that number.
     */
    public DataPacket findPacket(VerificationRequest ack) {
        DataPacket packet = this.ackTable.findAndVerify(ack.getCode());
        if (null == packet) {
            packet = this.ackTable.findInHistory(ack.getCode());
        }
        return packet;
    }

    /**
     * Returns true only the first time a packet is recorded, judged by the list's contains;
     * sendPackets prunes old entries.
     */
    public boolean markAcknowledged(DataPacket packet) {
        synchronized (this.acknowledged) {
            if (this.acknowledged.contains(packet)) {
                return false;
            }
            this.acknowledged.add(packet);
            return true;
        }
    }

    /**
     * Same rule as markAcknowledged, for received packets.
     */
    public boolean markReceived(DataPacket packet) {
        synchronized (this.received) {
            if (this.received.contains(packet)) {
                return false;
            }
            this.received.add(packet);
            return true;
        }
    }

    /**
     * Hands over a copy of the collected packets and empties the list; returns null when there are
     * none.
     */
    public List<DataPacket> drainTimedOut() {
        synchronized (this.timedOut) {
            if (this.timedOut.isEmpty()) {
                return null;
            }

            ArrayList<DataPacket> timedOut = new ArrayList<>(this.timedOut.size());
            timedOut.addAll(this.timedOut);
            this.timedOut.clear();
            return timedOut;
        }
    }

    public int getEstimate() {
        return this.estimate;
    }

    public int getLastSentBytes() {
        return this.lastSentBytes;
    }

    public int getBandwidth() {
        return Math.round(this.estimator.getLatestRate());
    }

    public SendMode sendPackets(int maxAcks, int maxPackets, long timestamp, DatagramConnector connector) {
        int numberOfAcks = 0;
        int numberOfPackets = 0;
        boolean doResend = false;
        lastSentBytes = 0;

        this.tick += 1;

        // Service the ack queue
        while (numberOfAcks < maxAcks) {
            VerificationRequest request = null;
            synchronized (this.ackQueue) {
                if (this.ackQueue.isEmpty()) {
                    break;
                }
                request = this.ackQueue.removeFirst();
            }

            if (null != request) {
                ++numberOfAcks;

                Message message = request.toMessage();
                connector.write(message);

                this.estimator.addBytes(message.length());
                lastSentBytes += message.length();
            }
        }

        if (this.tick % 2 == 0) {
            // Resend any overdue packets (we may have timed out)
            if (!this.ackTable.isEmpty()) {
                // The live list is the same object PacketQueue locks on, so iterating under this
                // lock excludes concurrent enqueue and poll calls.
                List<DataPacket> packets = this.ackTable.getQueue();
                synchronized (packets) {
                    DataPacket dataPacket;
                    long elapsed;

                    for (Iterator<DataPacket> i = packets.iterator(); i.hasNext(); ) {
                        dataPacket = i.next();
                        // Verified packets need no resend, and a packet already written
                        // maxWriteCounts times, two by default, is left for the removal step.
                        if (dataPacket.getVerified() || dataPacket.getWriteCounts() >= this.maxWriteCounts) {
                            continue;
                        }

                        elapsed = timestamp - dataPacket.getTimestamp();
                        if (elapsed > RESEND_DELAY) {
                            // Resend
                            ++numberOfPackets;

                            Message message = dataPacket.toMessage();
                            connector.write(message);

                            this.estimator.addBytes(message.length());
                            lastSentBytes += message.length();

                            dataPacket.updateTimestamp(timestamp);

                            doResend = true;

                            Logger.w(SendController.class, "resend packet: " + dataPacket.getBackwardSN());

                            // Checked after the write, so one call resends at most maxPackets + 1
                            // packets.
                            if (numberOfPackets > maxPackets) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (this.tick % 2 == 0) {
            this.estimator.update(timestamp);
        }

        // 获取最新的延时估计
        int latencyEstimate = this.estimator.getDelta();
        // Logs only when the previous estimate was non-negative, so a run of negative readings is
        // logged once.
        if (latencyEstimate < 0) {
            if (this.estimate >= 0) {
                Logger.d(this.getClass(), "Estimate value is negative: " + latencyEstimate);
            }

            // No estimate to work with, so send no packets
            numberOfPackets = Integer.MAX_VALUE;
        }

        this.estimate = latencyEstimate;
        // Service the packet queue
        while (!this.ackTable.isFull() && numberOfPackets < maxPackets) {
            DataPacket dataPacket = null;
            synchronized (this.pending) {
                if (this.pending.isEmpty()) {
                    break;
                }
                dataPacket = this.pending.removeFirst();
            }

            // Resends in this call count against maxPackets and leave less room for new packets;
            // the loop also stops once ackTable reaches its capacity.
            ++numberOfPackets;

            Message message = dataPacket.toMessage();
            connector.write(message);

            this.estimator.addBytes(message.length());
            this.lastSentBytes += message.length();

            dataPacket.updateTimestamp(timestamp);
            // The packet now waits in the window until findPacket verifies it or the removal step
            // gives up on it.
            this.ackTable.enqueue(dataPacket);
        }

        // Remove any verified packet from the queue
        while (!this.ackTable.isEmpty()) {
            // Only a verified run at the head is retired into history; a verified packet behind an
            // unverified one stays until the head clears.
            DataPacket dataPacket = this.ackTable.peek();
            if (dataPacket.getVerified()) {
                this.ackTable.dequeue();
            }
            else {
                break;
            }
        }

        if (this.tick % 3 == 0) {
            // Remove any packets that have timed out
            long elapsed;
            while (!this.ackTable.isEmpty()) {
                DataPacket dataPacket = this.ackTable.peek();
                if (dataPacket.getVerified()) {
                    break;
                }

                // Measured with getCreatedTimestamp rather than the write timestamp that the
                // resend scan uses.
                elapsed = timestamp - dataPacket.getCreatedTimestamp();
                if (elapsed > this.removeTimeout) {
                    // Still below maxWriteCounts: backdating the timestamp by RESEND_DELAY makes
                    // the packet due at the next resend scan, and removal stops here for this
                    // call.
                    if (dataPacket.getWriteCounts() < this.maxWriteCounts) {
                        // 重新更新时间戳
                        dataPacket.updateTimestamp(timestamp - RESEND_DELAY);
                        Logger.w(SendController.class, "Data packet write counts : " + dataPacket.getBackwardSN() + ", " + dataPacket.getWriteCounts());
                        break;
                    }

                    // poll(false) keeps the abandoned packet out of history, so findPacket no
                    // longer finds it.
                    DataPacket packet = this.ackTable.poll(false);
                    synchronized (this.timedOut) {
                        this.timedOut.add(packet);
                    }

                    Logger.w(SendController.class, "remove timeout packet: " + packet.getBackwardSN());
                }
                else {
                    break;
                }
            }
        }

        // 清理 SeenList
        if (this.tick % 25 == 0) {
            DataPacket dataPacket;
            long elapsed;

            synchronized (this.received) {
                // Pruning starts only above 102 entries and removes those created more than 5000
                // ms before timestamp; the index advances only when nothing was removed.
                if (this.received.size() > 102) {
                    for (int i = 0; i < this.received.size() && !this.received.isEmpty(); ) {
                        dataPacket = this.received.get(i);
                        elapsed = timestamp - dataPacket.getCreatedTimestamp();
                        if (elapsed > 1000 * 5) {
                            this.received.remove(i);
                        }
                        else {
                            ++i;
                        }
                    }
                }
            }

            synchronized (this.acknowledged) {
                if (this.acknowledged.size() > 102) {
                    for (int i = 0; i < this.acknowledged.size() && !this.acknowledged.isEmpty(); ) {
                        dataPacket = this.acknowledged.get(i);
                        elapsed = timestamp - dataPacket.getCreatedTimestamp();
                        if (elapsed > 1000 * 5) {
                            this.acknowledged.remove(i);
                        }
                        else {
                            ++i;
                        }
                    }
                }
            }
        }

        // Reset the tick counter and drop the collected timed-out packets.
        if (this.tick >= 360000) {
            this.tick = 0;
            synchronized (this.timedOut) {
                this.timedOut.clear();
            }
        }

        // 如果有重发的包，就优先返回重发
        if (doResend) {
            return SendMode.Resend;
        }
        else if (latencyEstimate < 0) {
            return SendMode.Estimate;
        }
        else {
            return SendMode.Default;
        }
    }

    /**
     * Orders packets by backward sequence number as plain numbers, so 127 sorts after 0 even
     * across a wrap.
     */
    public class SeqComparator implements Comparator {
        protected SeqComparator() {
        }

        public int compareBackwardSN(final DataPacket p1, final DataPacket p2) {
            return p1.getBackwardSN() - p2.getBackwardSN();
        }

        @Override
        public int compare(Object a, Object b) {
            return compareBackwardSN((DataPacket) a, (DataPacket) b);
        }
    }
}
