/*
 * Builds and saves the records that the invitation service works on: two suppliers and a
 * two-section project whose roll sections list both suppliers as UNCONFIRM. It also builds one
 * invitation per supplier, a supplier-invitation bill with a row per supplier in each section, and
 * an invite-file record with two attachments for the first supplier. The constructor must finish
 * first, because acceptData, rejectRow, sectionIds and projectSectionMap read pk values of the
 * saved objects. The app argument picks the entity prefix, so the same layout serves bid or rebm
 * bills.
 */
package kd.scm.ten.example;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @description 示例数据：一个有两个标段的立项、两个供应商、各供应商的邀请函、一张供应商邀标单，
 * 以及供应商1上传的邀请函附件，均保存到宿主平台中
 */
public class ExampleData {

    /**
     * The project's bidsection and bidrollsection rows and the supplier-invitation sections all
     * follow this order. So section index 0 is 标段一 everywhere, which the tests rely on when they
     * index rows.
     */
    public static final String[] SECTION_NAMES = {"标段一", "标段二"};

    /** 单据所属应用：bid，或 rebm */
    public final String app;
    public final DynamicObject project;
    /**
     * Index s means the same supplier in suppliers, invitations, acceptData(s), rejectRow(s) and
     * every supplierentry collection, where supplier s sits at row s.
     */
    public final DynamicObject[] suppliers = new DynamicObject[2];
    public final DynamicObject[] invitations = new DynamicObject[2];
    public final DynamicObject supplierInvitation;

    public ExampleData(String app, boolean enableMultiSection, String purModel) {
        this.app = app;
        // Suppliers are saved before the project because project() puts them into each roll
        // section's supplierentry rows.
        for (int s = 0; s < suppliers.length; s++) {
            suppliers[s] = saved(create("bd_supplier", "供应商" + (s + 1)));
        }
        project = saved(project(app + "_project", enableMultiSection, purModel));
        if (!"bid".equals(app)) {
            // 宿主平台中两种立项同表保存，按 bid_project 也能读到
            DynamicObject sameProject = project("bid_project", enableMultiSection, purModel);
            // Reusing the rebm project's pk lets a load of bid_project by that id find this copy.
            // It is a separate object built by project(), not the saved rebm one.
            sameProject.set("id", project.getPkValue());
            saved(sameProject);
        }

        for (int s = 0; s < suppliers.length; s++) {
            // Each invitation gets exactly one supplierentry row, for its own supplier, so
            // supplierRow(s) can take row 0.
            invitations[s] = create(app + "_invitation", "邀请函-" + suppliers[s].getString("name"));
            invitations[s].set("publishdate", new Date());
            invitations[s].set("bidproject", project);
            DynamicObject row = invitations[s].getDynamicObjectCollection("supplierentry").addNew();
            row.set("supplier", suppliers[s]);
            row.set("invitationstatus", "UNCONFIRM");
            saved(invitations[s]);
        }

        // Built after the invitations so each section row can reference a saved invitation next to
        // its supplier.
        supplierInvitation = create(app + "_supplierinvitation", null);
        supplierInvitation.set("bidproject", project);
        for (String sectionName : SECTION_NAMES) {
            DynamicObject section = supplierInvitation.getDynamicObjectCollection("bidsection").addNew();
            section.set("sectionname", sectionName);
            for (int s = 0; s < suppliers.length; s++) {
                DynamicObject row = section.getDynamicObjectCollection("supplierentry").addNew();
                row.set("supplier", suppliers[s]);
                row.set("invitation", invitations[s]);
                row.set("invitationstatus", "UNCONFIRM");
            }
        }
        saved(supplierInvitation);

        // Links supplier 1's uploaded files to its project and invitation by pk. The two files are
        // 资质文件1.pdf of 1024 bytes and 资质文件2.pdf of 2048 bytes, and the accept test expects them
        // copied onto the chosen section row.
        DynamicObject inviteFile = create("ten_register_invite_file", null);
        inviteFile.set("type", "invitation");
        inviteFile.set("supplierId", suppliers[0].getPkValue());
        inviteFile.set("bidprojectid", project.getPkValue());
        inviteFile.set("invitationid", invitations[0].getPkValue());
        for (int f = 1; f <= 2; f++) {
            DynamicObject file = inviteFile.getDynamicObjectCollection("attachmentpanelap").addNew();
            file.set("name", "资质文件" + f + ".pdf");
            file.set("url", "/attachments/资质文件" + f + ".pdf");
            file.set("size", 1024L * f);
        }
        saved(inviteFile);
    }

