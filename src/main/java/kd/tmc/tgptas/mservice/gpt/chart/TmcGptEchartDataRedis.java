/*
 * Keeps chart JSON strings per user, global session and chart id in a distributed cache. Because of
 * this, the action that stores a chart and the form that later reads it must run under the same user
 * and session. A new put replaces the earlier chart under that key.
 */
package kd.tmc.tgptas.mservice.gpt.chart;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>
 *    TMC Echart图表Redis缓存
 * </p>
 *
 */
public class TmcGptEchartDataRedis{

    private static final Log logger = LogFactory.getLog(TmcGptEchartDataRedis.class);

    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    public static void setChartData(String chartId, String chartData) {
        long userId = RequestContext.get().getCurrUserId();
        String sessionId = RequestContext.get().getGlobalSessionId();
        String key = buildCacheKey(userId, sessionId, chartId);

        logger.info("setChartData,key:{},chartData:{}", key, chartData);

        // The third argument, 10 * 60 = 600, is the entry's timeout, after which getChartData
        // returns null.
        CACHE.put(key, chartData, 10 * 60);
    }

    public static String getChartData(String chartId) {
        long userId = RequestContext.get().getCurrUserId();
        String sessionId = RequestContext.get().getGlobalSessionId();
        String key = buildCacheKey(userId, sessionId, chartId);

        logger.info("getChartData,key:{},chartData:{}", key, CACHE.get(key));

        return (String)CACHE.get(key);
    }

    private static String buildCacheKey(long userId, String sessionId, String chartId) {
        // User 42 with session "abc" and chart "c1" gives the key "AiIndexAnalysis_42_abc_c1".
        return "AiIndexAnalysis_" + userId + "_" + sessionId + "_" + chartId;
    }

}
