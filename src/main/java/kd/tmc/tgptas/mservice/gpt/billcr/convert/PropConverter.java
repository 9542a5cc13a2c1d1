/*
 * Converts one JSON value into the form its entity property expects, choosing a branch by the
 * property's runtime type. Scalars such as dates, numbers and text are read directly with the
 * matching fastjson getter. Combo values are matched by their display name, and boolean values by
 * a set of accepted words. A basedata value becomes a one-field map, and entry arrays are rebuilt
 * row by row through ConvertUtil. A property type that matches no branch yields null.
 */
package kd.tmc.tgptas.mservice.gpt.billcr.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;

/**
 * <p>
 * 中文含义：转换器
 * </p>
 *
 */
public class PropConverter {

    protected IDataEntityProperty prop;
    protected String jsonKey;
    protected JSONObject jsonObject;

    public PropConverter(IDataEntityProperty prop, String jsonKey, JSONObject jsonObject){
        this.prop = prop;
        this.jsonKey = jsonKey;
        this.jsonObject = jsonObject;

    }

    /**
     * The first matching instanceof branch wins, so the order of checks decides which getter reads
     * the value; an absent key gives null in the scalar branches.
     */
    public Object convert(){
        Object result = null;
        if(prop instanceof DateTimeProp || prop instanceof DateProp){
            result = jsonObject.getDate(jsonKey);
        }else if(prop instanceof LongProp) {
            result = jsonObject.getLong(jsonKey);
        }else if(prop instanceof IntegerProp) {
            result = jsonObject.getInteger(jsonKey);
        }else if(prop instanceof DecimalProp) {
            result = jsonObject.getBigDecimal(jsonKey);
        }else if(prop instanceof TextProp){
            result = jsonObject.getString(jsonKey);
        }else if(prop instanceof ComboProp ){
            // 下拉框
            List<ValueMapItem> items = ((ComboProp)prop).getComboItems();
            if(items != null && !items.isEmpty()){
                // The JSON holds display names, but the result holds stored values; for example,
                // names "A,B" whose items store "1" and "2" give "1,2", and when nothing matches
                // the result stays null.
                String val = jsonObject.getString(jsonKey);
                if(val != null){
                    Set<String> values = getComboValues(prop, val, items);
                    if(!values.isEmpty()){
                        result = String.join(",", values);
                    }
                }
            }
        }else if(prop instanceof BooleanProp) {
            String val = jsonObject.getString(jsonKey);
            Set<String> trueSet = new HashSet<>(Arrays.asList(ResManager.loadKDString("是", "PropConverter_0", "tmc-tgptas-mserice"),
                    ResManager.loadKDString("真", "PropConverter_1", "tmc-tgptas-mserice"),
                    ResManager.loadKDString("勾选", "PropConverter_2", "tmc-tgptas-mserice"),
                    ResManager.loadKDString("对", "PropConverter_3", "tmc-tgptas-mserice"),
                    "true", "yes", "ok"));
            // HashSet.contains(null) is false, so a missing key converts to false, and matching is
            // case-sensitive, so "True" or "YES" also give false.
            result = trueSet.contains(val);
        }else if(prop instanceof BasedataProp) {
            String[] ps = jsonKey.split("\\.");
            String p1 = ps[0];
            // Only a dotted key yields a value: "org.number" holding "X" becomes {"number":"X"},
            // and a plain "org" key leaves the result null.
            if(ps.length > 1){
                String bdPropName = ps[1];
                String val = jsonObject.getString(jsonKey);
                Map<String, String> bdValMap = new HashMap<>(5);
                bdValMap.put(bdPropName, val);
                result = bdValMap;
            }
        } else if (prop instanceof EntryProp) {
            DataEntityPropertyCollection entryProps = ((EntryProp)prop).getDynamicCollectionItemPropertyType().getProperties();
            JSONArray jsArr = jsonObject.getJSONArray(jsonKey);
            // Every array element is cast to JSONObject and converted with the entry's own row
            // properties; an empty or missing array leaves the result null.
            if(jsArr != null && jsArr.size() > 0){
                List<Map<String, Object>> lst = new ArrayList<>(jsArr.size());
                for(int i = 0; i< jsArr.size(); i++){
                    JSONObject oj = (JSONObject)jsArr.get(i);
                    Map<String, Object> rowMap = ConvertUtil.buildPropValMap4WebApi(entryProps, oj);
                    lst.add(rowMap);
                }
                result = lst;
            }
        }
        return result;
    }

    /**
     * 下拉选择
     */
    private static Set<String> getComboValues(IDataEntityProperty prop,String val, List<ValueMapItem> items){
        // A multi-select combo keeps every comma-separated name, while a single combo uses only
        // the first; the LinkedHashSet keeps input order and drops repeats, so "B,A,B" yields B's
        // value then A's.
        List<String> cellValueSplit = Arrays.asList(val.split(","));
        Set<String> values = new LinkedHashSet<>();
        boolean isMulCombo = prop instanceof MulComboProp;
        if (isMulCombo) {
            for (String cellValue : cellValueSplit) {
                findAndInsertComboValue(items, values, cellValue);
            }
        } else {
            String cellValue = cellValueSplit.get(0);
            findAndInsertComboValue(items, values, cellValue);
        }
        return values;
    }

    private static void findAndInsertComboValue(List<ValueMapItem> items, Set<String> values, String cellValue) {
        // Compares against the current-locale display name exactly, without trimming, so " B"
        // after a comma and space does not match "B".
        Optional<ValueMapItem> optionalValueMapItem = items.stream()
                .filter(item -> StringUtils.equals(cellValue, item.getName().getLocaleValue())).findFirst();
        optionalValueMapItem.ifPresent(valueMapItem -> values.add(valueMapItem.getValue()));
    }



    /**
     * Always returns a plain PropConverter, because every property type is handled inside
     * convert().
     */
    public static PropConverter getConverter(IDataEntityProperty prop, String jsonKey, JSONObject jsonObject){
        return new PropConverter(prop, jsonKey, jsonObject);
    }



}
