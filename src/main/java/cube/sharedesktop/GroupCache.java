/*
 * Collects frame packets into groups keyed by their z-index byte and records when each group was
 * created. A group becomes ready once its number of distinct packets equals a packet's y-index.
 * Callers pick a ready group with getReadyKey and take it out with remove, which clears it from
 * all three maps. evict keeps the number of groups bounded by dropping the oldest incomplete
 * group.
 */
package cube.sharedesktop;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图像分组缓存。
 *
 */
public class GroupCache<T extends FramePacket> {

    /**
     * The group count above which evict drops a group.
     */
    private int maxSize = 10;

    private ConcurrentHashMap<Byte, LinkedList<T>> queues;

    private ConcurrentHashMap<Byte, Long> createdTimes; // 队列对象的创建时刻。

    private ConcurrentHashMap<Byte, Boolean> ready; // 拥有完整帧图像。

    public GroupCache() {
        this.queues = new ConcurrentHashMap<>();
        this.createdTimes = new ConcurrentHashMap<>();
        this.ready = new ConcurrentHashMap<>();
    }

    /**
     * 将数据添加到分组缓存，新建分组时记录其创建时刻。
     *
     * @param packet 数据包
     */
    public synchronized void add(T packet) {
        // 获取数据分组的索引值。

        Byte groupId = packet.getZIndex();

        LinkedList<T> queue = queues.get(groupId);
        if (null == queue) {
            queue = new LinkedList<>();
            queues.put(groupId, queue);
            createdTimes.put(groupId, System.currentTimeMillis());
        }

        // A packet equal to one already held is not added twice, so duplicates do not count toward
        // readiness.
        if (!queue.contains(packet)) {
            queue.add(packet);
        }

        // Example: packets whose y-index is 4 make the group ready when the fourth distinct packet
        // arrives; once set, the ready flag stays until remove.
        if (queue.size() == packet.getYIndex()) {
            ready.put(groupId, true);
        }
    }

    public Byte getReadyKey() {
        Enumeration<Byte> keys = ready.keys();

        if (keys.hasMoreElements()) {
            // Returns whichever ready key the map enumerates first, which need not be the oldest;
            // it returns null when no group is ready.
            return keys.nextElement();
        }

        return null;
    }

    public long getCreatedTime(Byte key) {
        return createdTimes.get(key);
    }

    public LinkedList<T> remove(Byte key) {
        ready.remove(key);
        createdTimes.remove(key);
        return queues.remove(key);
    }

    /**
     * 当缓存组总数超过限制时驱逐最早创建且未完整的分组。
     */
    public void evict() {
        // At most one group is evicted per call, and nothing is dropped when the oldest group is
        // ready.
        if (queues.size() > maxSize) {
            Byte key = null;
            long oldest = Long.MAX_VALUE;
            for (Map.Entry<Byte, Long> entry : createdTimes.entrySet()) {
                if (entry.getValue() < oldest) {
                    oldest = entry.getValue();
                    key = entry.getKey();
                }
            }

            if (!ready.containsKey(key)) {
                queues.remove(key);
                createdTimes.remove(key);
            }
        }
    }
}
