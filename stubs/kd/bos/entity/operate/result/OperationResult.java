/*
 * Stand-in for the platform's operation result: the saved primary keys and their bill numbers,
 * keyed by the key's text.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<String, String> billNos = new HashMap<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public Map<String, String> getBillNos() {
        return billNos;
    }
}
