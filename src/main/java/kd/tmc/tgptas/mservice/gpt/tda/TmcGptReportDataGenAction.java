/*
 * Turns the report list shown in the current view into JSON for a GPT request. Each row becomes a
 * map from column caption to formatted cell text, and each query filter item becomes a map entry
 * from field display name to readable value. GET_DATA returns both, with the report entity's
 * display name as the title, and other actions return null. A view without a "reportlistap"
 * ReportList yields only data "no report".
 */
package kd.tmc.tgptas.mservice.gpt.tda;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.service.KDDateFormatUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcGptReportDataGenAction extends AbstractReportFormPlugin implements IGPTFormAction {

	private static Log logger = LogFactory.getLog(TmcGptReportDataGenAction.class);


	/**
	 * Field type names checked in getFieldValue: text cells are cast straight to String, and
	 * amount cells are rounded to the requested precision.
	 */
	public static final String TEXT="text";
	public static final String AMOUNT="amount";

	@Override
	public Map<String, String> invokeAction(String pageId, String action, Map<String, String> param) {
		IFormView formView = SessionManager.getCurrent().getView(pageId);
		if ("GET_DATA".equalsIgnoreCase(action)) {
			return genReportData(formView);
		}
		return null;
	}

	/**
	 * 生成报表数据
	 * @param formView 视图
	 * @return 报表标题、数据和查询条件
	 */
	private Map<String, String> genReportData(IFormView formView) {
		Map<String, String> result = new HashMap<>();
		if (EmptyUtil.isNoEmpty(formView) && formView.getControl("reportlistap") instanceof ReportList) {
			ReportList reportList = (ReportList) formView.getControl("reportlistap");
			int rowCount = reportList.getReportModel().getRowCount();
			List dataList = new ArrayList<>(rowCount);
			//行数据对象
			Map rowData;
			// Rows are read from index 0 up to rowCount - 1. Columns that are not ReportColumn,
			// and empty cells, are left out, so rows can have different keys, and columns sharing
			// a caption overwrite each other.
			for (int index = 0; index < rowCount; index++) {
				// 获取ReportList中的所有 列对象
				List<AbstractReportColumn> columnList = reportList.getColumns();
				rowData = new HashMap<>();
				for (AbstractReportColumn column : columnList) {
					// 报表列对象
					if (column instanceof ReportColumn) {
						String field = column.getCaption().getLocaleValue();
						String fieldType = ((ReportColumn) column).getFieldType();
						Object cell = reportList.getReportModel().getValue(index, ((ReportColumn) column).getFieldKey());
						if (EmptyUtil.isNoEmpty(cell)) {
							// 拿到每一行里的每一列字段，封装到rowData，FieldValue这个地方可以根据TypeName格式化不同的值
							rowData.put(field, getFieldValue(fieldType, cell, 2));
						}
					}
				}
				// 所有的rowData添加到dataList中
				dataList.add(rowData);
			}
			//报表数据
			String data = SerializationUtils.toJsonString(dataList);
			//报表查询条件
			String filter = SerializationUtils.toJsonString(getFilterMap(formView));
			//报表名
			result.put("title", EntityMetadataCache.getDataEntityType(formView.getFormShowParameter().getFormId()).getDisplayName().getLocaleValue());
			result.put("data", data);
			result.put("filter", filter);
		} else {
			result.put("data", "no report");
		}
		logger.info("result = " + SerializationUtils.toJsonString(result));
		return result;
	}

	/**
	 * 获取查询对话框查询条件返回到js中
	 * @param formView 视图
	 * @return Map<String, String> Map<字段描述, 值>
	 */
	private Map<String, String> getFilterMap(IFormView formView) {
		Map<String, String> filterMap = new HashMap<>(16);
		// 查询对象
		ReportQueryParam param = ((IReportView) formView).getQueryParam();
		FilterInfo filterInfo = param.getFilter();
		// 实体对象
		MainEntityType entityType = formView.getModel().getDataEntityType();
		// Without filter info the map stays empty, and so does the serialized "filter" result.
		if (filterInfo == null) {
			return filterMap;
		}
		List<FilterItemInfo> items = filterInfo.getFilterItems();
		for (FilterItemInfo item : items) {
			String propName = item.getPropName();
			DynamicProperty prop = entityType.getProperty(propName);
			if (prop == null) {
				continue;
			}
			setMapInfo(item, prop, filterMap);
		}
		return filterMap;
	}

	/**
	 * 设置查询条件
	 * @param item 元素查询对象
	 * @param prop 全局属性
	 * @param filterMap Map对象
	 */
	private void setMapInfo(FilterItemInfo item, DynamicProperty prop, Map<String, String> filterMap) {
		Object val = item.getValue();
		// Filter items with a null value add no entry at all.
		if (val == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		// Multi-basedata names are joined with a trailing ";", so two orgs A and B give "A;B;".
		// Elements that are not DynamicObject are dropped.
		if (prop instanceof MulBasedataProp && val instanceof Collection) {
			Collection<?> coll = (Collection<?>) val;
			for (Object v : coll) {
				if (v instanceof DynamicObject) {
					text.append(((DynamicObject) v).getString("name")).append(";");
				}
			}
		} else if (prop instanceof DateTimeProp && val instanceof Date) {
			// Dates use the platform's configured date format, not the timestamp pattern used for
			// cells.
			text = new StringBuilder(KDDateFormatUtils.getDateFormat().format((Date) val));
		} else if (prop instanceof BasedataProp) {
			DynamicObject obj = (DynamicObject) val;
			text = new StringBuilder(obj.getString("name"));
		} else if (prop instanceof ComboProp) {
			text = new StringBuilder(((ComboProp) prop).getItemByName(val.toString()));
		} else if (prop instanceof BooleanProp) {
			//0和1  dto 所以查询条展示：否和是
			text = new StringBuilder("1".equals(val.toString()) ? "是" : "否");
		} else {
			// Any other property type falls back to the value's toString.
			text = new StringBuilder(val.toString());
		}
		//key为字段名，value为值
		filterMap.put(prop.getDisplayName().getLocaleValue(), text.toString());
	}


	/**
	 * 格式化不同的值
	 * @param fieldType 字段类型
	 * @param value 值
	 * @param precision 金额精度
	 * @return 格式化后的值
	 */
	private String getFieldValue(String fieldType, Object value, int precision) {
		// The checks run in order, so a DynamicObject always yields its name, even in a text
		// column. In a text column, any other value is cast directly to String.
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getString("name");
		}
		if (TEXT.equals(fieldType)) {
			return (String) value;
		}
		if (value instanceof Long) {
			return ((Long) value).toString();
		}
		if (value instanceof BigDecimal) {
			// Amount columns round half-up to the given precision: 12.345 with precision 2 gives
			// "12.35". Other decimals keep their full scale in plain notation.
			if (AMOUNT.equals(fieldType)) {
				return ((BigDecimal) value).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
			}
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Date) {
			// A new formatter on each call renders the date and time down to the second.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format.format(value);
		}
		if (value instanceof Integer) {
			return ((Integer) value).toString();
		}
		// Values of any other type, such as Boolean, fall back to their JSON form.
		return SerializationUtils.toJsonString(value);
	}

}
