package VelreBex;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements a thread safe connection management that will use release succeeded cached connection 
 * or create new.
 * Implement Singleton. Use instance to access connection pool
 */
public class ConnectionPool 
{
   private static long IDLE_TIMEOUT_MS = 3 * 60 * 1000; // idle timeout in ms passed to each bucket
   
   /**
    * Volatile so a thread that skips the lock still sees a fully built instance, not one whose
    * constructor has not finished.
    */
   private static volatile ConnectionPool instance = null;
   private static Object INSTANCE_LOCK = new Object();
   private final Object poolLock = new Object();
   private static PoolScheduler scheduler = new PoolScheduler();
   private static AtomicInteger idCounter = new AtomicInteger(0);
   
   private Hashtable<String, ConnectionBucket> pools = new Hashtable<String, ConnectionBucket>();
   
   static 
   {
      // configure timer interval
      scheduler.configure(2 * 1000, 2 * 1000);
   }
   
   /**
    * get the connection pool singleton
    * 
    * @return ConnectionPool the singleton of connection pool
    */
   public static ConnectionPool getInstance()
   {
      if ( instance == null )
      {
         synchronized( INSTANCE_LOCK )
         {
            // Checked again under the lock because two threads can both pass the first check, and
            // only the first of them may create the pool.
            if ( instance == null )
               instance = new ConnectionPool();
         }
      }
      
      return instance;
   }

   /**
    * Constructor 
    */
   private ConnectionPool() 
   {      
   }
   
   /**
    * Generates the connection pool key based on configuration information
    * 
    * @return String the key for the connection pool
    */
   public static String buildKey(String url, String user, String credential,
                                 String proxy, boolean isSecure ) throws MalformedURLException
   {
      //use all config details for the key
      StringBuffer sb = new StringBuffer();
      sb.append( "U>" );
      URL u = new URL(url);
      // Only protocol, host and port go into the key, so URLs that differ in path or query share a
      // pool. A URL without an explicit port gives -1 here, so it gets a different key from the
      // same URL written with its port.
      sb.append( u.getProtocol() ).append("://").append( u.getHost() ).append(":").append(u.getPort());
      if ( user != null && user.length()> 0 )
         sb.append( "&A>" ).append(user);
      if ( credential != null && credential.length() > 0 )
         sb.append( "&C>" ).append("" + credential.hashCode() );
      if ( proxy != null && proxy.length() > 0 )
         sb.append( "&CS>" ).append( proxy.hashCode() );
      if ( isSecure )
         sb.append( "&ISSL>" );
      return sb.toString();
   }

   /**
    * Increment the connection id.
    * 
    * @return int The unique id incremented.
    */
   public static int nextId()
   {
      // The first id handed out is 1.
      return idCounter.incrementAndGet();
   }   

   /**
    * Acquire a pooled connection object from the connection pool.
    * @param key The key for the pool.
    * @param usePool Indicates whether to get a connection from the pool or not.
    * 
    * @return PooledConnection 
    * 			A pooled connection from the connection pool or a new pooled
    * 			connection object.
    * 
    * @throws java.lang.Exception If an error occurs getting the pooled connection.
    */
   public PooledConnection acquire( String key, boolean usePool ) throws Exception
   {
      PooledConnection pc = null;
      if ( usePool )
      {
         // Connections taken from a bucket carry its key, so release and invalidate find the same
         // bucket again.
         ConnectionBucket bucket = getPool( key );
         pc = bucket.take();
      }
      else
         pc = new PooledConnection(null, ConnectionPool.nextId());
      
      // take may yield null, and then null is returned without activation.
      if ( pc != null )
         pc.activate();

      return pc;
   }
   
   /**
    * Release the pooled connection back to the connection pool as a valid.
    * reusable connection.
    * 
    * @param pc The PooledConnection object.
    */
   public void release( PooledConnection pc )
   {
      String key = pc.getKey();
      // A connection with no key belongs to no bucket and is closed directly.
      if ( key == null || key.length() == 0 )
         pc.close();
      else
      {
         ConnectionBucket bucket = getPool( key );                 
         bucket.giveBack( pc );         
      }
   }
   
   /**
    * Invalidate the pooled connection.
    * 
    * @param pc The PooledConnection object.
    */
   public void invalidate( PooledConnection pc )
   {
      String key = pc.getKey();
      if ( key == null || key.length() == 0 )
         pc.close();
      else
      {
         ConnectionBucket bucket = getPool( key );                 
         bucket.discard( pc );
      }      
   }
   
   /**
    * Get the connection pool by key.
    * @param key The key for the pool.
    * 
	* @return ConnectionBucket 
	* 			A connection bucket object.  A connection bucket is a collection
	* 			of re-useable pooled connection objects.  A new bucket will be
	* 			created if it does not exist.
    */
   private ConnectionBucket getPool( String key )
   {
      ConnectionBucket bucket = null;
      // The lookup and the insert are held together under poolLock so two callers never create two
      // buckets for one key. Hashtable locks each call, not the pair.
      synchronized( poolLock )
      {
         if ( pools.containsKey( key) )
            bucket = pools.get( key );
         else
         {
            bucket = new ConnectionBucket( key, IDLE_TIMEOUT_MS, 1000 );
            pools.put( key, bucket );
         }
      }
      return bucket;
   }
  
   /**  
    * Disconnect, release any resources hold and shutdown.
    */
   public void closeAll()
   {      
      // Holding poolLock keeps getPool from adding a bucket while the values are iterated.
      synchronized( poolLock )
      {
         if ( pools.size() == 0 )
            return;
         
         Collection<ConnectionBucket> values = pools.values();
         Iterator<ConnectionBucket> bucketIterator = values.iterator();
         while (bucketIterator.hasNext())
         {
        	 bucketIterator.next().closeAll();
         }
      }
   }
   
}
