/*
 * Runs submitted tasks on a fixed pool of daemon worker threads fed from one shared first-in,
 * first-out queue. invokeLater appends a task and wakes one waiting worker through the ticket
 * monitor. Each ExecuteThread loops on poll, which hands out the oldest task or waits on the
 * ticket. shutdown clears the active flag, stops the workers and wakes them all, and a JVM
 * shutdown hook calls it if it has not already run.
 */
package net.bradano.google.voice.async;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GVThreadDispatcher
{
    /**
     * <p>
     * {@link Logger} for this class.
     * </p>
     */
    static final Logger logger = LoggerFactory.getLogger(GVThreadDispatcher.class.getName());

    private ExecuteThread[] threads;    
    
    private List<Runnable> queue = new LinkedList<Runnable>();
    
    /**
     * Used only for waiting and notifying, while the queue is guarded by its own lock.
     */
    Object ticket = new Object();
    
    private volatile boolean active = true;
    
    public GVThreadDispatcher(String name)
    {
        this(name, 1);
    }
    
    public GVThreadDispatcher(String name, int threadCount)
    {
    	
    	logger.debug("Creating thread dispatcher called {} with {} threads.", name, threadCount);
        this.threads = new ExecuteThread[threadCount];
        for (int i=0; i<threads.length; i++)
        {
            this.threads[i] = new ExecuteThread(name, this, i);
            // Daemon workers do not keep the JVM alive when only they remain.
            this.threads[i].setDaemon(true);
            this.threads[i].start();
        }
        
        Runtime.getRuntime().addShutdownHook(
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        if (active)
                        {
                            shutdown();
                        }
                    }
                });
    }
    
    public synchronized void invokeLater(Runnable runnable)
    {
    	logger.debug("Ivoking later, total of {} threads active.", queue.size());
        synchronized(queue)
        {
            this.queue.add(runnable);
        }
        
        synchronized(ticket)
        {
            // notify wakes at most one worker, which is enough for the one task just added. If no
            // worker is waiting, a busy worker finds the task the next time it checks the queue in
            // poll.
            ticket.notify();
        }
    }
    
    public Runnable poll()
    {
        while (active)
        {
            synchronized(queue)
            {
                if (queue.size() > 0)
                {
                    Runnable runnable = queue.remove(0);
                    if (null != runnable)
                    {
                        return runnable;
                    }
                }
            }
            
            synchronized(ticket)
            {
                try
                {
                    // Checked again while holding the ticket: a task added since the check above
                    // can notify only once this thread waits, so its notification is not lost.
                    boolean empty;
                    synchronized(queue)
                    {
                        empty = queue.isEmpty();
                    }
                    if (active && empty)
                    {
                        ticket.wait();
                    }
                }
                catch (InterruptedException x)
                {
                    // just wake up and let the active flag drive us
                }
            }
        }
        // Reached only after shutdown, and the worker treats null as having no task to run.
        return null;
    }

    public synchronized void shutdown()
    {
        if (this.active)
        {
            this.active = false;
            for (ExecuteThread thread : this.threads)
            {
                thread.shutdown();
            }
    
            // wake every waiting worker so it can see the inactive flag
            synchronized(this.ticket)
            {
                this.ticket.notifyAll();
            }
        }
        else
        {
            // A second call throws, which is why the shutdown hook checks active before calling.
            throw new IllegalStateException("Already shutdown");
        }
    }
}
