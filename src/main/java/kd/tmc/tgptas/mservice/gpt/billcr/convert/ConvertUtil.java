/*
 * Builds a map of entity property values from a flat JSON object for a web API call. Each JSON key
 * may be dotted, and only the part before the first dot has to name a property. Keys that name no
 * property are skipped. Each kept key goes to a PropConverter, and entry properties call back into
 * buildPropValMap4WebApi for each row.
 */
package kd.tmc.tgptas.mservice.gpt.billcr.convert;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * <p>
 * 中文含义：转换工具类
 * </p>
 *
 */
public class ConvertUtil {

    public static Map<String, Object> convert4WebApi(IDataEntityType entityType, JSONObject jsObj) {
        DataEntityPropertyCollection props = entityType.getProperties();
        return buildPropValMap4WebApi(props, jsObj);
    }


    static Map<String, Object> buildPropValMap4WebApi(DataEntityPropertyCollection props, JSONObject jsObj) {
        Set<String> keys = jsObj.keySet();
        Map<String, Object> propValMap = new HashMap<>(15);
        for (String k : keys) {
            String[] ps = k.split("\\.");
            String p1 = ps[0];
            if (!props.containsKey(p1)) {
                continue;
            }
            IDataEntityProperty prop = props.get(p1);
            PropConverter converter = PropConverter.getConverter(prop, k, jsObj);
            Object val = converter.convert();
            // The map is keyed by the first segment only, so with keys "org.number" and "org.name"
            // the one iterated last overwrites the other.
            propValMap.put(p1, val);
        }
        return propValMap;
    }

}
