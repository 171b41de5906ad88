package VelreBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The timer of the HTTP connection pool: once configured, it closes the expired idle connections of every bucket, on a
 * daemon thread, after the delay and then each period.
 */
class PoolScheduler
{
  private static final List<ConnectionBucket> buckets = new ArrayList<ConnectionBucket>();
  private Timer timer;

  static void register(ConnectionBucket bucket)
  {
    synchronized (buckets)
    {
      buckets.add(bucket);
    }
  }

  synchronized void configure(long delayMs, long periodMs)
  {
    if (timer != null) timer.cancel();
    timer = new Timer("PoolScheduler", true);
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        List<ConnectionBucket> copy;
        synchronized (buckets)
        {
          copy = new ArrayList<ConnectionBucket>(buckets);
        }
        for (ConnectionBucket bucket : copy) bucket.closeExpired();
      }
    }, delayMs, periodMs);
  }
}
