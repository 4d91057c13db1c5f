package kd.scm.ten.business.basedata;

import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description 投标邀请函服务：供应商接受或拒绝邀请
 */
public interface ITenInvitationService {

    /**
     * 接受邀请
     * @param data              投标邀标信息
     * @param sectionList       被选中的标段ID
     * @param currentSupplier   当前供应商
     * @param projectSectionMap 招标项目标段信息
     */
    void acceptInvitation(DynamicObject data, List<String> sectionList,
            DynamicObject currentSupplier, HashMap<Long, DynamicObject> projectSectionMap);

    /**
     * 拒绝邀请
     * @param invitation 邀请函
     * @param supplierId 供应商ID
     * @return 是否已拒绝
     */
    boolean rejectInvitation(DynamicObject invitation, String supplierId);
}
