/*
 * Checks the invitation service against freshly built ExampleData, reading results back by pk.
 * Acceptance is checked on all three bills and on the tender it creates or extends. Rejection is
 * checked on every row of the rejecting supplier, including a second call and a row matching no
 * invitation row. Other cases cover language-dependent status text, rebm bills and the service
 * lookup. Every test builds its own data, so no test depends on another's records.
 */
package kd.scm.ten.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.ten.business.basedata.ITenInvitationService;
import kd.scm.ten.servicehelper.ServiceFactory;

public class TenInvitationServiceTest {

    private ITenInvitationService service;

    /**
     * Runs before each test and sets the user and language back. This is needed because the
     * language test leaves the language at zh_TW.
     */
    @Before
    public void setUp() {
        RequestContext.get().setUserId("10001");
        RequestContext.get().setLang(Lang.zh_CN);
        service = (ITenInvitationService) ServiceFactory.getService("ITenInvitationService");
    }

    @Test
    public void acceptTakesTheChosenSectionAndCreatesATender() {
        ExampleData example = new ExampleData("bid", true, "01");
        accept(example, 0);

        // Supplier 1 on 标段一, the only section chosen. Its contact comes from acceptData(0), and
        // its two attachments are copies of the invite-file entries, reached through fbasedataid.
        DynamicObject chosen = row(example, "bid_supplierinvitation", "bidsection", 0, 0);
        assertEquals("ACCEPTED", chosen.get("invitationstatus"));
        assertEquals("联系人1", chosen.get("suppliercontact"));
        DynamicObjectCollection attachments = chosen.getDynamicObjectCollection("inviteattachfile");
        assertEquals(2, attachments.size());
        assertEquals("资质文件1.pdf", attachments.get(0).getDynamicObject("fbasedataid").get("name"));
        // 标段二 was not chosen, so supplier 1 is set REJECTED there with isrecommend FALSE. The
        // project's roll sections follow the same split.
        DynamicObject other = row(example, "bid_supplierinvitation", "bidsection", 1, 0);
        assertEquals("REJECTED", other.get("invitationstatus"));
        assertEquals(Boolean.FALSE, other.get("isrecommend"));
        assertEquals("ACCEPTED", row(example, "bid_project", "bidrollsection", 0, 0).get("invitationstatus"));
        assertEquals("REJECTED", row(example, "bid_project", "bidrollsection", 1, 0).get("invitationstatus"));
        DynamicObject invitationRow = invitationRow(example, 0);
        assertEquals("ACCEPTED", invitationRow.get("invitationstatus"));
        // confirmman is the user id set in setUp.
        assertEquals("10001", invitationRow.get("confirmman"));

        // onlyTender also asserts that exactly one tender refers to the project.
        DynamicObject tender = onlyTender(example);
        assertEquals("C", tender.get("billstatus"));
        assertEquals(1, tender.get("rounds"));
        assertEquals("第一次", tender.get("listrounds"));
        // Joins the project's backbidway ONLINE and doctype BUSINESS in the form that
        // BackBidWayUtil.getBackBidType builds.
        assertEquals("ONLINE_BUSINESS", tender.get("backbidtype"));
        assertEquals(1, tender.getDynamicObjectCollection("entry").size());
        assertEquals("标段一", tender.getDynamicObjectCollection("entry").get(0).get("sectionname"));
    }

    @Test
    public void rejectSetsTheSupplierRejectedOnceOnly() {
        ExampleData example = new ExampleData("bid", true, "01");
        String supplierId = example.suppliers[1].getPkValue().toString();
        // The first rejection returns true and the second false, so a supplier already rejected is
        // not rejected again.
        assertTrue(service.rejectInvitation(example.rejectRow(1), supplierId));
        assertRejected(example);
        assertFalse(service.rejectInvitation(example.rejectRow(1), supplierId));

        // 无对应邀标单时，仍更新招标项目
        ExampleData noInvitation = new ExampleData("bid", true, "01");
        DynamicObject row = noInvitation.rejectRow(1);
        // With 0 the row matches no invitation row. The call must still return true and set
        // supplier 2 REJECTED on the project's 标段一.
        row.set("supplierentry.id", 0L);
        assertTrue(service.rejectInvitation(row, noInvitation.suppliers[1].getPkValue().toString()));
        assertEquals("REJECTED", row(noInvitation, "bid_project", "bidrollsection", 0, 1).get("invitationstatus"));
    }