    /**
     * Builds an unsaved project under the given entity name. entitytypeid is always app_project,
     * even for the bid_project copy. backbidway ONLINE with doctype BUSINESS is what the tests
     * later see as backbidtype ONLINE_BUSINESS. Each call saves a fresh org and currency record.
     */
    private DynamicObject project(String entityName, boolean enableMultiSection, String purModel) {
        DynamicObject project = create(entityName, "示例招标项目");
        project.set("entitytypeid", app + "_project");
        project.set("org", saved(create("bos_org", "示例组织")));
        project.set("currency", saved(create("bd_currency", "人民币")));
        project.set("backbidway", "ONLINE");
        project.set("doctype", "BUSINESS");
        project.set("enablemultisection", enableMultiSection);
        project.set("purmodel", purModel);
        for (String sectionName : SECTION_NAMES) {
            project.getDynamicObjectCollection("bidsection").addNew().set("sectionname", sectionName);
            DynamicObject rollSection = project.getDynamicObjectCollection("bidrollsection").addNew();
            rollSection.set("rollsectionname", sectionName);
            for (DynamicObject supplier : suppliers) {
                DynamicObject row = rollSection.getDynamicObjectCollection("supplierentry").addNew();
                row.set("supplier", supplier);
                row.set("invitationstatus", "UNCONFIRM");
            }
        }
        return project;
    }

    /**
     * 供应商确认邀请函时表单上的数据
     * @param s 供应商序号，从 0 起
     */
    public DynamicObject acceptData(int s) {
        // Not saved: it mimics the confirm form's data. Contact fields are numbered by s+1, so s=0
        // gives 联系人1, which the test expects as suppliercontact.
        DynamicObject data = create("ten_invitation_confirm", null);
        data.set("contacts", "联系人" + (s + 1));
        data.set("phone", "0755-8888000" + (s + 1));
        data.set("address", "深圳市南山区");
        data.set("fax", "0755-8888100" + (s + 1));
        data.set("email", "supplier" + (s + 1) + "@example.com");
        data.set("note", "按时投标");
        data.set("instruction", "已阅读邀请函");
        data.set("bidproject", project.getPkValue());
        // This is the pk of the invitation's own supplier row, not of the supplier-invitation
        // bill's row.
        data.set("supplierentry", supplierRow(s).getPkValue());
        data.set("invitationid", invitations[s].getPkValue());
        return data;
    }

    /** 被选中标段的ID */
    public List<String> sectionIds(int... sections) {
        List<String> ids = new ArrayList<>();
        for (int section : sections) {
            // Indices pick bidsection rows of the saved project, so sectionIds(0, 1) gives the pk
            // strings of 标段一 and 标段二. With two sections, an index of 2 or more throws
            // IndexOutOfBoundsException.
            ids.add(project.getDynamicObjectCollection("bidsection").get(section).getPkValue().toString());
        }
        return ids;
    }

    /** 招标项目标段信息，以标段分录ID为键 */
    public HashMap<Long, DynamicObject> projectSectionMap() {
        HashMap<Long, DynamicObject> sections = new HashMap<>();
        for (DynamicObject section : project.getDynamicObjectCollection("bidsection")) {
            // The cast needs section pks to be Long; a pk of another type throws
            // ClassCastException.
            sections.put((Long) section.getPkValue(), section);
        }
        return sections;
    }

    /** 拒绝时传入的邀请函查询行：id、bidproject、supplierentry.id */
    public DynamicObject rejectRow(int s) {
        // A fresh, unloaded object, so it carries only these three values. A caller may overwrite
        // supplierentry.id afterwards, as the test does with 0.
        DynamicObject row = create(app + "_invitation", null);
        row.set("id", invitations[s].getPkValue());
        row.set("bidproject", project.getPkValue());
        row.set("supplierentry.id", supplierRow(s).getPkValue());
        return row;
    }

    private DynamicObject supplierRow(int s) {
        // Row 0 is the only row the constructor gives each invitation.
        return invitations[s].getDynamicObjectCollection("supplierentry").get(0);
    }

    /**
     * Callers pass null for bills that get no name, and those bills then have no name value at
     * all.
     */
    private static DynamicObject create(String entityName, String name) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        if (name != null) {
            object.set("name", name);
        }
        return object;
    }

    /**
     * Saves one object and hands it back, so creating and saving chain in one expression before
     * callers read its pk.
     */
    private static DynamicObject saved(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }
}
