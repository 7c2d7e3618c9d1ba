/*
 * Sends and receives DataPackets over a DatagramConnector and paces output with a 50 ms timer.
 * connect creates the executor, the connector (with this object as its handler) and the tick
 * timer; sessionCreated builds the SendController that send and sendUnordered enqueue into and
 * that TickTask drains. Incoming Verification messages mark the matching packet acknowledged, and
 * Data messages queue an ack and mark the packet received. Packet listener callbacks run on a
 * single-thread executor, while connection listener callbacks run on the handler or timer thread.
 * TickTask keeps a rate between -5 and 1, and callers blocked in send wake when the rate climbs
 * back to 1.
 */
package cube.sharedesktop;

import cube.impl.connector.ConnectorService;
import cube.impl.connector.listener.ConnectionListener;
import cube.impl.connector.listener.ConnectorPacketListener;
import cube.impl.connector.listener.DataPacket;
import cube.impl.connector.listener.PacketType;
import cube.utils.log.LogUtil;

import genie.core.net.DatagramConnector;
import genie.core.net.Message;
import genie.core.net.MessageHandler;
import genie.core.net.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于数据报连接的连接器服务，按固定间隔调度数据发送并进行拥塞控制。
 */
public class ConnectorServiceImpl implements ConnectorService, MessageHandler {
    /**
     * Non-null between connect and disconnect; connect returns at once while it is set.
     */
    private DatagramConnector connector;

    /**
     * 发送窗口大小。
     */
    private int windowSize;

    /**
     * Half the window size, rounded: a window of 5 gives Math.round(2.5f) = 3. TickTask compares
     * the absolute value of the estimate against this threshold.
     */
    private int windowThreshold;

    /**
     * Replaced by a new controller on each sessionCreated and set to null by sessionDestroyed;
     * send and sendUnordered throw IOException while it is null.
     */
    private SendController connection;

    private Timer tickTimer;  // 滴答器（调度用Timer）

    // Tick 定时器的时间单位。
    private final long tickIntervalMs = 50L;

    /**
     * A single thread runs packet listener callbacks one at a time, in the order they were
     * submitted. A new executor is made on each connect.
     */
    private ExecutorService executor;

    private ConnectorPacketListener packetListener;

    private ConnectionListener connectionListener;


    public ConnectorServiceImpl(int windowSize) {
        this.windowSize = windowSize;
        this.windowThreshold = Math.round(windowSize * .5f);  // windowSize 的一半
    }

    @Override
    public void connect(InetSocketAddress remoteAddress) {
        if (null != connector) {
            return;
        }

        // Created before the connector connects, so handler callbacks that submit work to it find
        // it already set.
        executor = Executors.newSingleThreadExecutor();  // 单线程执行器，用于回调监听器

        // 建立连接
        connector = new DatagramConnector();
        connector.setHandler(this);
        connector.connect(remoteAddress);

        // 启动定时器，相距50ms，滴答一下
        if (null == tickTimer) {
            tickTimer = new Timer("ConnectorServiceImpl#TickTimer");
            tickTimer.schedule(new TickTask(), 100L, tickIntervalMs);  // 延迟 100ms 后开始
        }
    }

    @Override
    public void disconnect() {
        // Cancelling stops future ticks and purge drops the cancelled task; the field is set to
        // null because a cancelled Timer cannot be scheduled again, so the next connect builds a
        // new one.
        if (null != tickTimer) {
            tickTimer.cancel();
            tickTimer.purge();
            tickTimer = null;

            LogUtil.i("TickTimer stopped.");
        }

        if (null != connector) {
            connector.disconnect();
            connector = null;
        }

        if (null != executor) {
            // shutdown lets queued callbacks finish but refuses new ones; callbacks submitted
            // after this point are rejected.
            executor.shutdown();
        }
    }

