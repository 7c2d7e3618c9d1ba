/*
 * Unit tests for the receive-side buffers and the draw queue, used directly without a network or
 * engine. They cover ReorderBuffer releasing packets in sequence order across the byte wrap,
 * GroupCache completing fragment groups and evicting old ones, and DrawScheduler refusing repeated
 * task numbers while keeping its last task.
 */
package cube.sharedesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cube.impl.connector.listener.DataPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;

public class BuffersTest {

    @Test
    public void reorderBufferHandsPacketsBackInSnOrderAcrossTheWrapAndDropsARepeatedSn() throws Exception {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // The buffer gets its own single-thread scheduler, which is shut down after the buffer is
        // closed.
        ReorderBuffer buffer = new ReorderBuffer(1L, 3000L, scheduler, null);
        // Six inserts arrive out of order and include a repeated 7F, but only five packets come
        // back. 00 sorts after 7F because the sequence wraps past the top of the signed byte
        // range, and the second 7F is dropped.
        for (int sn : new int[] {0x7D, 0x7F, 0x7E, 0x00, 0x7F, 0x01}) {
            buffer.insert(new DataPacket((byte) sn, (byte) sn, new byte[] {(byte) sn, 1}));
        }
        List<Integer> order = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        // awaitReady can hand back packets in several batches, so results are collected until five
        // arrive or 5 s pass.
        while (order.size() < 5 && System.currentTimeMillis() < end) {
            Queue<DataPacket> ready = buffer.awaitReady();
            for (DataPacket packet : ready) {
                order.add((int) packet.getForwardSN());
            }
        }
        buffer.close();
        scheduler.shutdown();
        assertEquals(Arrays.asList(0x7D, 0x7E, 0x7F, 0x00, 0x01), order);
        // After close, awaitReady returns null instead of waiting.
        assertNull(buffer.awaitReady());
    }

    @Test
    public void groupIsReadyOnlyWithAllItsFragmentsAndEvictionDropsTheOldestIncompleteGroup() throws Exception {
        GroupCache<FramePacket2> cache = new GroupCache<>();
        // Each fragment is keyed by its z index as the group, with x as its position and 3 as the
        // group size. The repeated x = 1 does not complete the group, and remove returning 3 after
        // four adds shows that the repeat was not kept.
        cache.add(fragment(1, 3, 0));
        cache.add(fragment(0, 3, 0));
        cache.add(fragment(1, 3, 0));
        assertNull(cache.getReadyKey());
        cache.add(fragment(2, 3, 0));
        assertEquals(Byte.valueOf((byte) 0), cache.getReadyKey());
        assertEquals(3, cache.remove((byte) 0).size());
        assertNull(cache.getReadyKey());

        // Adds eleven groups, z = 1..11, each holding one of two fragments, so none can complete.
        // The 2 ms sleeps give each group a distinct age; after evict, group 1, the oldest, is
        // gone while group 2 remains.
        for (int z = 1; z <= 11; z++) {
            cache.add(fragment(0, 2, z));
            Thread.sleep(2);
        }
        cache.evict();
        assertNull(cache.remove((byte) 1));
        assertEquals(1, cache.remove((byte) 2).size());
    }

    @Test
    public void drawSchedulerRefusesRepeatedNumbersAndKeepsTheLastTaskForTheNextDraw() {
        // Robolectric's tests hold their own copy of the singleton: this one starts empty.
        DrawScheduler scheduler = DrawScheduler.getInstance();
        // A scheduler with nothing queued still returns a task, and that task is in EXECUTE state.
        DrawTask empty = scheduler.takeFrame(null, null);
        assertEquals(DrawTask.DrawState.EXECUTE, empty.getState());
        DrawTask first = new DrawTask(null, 1_000_001L);
        DrawTask second = new DrawTask(null, 1_000_002L);
        scheduler.enqueue(first);
        // A second task with number 1_000_001 is refused, so takeFrame hands out first and then
        // second, never the repeat.
        scheduler.enqueue(new DrawTask(null, 1_000_001L));
        scheduler.enqueue(second);

        // first is marked FINISHED when handed out with a newer task waiting. second, the last
        // task, is handed out again on each later call and stays in EXECUTE.
        assertSame(first, scheduler.takeFrame(null, null));
        assertEquals(DrawTask.DrawState.FINISHED, first.getState());
        assertSame(second, scheduler.takeFrame(null, null));
        assertSame(second, scheduler.takeFrame(null, null));
        assertEquals(DrawTask.DrawState.EXECUTE, second.getState());
        assertNotSame(empty, scheduler.takeFrame(null, null));
    }

    /**
     * Builds a fragment of desktop "desk", label "lab", at position x of a group of count, in
     * group z, with a one-byte payload equal to x and a length of 1.
     */
    private static FramePacket2 fragment(int x, int count, int z) {
        return new FramePacket2("desk", "lab", (byte) x, (byte) count, (byte) z, new byte[] {(byte) x}, 1);
    }
}
