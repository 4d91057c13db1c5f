/*
 * Turns attachment-panel entries, given as maps, into new bd_attachment objects that carry name,
 * url and size. It saves them in one batch and returns them in input order, so entry attachment
 * fields can reference them.
 */
package kd.scm.ten.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @description 附件工具
 */
public class AttachmentUtil {

    /**
     * 将附件面板的附件复制为分录附件字段可引用的附件
     * @param attachments 附件面板中的附件
     * @return 已保存的附件，顺序不变
     */
    public static List<DynamicObject> copyToEntryAttachment(List<Map<String, Object>> attachments) {
        List<DynamicObject> copies = new ArrayList<DynamicObject>();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject copy = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_attachment"));
            copy.set("name", attachment.get("name"));
            copy.set("url", attachment.get("url"));
            copy.set("size", attachment.get("size"));
            copies.add(copy);
        }
        // There is one save for the whole list after the loop. An empty input saves an empty array
        // and returns an empty list.
        SaveServiceHelper.save(copies.toArray(new DynamicObject[0]));
        return copies;
    }
}
