/*
 * Makes the server request every board's src URL on its own domain, so that each board's report
 * runs. It handles GET_DATA only and returns null for any other action.
 */
package kd.tmc.tgptas.mservice.gpt.tda;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.url.UrlService;
import kd.bos.util.ExceptionUtils;
import kd.tmc.tgptas.common.constant.helper.TdaGptHelper;

public class TdaGptHomeExecAllDataGenAction extends AbstractFormPlugin implements IGPTFormAction {
	
	private static Log logger = LogFactory.getLog(TdaGptHomeExecAllDataGenAction.class);

	@Override
	public Map<String, String> invokeAction(String pageId, String action, Map<String, String> param) {
		logger.info("Exec TdaGptDecisAnlsPageDataGenAction");
		SessionManager.getCurrent().getView(pageId);
		if ("GET_DATA".equalsIgnoreCase(action)) {
			return genFrameData();
		}
		return null;
	}
	
	private Map<String, String> genFrameData(){
		Map<String, String> result = new HashMap<>();
		try {
			List<DynamicObject> broadList = TdaGptHelper.getAllBizBroadSrc();
			for (DynamicObject broad : broadList) {
				// Every "." in src is removed and a random UUID value is appended, which makes
				// each request URL distinct. The "&" separator assumes src already carries a query
				// string.
				URL url = new URL(UrlService.getDomainContextUrl()+broad.getString("src").replace(".", "")+"&randomStr="+UUID.randomUUID());
				logger.info("exec url = "+url);
				url.openStream().close();
			}
			result.put("result", "success");
		} catch (Exception e) {
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			result.put("result", "err");
		}
		logger.info("result = " + SerializationUtils.toJsonString(result));
		return result;		
	}

}
