/*
 * Creates render threads as HaltingThread instances named "render pool-N-thread-M". N counts
 * factories across the process and M counts threads within one factory.
 */
package com.elnovex.widget.inkBrowser.cache;

import com.elnovex.util.HaltingThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RenderThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolCounter = new AtomicInteger(1);
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    
    RenderThreadFactory() {
        // Uses the security manager's thread group when one is installed, otherwise the creating
        // thread's group.
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() :
                              Thread.currentThread().getThreadGroup();
        namePrefix = "render pool-" +
                      poolCounter.getAndIncrement() +
                      "-thread-";
    }
    
    public Thread newThread(Runnable r) {
        Thread t = new HaltingThread(group, r,
                              namePrefix + threadCounter.getAndIncrement(),
                              0);
        // Each thread is forced to be non-daemon with normal priority, whatever it inherited from
        // its creator.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}
