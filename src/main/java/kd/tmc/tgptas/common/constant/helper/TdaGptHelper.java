/*
 * Dashboard helpers for the tda GPT actions: the enabled tda_qingboard boards, and the dashboard's
 * default query (org, currency, date, amount unit) used when an action runs without a page.
 */
package kd.tmc.tgptas.common.constant.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.AmountUnitEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

public class TdaGptHelper {

    /**
     * 获取所有启用的大屏
     *
     * @return List<DynamicObject> 大屏数据集（control、src）
     */
    public static List<DynamicObject> getAllBizBroadSrc() {
        QFilter filter = new QFilter("enable", "=", true);
        return new ArrayList<>(TmcDataServiceHelper.loadFromCache("tda_qingboard", "control,src", filter.toArray()).values());
    }

    /**
     * 获取大屏默认查询参数
     *
     * @return Map<String, Object> orgview=当前组织，currency=本位币（人民币），querydate=今天，amountunit=万元
     */
    public static Map<String, Object> getParamMap() {
        Map<String, Object> paramMap = new HashMap<>(4);
        QFilter orgFilter = new QFilter("id", "=", RequestContext.get().getOrgId());
        paramMap.put("orgview", QueryServiceHelper.queryOne("bos_org", "id,number,name", orgFilter.toArray()));
        QFilter currencyFilter = new QFilter("number", "=", "CNY");
        paramMap.put("currency", QueryServiceHelper.queryOne("bd_currency", "id,number,name", currencyFilter.toArray()));
        paramMap.put("querydate", DateUtils.truncate(new Date(), Calendar.DATE));
        paramMap.put("amountunit", AmountUnitEnum.TENTHOUSAND.getValue());
        return paramMap;
    }
}
