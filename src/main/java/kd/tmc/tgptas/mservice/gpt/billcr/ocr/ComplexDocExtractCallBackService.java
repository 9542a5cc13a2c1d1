/*
 * Receives document-extraction callback content and only writes it to the info log.
 */
package kd.tmc.tgptas.mservice.gpt.billcr.ocr;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ComplexDocExtractCallBackService {

    private static final Log logger = LogFactory.getLog(ComplexDocExtractCallBackService.class);

    public void callback(String content) {
        logger.info("文档解析callback:{}", content);
    }

}
