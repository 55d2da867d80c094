package app.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class LoopThreadTest {
    @Test
    public void loopRunsOnItsOwnThreadUntilStopped() throws Exception {
        final AtomicBoolean running = new AtomicBoolean(true);
        final AtomicInteger passes = new AtomicInteger();
        final AtomicReference<Thread> loopThread = new AtomicReference<Thread>();
        final CountDownLatch ended = new CountDownLatch(1);
        LoopThread task = new LoopThread(new ConsumerChain<LoopThread>() {
            @Override
            public void invoke(LoopThread t) {
                loopThread.set(Thread.currentThread());
                while (running.get()) {
                    t.begin();
                    passes.incrementAndGet();
                    LoopThread.sleep(1);
                    t.end();
                }
                ended.countDown();
            }
        });
        task.setDaemon(true);
        task.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (passes.get() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
        running.set(false);
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertTrue(passes.get() >= 3);
        assertNotSame(Thread.currentThread(), loopThread.get());
        assertTrue(loopThread.get().isDaemon());
    }

    @Test
    public void delayedCallbackWaitsTheWholeDelayAndStopCancels() throws Exception {
        final CountDownLatch fired = new CountDownLatch(1);
        final AtomicReference<Object> got = new AtomicReference<Object>();
        final Object state = new Object();
        DelayedCallback timer = new DelayedCallback(new ConsumerChain<Object>() {
            @Override
            public void invoke(Object s) {
                got.set(s);
                fired.countDown();
            }
        }, state);
        long start = System.nanoTime();
        timer.start(200);
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(190));
        assertSame(state, got.get());

        final CountDownLatch never = new CountDownLatch(1);
        DelayedCallback stopped = new DelayedCallback(new ConsumerChain<Object>() {
            @Override
            public void invoke(Object s) {
                never.countDown();
            }
        }, null);
        stopped.start(50);
        assertTrue(stopped.stop());
        assertFalse(never.await(200, TimeUnit.MILLISECONDS));
        assertFalse(stopped.stop());
    }
}
