/*
 * Holds two process-wide instances, of types g and com.b.a.d.c. Each is created on first request,
 * has a() called on it, and is then published; reset drops both so the next getter builds fresh
 * ones.
 */
package pay.winner.cn.paylibrary.base;

import com.b.a.f.g;

public class ServiceHolder
{

    private static volatile g requestManager;
    private static volatile com.b.a.d.c cacheManager;
    public static synchronized g getRequestManager(){

        // The instance is assigned to the field only after a() returns.
        if(null==requestManager){

            g manager=new g();
            manager.a();
            requestManager=manager;
        }
        return requestManager;
    }

    public static synchronized com.b.a.d.c getCacheManager() {
        if(cacheManager==null){

            com.b.a.d.c manager=new com.b.a.d.c();
            manager.a();
            cacheManager=manager;
        }
        return cacheManager;
    }

    public static void reset() {

        requestManager=null;
        cacheManager=null;
    }
}
