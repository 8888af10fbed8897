/*
 * Delivers events to a sink. enqueue adds them to a LinkedBlockingQueue that one background
 * QueueConsumer drains in FIFO order, while dispatch skips the queue and calls the sink on the
 * caller's thread. shutdown interrupts the consumer and drops any events still waiting.
 */
package com.renvivex.app;

import com.renvivex.report.event.JsonReportable;
import com.renvivex.core.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class EventQueue {
    /**
     * Created without a capacity, so the bound is Integer.MAX_VALUE and offer fails only when that
     * many events are waiting.
     */
    private LinkedBlockingQueue queue;
    private QueueConsumer consumer;
    private EventSink sink;
    private Future consumerFuture;
    private ExecutorService executor;

    public EventQueue(EventSink sink) {
        queue = new LinkedBlockingQueue();
        this.sink = sink;
        consumer = new QueueConsumer(queue, sink);
        executor = Executors.newSingleThreadExecutor();
        consumerFuture = executor.submit(consumer);
    }

    public void shutdown() {
        if (consumerFuture != null) {
            // cancel(true) interrupts the consumer blocked in take, which ends its loop.
            consumerFuture.cancel(true);
            consumerFuture = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        consumer = null;
        if (queue != null) {
            queue.clear();
            queue = null;
        }
        sink = null;
    }

    public void enqueue(Object object) {
        // Must not be called after shutdown, which sets queue to null.
        if (!queue.offer(object)) {
            Logger.warn("record error");
        }
    }


    /**
     * This can run while the consumer thread is delivering to the same sink.
     */
    public void dispatch(JsonReportable jsonReportable) {
        sink.accept(jsonReportable);
    }

    class QueueConsumer implements Runnable {
        private BlockingQueue queue;
        private EventSink sink;

        QueueConsumer(BlockingQueue queue, EventSink sink) {
            this.queue = queue;
            this.sink = sink;
        }

        @Override
        public void run() {
            // The loop ends only on interrupt, and the interrupt flag is restored before the
            // thread exits.
            boolean interrupt = false;
            do {
                try {
                    deliver(queue.take());
                } catch (InterruptedException e) {
                    Logger.error("CustomerRunnable take", e);
                    interrupt = true;
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    // The event the sink failed on is dropped; the ones after it are still delivered.
                    Logger.error("CustomerRunnable deliver", e);
                }
            } while (!interrupt);
        }

        private void deliver(Object object) {
            sink.accept(object);
        }
    }
}
