/*
 * Runs a scripted sequence against the invitation service: supplier 1 accepts 标段一, then accepts
 * both sections, then supplier 2 rejects twice. After every step it dumps the stored state. The
 * user and language are set on the request context before anything else, since confirmman takes
 * the user id and the status text follows the language. Each dump reloads from storage by project
 * pk, so it shows what the service saved rather than ExampleData's objects.
 */
package kd.scm.ten.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.ten.business.basedata.ITenInvitationService;
import kd.scm.ten.servicehelper.ServiceFactory;

/**
 * @description 示例：扮演宿主平台，保存示例数据，再像供应商的邀请函确认表单那样调用邀请函服务
 */
public class InvitationExample {

    public static void main(String[] args) {
        RequestContext.get().setUserId("10001");
        RequestContext.get().setLang(Lang.zh_CN);
        // A bid project with multiple sections enabled and purmodel 01. Under these settings the
        // tests show that accepting adds only the chosen sections to the tender.
        ExampleData example = new ExampleData("bid", true, "01");
        // The service is looked up by interface name; the tests show that an unknown name throws
        // RuntimeException.
        ITenInvitationService service = (ITenInvitationService) ServiceFactory.getService("ITenInvitationService");

        service.acceptInvitation(example.acceptData(0), example.sectionIds(0), example.suppliers[0],
                example.projectSectionMap());
        print(example, "供应商1 accepts 标段一: returned (void)");

        // The same supplier accepts again, this time with both section ids. The tests expect 标段二
        // to be appended to the existing tender, not a second tender.
        service.acceptInvitation(example.acceptData(0), example.sectionIds(0, 1), example.suppliers[0],
                example.projectSectionMap());
        print(example, "供应商1 accepts 标段一 and 标段二: returned (void)");

        // rejectRow(1) targets supplier 2's own invitation row, and the supplierId must be that
        // same supplier's pk as a string.
        boolean rejected = service.rejectInvitation(example.rejectRow(1), example.suppliers[1].getPkValue().toString());
        print(example, "供应商2 rejects: returned " + rejected);

        // In the tests a repeat rejection returns false, so this second result shows that the
        // first one was stored.
        rejected = service.rejectInvitation(example.rejectRow(1), example.suppliers[1].getPkValue().toString());
        print(example, "供应商2 rejects again: returned " + rejected);
    }

    /** 读回三张单据上各供应商的邀标状态，以及投标单 */
    private static void print(ExampleData example, String step) {
        System.out.println();
        System.out.println("== " + step);
        // One filter serves every load below, since each of these bills keeps the project in
        // bidproject.
        QFilter[] ofProject = {new QFilter("bidproject", "=", example.project.getPkValue())};
        // Entity names are fixed to the bid_ prefix, matching the bid data built in main.
        for (DynamicObject invitation : BusinessDataServiceHelper.load("bid_invitation", "id", ofProject)) {
            for (DynamicObject row : invitation.getDynamicObjectCollection("supplierentry")) {
                System.out.println("bid_invitation " + name(row) + ": " + row.get("invitationstatus")
                        + ", confirmman " + row.get("confirmman") + ", confirmdate " + row.get("confirmdate"));
            }
        }
        for (DynamicObject bill : BusinessDataServiceHelper.load("bid_supplierinvitation", "id", ofProject)) {
            for (DynamicObject section : bill.getDynamicObjectCollection("bidsection")) {
                for (DynamicObject row : section.getDynamicObjectCollection("supplierentry")) {
                    System.out.println("bid_supplierinvitation " + section.get("sectionname") + " " + name(row)
                            + ": " + row.get("invitationstatus") + ", attachments "
                            + row.getDynamicObjectCollection("inviteattachfile").size());
                }
            }
        }
        // Loaded singly by pk; its roll sections hold each supplier's per-section invitation
        // status.
        DynamicObject project = BusinessDataServiceHelper.loadSingle(example.project.getPkValue(), "bid_project");
        for (DynamicObject section : project.getDynamicObjectCollection("bidrollsection")) {
            for (DynamicObject row : section.getDynamicObjectCollection("supplierentry")) {
                System.out.println("bid_project " + section.get("rollsectionname") + " " + name(row) + ": "
                        + row.get("invitationstatus"));
            }
        }
        // ten_mytender is the tender bill that accepting creates, so nothing prints here before
        // the first accept.
        for (DynamicObject tender : BusinessDataServiceHelper.load("ten_mytender", "id", ofProject)) {
            System.out.println("ten_mytender " + tender.getPkValue() + " of " + name(tender) + ": billstatus "
                    + tender.get("billstatus") + ", rounds " + tender.get("rounds") + ", listrounds "
                    + tender.get("listrounds") + ", backbidtype " + tender.get("backbidtype"));
            for (DynamicObject row : tender.getDynamicObjectCollection("entry")) {
                System.out.println("  seq " + row.get("seq") + " " + row.get("sectionname") + " "
                        + row.get("sectionstatus"));
            }
        }
    }

    /**
     * Throws NullPointerException for any row or bill without a supplier reference.
     */
    private static String name(DynamicObject withSupplier) {
        return withSupplier.getDynamicObject("supplier").getString("name");
    }
}
