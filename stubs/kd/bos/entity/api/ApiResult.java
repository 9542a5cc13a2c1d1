/*
 * Stand-in for the platform's web-API result: success, message and data.
 */
package kd.bos.entity.api;

public class ApiResult {

    private final boolean success;
    private final String message;
    private final Object data;

    private ApiResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, "", data);
    }

    public static ApiResult fail(String message) {
        return new ApiResult(false, message, null);
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