    @Test
    public void unknownServiceNameIsRefused() {
        try {
            // fail() throws AssertionError, which is not a RuntimeException, so the catch cannot
            // swallow it. The message must name the unknown service.
            ServiceFactory.getService("INoSuchService");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("INoSuchService"));
        }
    }

    @Test
    public void acceptAgainExtendsTheSameTender() {
        ExampleData example = new ExampleData("bid", true, "01");
        accept(example, 0);
        // The first row's pk is kept to show that the second accept reuses that row rather than
        // rebuilding the entry.
        Object firstRowId = onlyTender(example).getDynamicObjectCollection("entry").get(0).getPkValue();
        // Choosing 标段一 again along with 标段二 adds only 标段二, as seq 2 after the existing row.
        accept(example, 0, 1);

        DynamicObjectCollection entry = onlyTender(example).getDynamicObjectCollection("entry");
        assertEquals(2, entry.size());
        assertEquals(firstRowId, entry.get(0).getPkValue());
        assertEquals("标段一", entry.get(0).get("sectionname"));
        assertEquals(1, entry.get(0).get("seq"));
        assertEquals("标段二", entry.get(1).get("sectionname"));
        assertEquals(2, entry.get(1).get("seq"));
    }

    @Test
    public void singleSectionOrPurchaseModel02AddsTheFirstSection() {
        // Multi-section off with purmodel 01, and multi-section on with purmodel 02, both turn
        // choosing 标段二 alone into two rows: 标段二 first, then 标段一.
        for (ExampleData example : new ExampleData[] {new ExampleData("bid", false, "01"),
                new ExampleData("bid", true, "02")}) {
            accept(example, 1);
            DynamicObjectCollection entry = onlyTender(example).getDynamicObjectCollection("entry");
            assertEquals(2, entry.size());
            assertEquals("标段二", entry.get(0).get("sectionname"));
            assertEquals("标段一", entry.get(1).get("sectionname"));
        }
    }

    @Test
    public void invitationStatusFollowsTheLanguage() {
        // Each row gives a language, then the expected accepted and rejected texts on the
        // invitation rows. Only en_US gives different text.
        String[][] expected = {{"en_US", "INVIATIONACCEPTED", "INVIATIONREJECTED"},
                {"zh_CN", "ACCEPTED", "REJECTED"}, {"zh_TW", "ACCEPTED", "REJECTED"}};
        for (String[] language : expected) {
            // Set before ExampleData and both calls, so the whole round runs in that language.
            RequestContext.get().setLang(Lang.valueOf(language[0]));
            ExampleData example = new ExampleData("bid", true, "01");
            accept(example, 0);
            // Supplier 2 rejects its own invitation, which gives the second expected text on
            // invitation row 1.
            service.rejectInvitation(example.rejectRow(1), example.suppliers[1].getPkValue().toString());
            assertEquals(language[1], invitationRow(example, 0).get("invitationstatus"));
            assertEquals(language[2], invitationRow(example, 1).get("invitationstatus"));
        }
    }

    @Test
    public void rebmProjectRejectsOnTheRebmBills() {
        // With app rebm, assertRejected builds entity names from example.app, so the rebm_
        // invitation, supplier-invitation and project are the ones checked.
        ExampleData example = new ExampleData("rebm", true, "01");
        assertTrue(service.rejectInvitation(example.rejectRow(1), example.suppliers[1].getPkValue().toString()));
        assertRejected(example);
    }

    /** 供应商 0 接受所选标段 */
    private void accept(ExampleData example, int... sections) {
        // Always supplier 1 (index 0) with its acceptData. The section map covers the whole
        // project, whatever sections are chosen.
        service.acceptInvitation(example.acceptData(0), example.sectionIds(sections), example.suppliers[0],
                example.projectSectionMap());
    }

    /** 供应商 1 在三张单据上的行均已拒绝 */
    private static void assertRejected(ExampleData example) {
        // Supplier index 1 is checked in every section of both the supplier-invitation bill and
        // the project.
        for (int section = 0; section < ExampleData.SECTION_NAMES.length; section++) {
            assertEquals("REJECTED", row(example, example.app + "_supplierinvitation", "bidsection", section, 1)
                    .get("invitationstatus"));
            assertEquals("REJECTED", row(example, example.app + "_project", "bidrollsection", section, 1)
                    .get("invitationstatus"));
        }
        assertEquals("REJECTED", invitationRow(example, 1).get("invitationstatus"));
    }

    /** 第 s 个供应商在单据第 section 个标段上的行 */
    private static DynamicObject row(ExampleData example, String entityName, String sections, int section, int s) {
        // Names ending in _project load by the project pk, and all others by the
        // supplier-invitation bill's pk. sections names the collection, bidsection or
        // bidrollsection.
        Object pk = entityName.endsWith("_project") ? example.project.getPkValue()
                : example.supplierInvitation.getPkValue();
        return BusinessDataServiceHelper.loadSingle(pk, entityName).getDynamicObjectCollection(sections)
                .get(section).getDynamicObjectCollection("supplierentry").get(s);
    }

    private static DynamicObject invitationRow(ExampleData example, int s) {
        // Each invitation has a single supplierentry row, so row 0 belongs to supplier s.
        return BusinessDataServiceHelper.loadSingle(example.invitations[s].getPkValue(), example.app + "_invitation")
                .getDynamicObjectCollection("supplierentry").get(0);
    }

    private static DynamicObject onlyTender(ExampleData example) {
        DynamicObject[] tenders = BusinessDataServiceHelper.load("ten_mytender", "id",
                new QFilter[] {new QFilter("bidproject", "=", example.project.getPkValue())});
        // Fails unless exactly one tender refers to the project.
        assertEquals(1, tenders.length);
        return tenders[0];
    }
}