    @Override
    public void send(DataPacket packet) throws IOException {
        if (null == connection) {
            throw new IOException("Can not find connection");
        }

        // 当前正在拥塞
        if (connection.getEstimate() < 0) {  // 拥塞等待
            // Waits at most 5 s on the controller's monitor; TickTask's notifyAll can end the wait
            // early. After a wake-up or a timeout the packet is enqueued anyway.
            try {
                synchronized (connection) {
                    connection.wait(5000);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared, so the caller
                // can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }

        connection.enqueue(packet);
    }

    @Override
    public void sendUnordered(DataPacket packet) throws IOException {
        if (null == connection) {
            throw new IOException("Can not find connection");
        }
        // Unlike send, this never waits on congestion and puts the packet in through enqueueFirst.
        connection.enqueueFirst(packet);
    }

    @Override
    public void setPacketListener(ConnectorPacketListener l) {
        this.packetListener = l;
    }

    @Override
    public void setConnectionListener(ConnectionListener l) {
        this.connectionListener = l;
    }

    //// 消息相关[Start]
    @Override
    public void messageReceived(final Session session, Message message) {
        byte[] data = message.getPayload();

        // A null type means the payload's type could not be recognised; that message is only
        // logged.
        PacketType type = PacketParser.parseType(data);

        if (null == type) {   // 无法识别类型的消息
            // Logs at most the first four bytes.
            LogUtil.w("Unknown packet type: " + Arrays.toString(Arrays.copyOf(data, Math.min(4, data.length))));
        } else {
            if (type == PacketType.Verification) {  // 属于验证状态的消息
                // An acknowledgement: report the matching packet as sent once, via
                // markAcknowledged, on the listener thread.
                final VerificationRequest ack = PacketParser.parseAck(data);
                // No listener call is made when no pending packet matches the ack, or when
                // markAcknowledged returns false.
                final DataPacket packet = connection.findPacket(ack);
                if (null != packet && connection.markAcknowledged(packet) && null != packetListener) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            packetListener.onPacketSent(ConnectorServiceImpl.this, packet);
                        }
                    });
                }
            } else if (type == PacketType.Data) {  // 数据消息
                final DataPacket packet = PacketParser.parseDataPacket(data);
                // An ack built from the packet's backward SN is queued even when markReceived
                // below returns false, so the sender is still answered.
                VerificationRequest ack = new VerificationRequest(packet.getBackwardSN());
                connection.addAck(ack);

                if (connection.markReceived(packet) && null != packetListener) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            packetListener.onPacketReceived(ConnectorServiceImpl.this, packet);
                        }
                    });
                }
            }
        }
    }


    @Override
    public void messageSent(Session session, Message message) {
        LogUtil.i("===","messageSent");
    }

    @Override
    public void errorOccurred(int error, Session session) {
        LogUtil.i("===","errorOccurred");
    }


    @Override
    public void sessionOpened(Session session) {
        LogUtil.i("===","===连接启动时调用这个方法sessionOpened");
        if (null != connectionListener) {
            connectionListener.onConnectionOpened(session);
        }
    }

    @Override
    public void sessionClosed(Session session) {
        LogUtil.i("===","sessionClosed");

        if (null != connectionListener) {
            connectionListener.onConnectionClosed(session);
        }
    }

    @Override
    public void sessionCreated(Session session) {
        LogUtil.d("===","===ConnectorServiceImpl====sessionCreated===");
        // The window size given to the constructor is applied to each new controller.
        this.connection = new SendController(session);
        this.connection.setWindowSize(windowSize);
    }

    @Override
    public void sessionDestroyed(Session session) {
        LogUtil.d("===","===ConnectorServiceImpl====sessionDestroyed===");
        // With the controller gone, send throws and ticks return at once until the next session is
        // created.
        connection = null;
    }

    @Override
    public void messageFailed(int id, Session session, Message message) {
        if (null != connectionListener) {
            connectionListener.onConnectionFailed(id, session);
        }
    }
    //// 消息相关[End]

    /**
     * Tick任务（50ms进行相应的处理）
     */
    public class TickTask extends TimerTask {

        /**
         * The previous tick's mode. It decides the extra Resend decrement and makes
         * onConnectionEstimated fire only on entering Estimate.
         */
        private SendController.SendMode lastState = SendController.SendMode.Default; // 上次的处理类型

        /**
         * Starts at 1. Increments happen only below 1 and decrements are floored at -5, so the
         * value stays within -5 to 1.
         */
        private int rate = 1;

        protected  TickTask() {

        }

        @Override
        public void run() {
            // disconnect() and sessionDestroyed() may clear the fields while a tick runs, so the
            // tick works on what it read at its start.
            final SendController connection = ConnectorServiceImpl.this.connection;
            final DatagramConnector connector = ConnectorServiceImpl.this.connector;
            if (null == connection) {
                return;
            }

            SendController.SendMode state = connection.sendPackets(2,
                    rate, System.currentTimeMillis(), connector);

            // Example: a Resend after a Default tick takes the rate from 1 to -1; the next two
            // Default ticks raise it to 0 and then to 1, and only the step to 1 wakes the senders
            // waiting in send.
            if (state == SendController.SendMode.Default && rate < 1) {  // 正常发送且 rate 尚未恢复时逐步提升
                rate++;
                if (rate > 0) {
                    synchronized (connection) {
                        connection.notifyAll();
                    }
                }
            } else if (state == SendController.SendMode.Estimate) {  // 本次检测通道是否拥堵
                // 估计值的绝对值达到阈值时，rate 直接置为 -3
                if (Math.abs(connection.getEstimate()) >= windowThreshold) {  // 处于拥堵
                    rate = -3;
                } else {   // 开始降速
                    --rate;
                }
            } else if (state == SendController.SendMode.Resend) {  // 重发
                // Example: from rate 0, a Resend right after a Default tick gives -2, and a second
                // Resend in a row gives -3.
                --rate;
                if (lastState == SendController.SendMode.Default) { // 上次为正常发送时再降一次
                    --rate;
                }
            }

            // Repeated Estimate or Resend ticks stop at -5, so at most six Default ticks bring the
            // rate back to 1.
            if (rate < -5) {
                rate = -5;
            }

            // 进行事件通知
            if (state != lastState) {
                if (state == SendController.SendMode.Estimate && null != connectionListener) {
                    connectionListener.onConnectionEstimated(connector.getSession(), connection.getEstimate());
                }
                lastState = state;
            }

            // 取出超时未确认的数据包并通知发送失败
            final List<DataPacket> lost = connection.drainTimedOut();
            // A null list means no packet timed out. Otherwise one executor job reports every lost
            // packet in the list's order.
            if (null != lost && null != packetListener) {  // 相关的队列包含丢包的数据
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (DataPacket packet : lost) {
                            packetListener.onPacketFailed(ConnectorServiceImpl.this, packet);
                        }
                    }
                });
            }
        }

    }

}
