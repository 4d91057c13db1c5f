// Stand-in for the host platform's API, kept in memory: only what this project calls.
// A form's attachment panel is kept as a collection named by the panel on the stored object.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AttachmentServiceHelper {

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        DynamicObject object = BusinessDataServiceHelper.loadSingle(pk, formId);
        if (object != null) {
            for (DynamicObject row : object.getDynamicObjectCollection(attachKey)) {
                attachments.add(row.getValues());
            }
        }
        return attachments;
    }
}
