/*
 * Keeps one timer object per event id in a process-wide cache, so a trace can be started in one
 * place and stopped in another. startTrace creates or reuses the cached trace and starts it;
 * stopTrace stops it and removes it from the cache, so each id must be started before it is
 * stopped.
 */
package com.weltaria.common.performance;

import com.weltaria.common.UserAppHelper;

import java.util.concurrent.ConcurrentHashMap;

public class DBTPerformanceManager {

    /**
     * Created lazily by instance() with double-checked locking; volatile lets other threads see
     * the fully built object.
     */
    private static volatile DBTPerformanceManager instance;
    //统计性能检测缓存
    private ConcurrentHashMap<String, DBTTrace> traceCache;

    public DBTPerformanceManager(){
        traceCache = new ConcurrentHashMap<>();
    }

    public static DBTPerformanceManager instance(){
        if(instance == null){
            synchronized (DBTPerformanceManager.class){
                if(instance == null){
                    instance = new DBTPerformanceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开启自定义eventId性能检测
     * @param eventId
     */
    public void startTrace(String eventId){
        log("开始性能检测eventId：" + eventId);
        // An existing trace for the same id is reused, so a second start before a stop calls start
        // again on that same object rather than creating a parallel one.
        DBTTrace trace = getTraceByEventId(eventId);
        trace.start();
    }

    /**
     * 结束自定义eventId性能检测
     * @param eventId
     */
    public void stopTrace(String eventId){
        log("结束性能检测eventId：" + eventId);
        if(traceCache != null && traceCache.get(eventId) != null){
            DBTTrace trace = traceCache.get(eventId);
            trace.stop();
            // Removing it after stop means a later startTrace with this id gets a fresh trace.
            traceCache.remove(eventId);
        }else {
            log("请先调用startTrace开始自定义eventId性能检测eventId：" + eventId);
        }
    }

    /**
     * 根据eventId获取已经缓存的trace
     * @param eventId
     * @return
     */
    private DBTTrace getTraceByEventId(String eventId){
        if(traceCache == null){
            traceCache = new ConcurrentHashMap<>();
        }
        DBTTrace dbtTrace = traceCache.get(eventId);
        if(dbtTrace == null){
            dbtTrace = newTrace(eventId);
            traceCache.put(eventId,dbtTrace);
        }
        return dbtTrace;
    }

    private DBTTrace newTrace(String eventId){
        return new DBTTrace(eventId);
    }

    private static final String TAG = "DBT-Performance";
    public static void log(String msg){
        UserAppHelper.LogD(TAG,msg);
    }

}
