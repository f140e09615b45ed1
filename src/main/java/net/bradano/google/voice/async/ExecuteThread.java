/*
 * A worker thread that keeps taking tasks from its dispatcher and running them. An exception from
 * one task is printed and the loop goes on. It stops once shut down.
 */
package net.bradano.google.voice.async;

class ExecuteThread extends Thread
{
    GVThreadDispatcher dispatcher;

    private volatile boolean alive = true;

    ExecuteThread(String name, GVThreadDispatcher dispatcher, int index)
    {
        super(name + "[" + index + "]");
        this.dispatcher = dispatcher;
    }

    public void shutdown()
    {
        this.alive = false;
    }

    @Override
    public void run()
    {
        // The flag is read only between tasks. So a shutdown takes effect after the current task
        // ends and poll returns, and poll returns null once the dispatcher is inactive.
        while (alive)
        {
            Runnable runnable = dispatcher.poll();
            if (null != runnable)
            {
                try
                {
                    runnable.run();
                } catch (Exception x)
                {
                    x.printStackTrace();
                }
            }
        }
    }

}
