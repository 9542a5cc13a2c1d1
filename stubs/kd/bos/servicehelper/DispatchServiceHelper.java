/*
 * Stand-in for the platform's micro-service dispatcher: calls a method of a service registered
 * under cloud, app and service name. The platform's OCR service is registered from the start.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ai.cvp.OcrService;
import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register("ai", "cvp", "OcrService", new OcrService());
    }

    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(cloudId + "/" + appId + "/" + serviceName, service);
    }

    /**
     * Calls the service's public method of that name taking as many arguments as given; what it
     * throws is thrown on.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service == null) {
            throw new KDBizException("service not found: " + cloudId + "/" + appId + "/" + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDBizException(e.getCause().toString());
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.toString());
                }
            }
        }
        throw new KDBizException("method not found: " + serviceName + "." + methodName);
    }
}
