/*
 * Records a supplier's reply to a bid invitation across the several bills that track it.
 * Acceptance runs in a fixed order: the project's supplier-invitation bills, then the supplier
 * rows of the project's roll sections, then the matching row of the invitation bill, and last the
 * supplier's tender bill, which is created or extended with one entry per chosen section. Each
 * step loads, changes and saves its own records. Rejection marks the supplier-invitation rows, the
 * invitation row and the project rows as rejected, using bid or rebm entity names by the project's
 * entity type, and returns false as soon as a matched row is no longer unconfirmed.
 */
package kd.scm.ten.business.basedata.serviceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.lang.Lang;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.bid.common.enums.MyTenderStatus;
import kd.scm.ten.business.basedata.ITenInvitationService;
import kd.scm.ten.common.constant.TenFormTypeConstants;
import kd.scm.ten.common.util.AttachmentUtil;
import kd.scm.ten.common.util.BackBidWayUtil;
import kd.scm.ten.common.util.CommonUtil;

/**
 * Keeps no per-call state; each public method works only on its arguments and on the bills it
 * loads and saves.
 */
public class TenInvitationServiceImpl implements ITenInvitationService {

    /**
     * Field keys read from the incoming data object and written onto supplier rows; supplierentry
     * and invitationstatus are also entry and field names on the loaded bills.
     */
    private static final String CONTACTS = "contacts";
    private static final String PHONE = "phone";
    private static final String ADDRESS = "address";
    private static final String FAX = "fax";
    private static final String EMAIL = "email";
    private static final String NOTE = "note";
    private static final String INSTRUCTION = "instruction";
    private static final String BIDPROJECT = "bidproject";
    private static final String SUPPLIERENTRY = "supplierentry";
    private static final String INVITATIONSTATUS = "invitationstatus";

    /**
     * Accepts the invitation for currentSupplier and the section ids in sectionList. data must
     * carry the project id, the invitation id, the id of the invitation's supplier row and the
     * contact fields. Every id in sectionList must be numeric and present in projectSectionMap,
     * because the tender entry loops read fields from the looked-up section without a null check.
     */
    @Override
    public void acceptInvitation(DynamicObject data, List<String> sectionList,
           DynamicObject currentSupplier, HashMap<Long, DynamicObject> projectSectionMap) {

        // The supplier's id value must be a Long, or this cast throws ClassCastException.
        Long supplierId = (Long) currentSupplier.get("id");
        // The language is read once here and decides which status text the invitation row receives
        // further down.
        Lang lang = RequestContext.get().getLang();
        BizLog.log("投标【acceptInvitation】供应商邀请函确认，供应商id: " + supplierId +
                "  语言环境: " + lang);

        // 更新供应商邀标单中的邀标状态
        updateSupplierInvitation(supplierId, data, sectionList, projectSectionMap);

        // 更新立项中供应商各标段的邀标状态
        updateBidProjectInvitation(supplierId, data, sectionList, projectSectionMap);

        // 更新邀标单的邀标状态
        // data.supplierentry must hold a numeric id, because parseLong throws on anything else.
        QFilter[] supplierEntryFilter = {new QFilter("supplierentry.id", "=",
                Long.parseLong(data.get(SUPPLIERENTRY).toString()))};
        // The filter on the entry id finds the invitation header through its child row; only the
        // fields changed below are loaded.
        DynamicObject bidInvitationDynamicObject = BusinessDataServiceHelper.loadSingle("bid_invitation",
                "id,supplierentry.invitationuser,supplierentry.invitationstatus," +
                        "publishdate,name,supplierentry.confirmman,supplierentry.confirmdate",
                supplierEntryFilter);

        // If no invitation owns that row, the method stops here. The supplier-invitation and
        // project changes made above are already saved, but no tender is created or updated.
        if (bidInvitationDynamicObject == null) {
            return;
        }

        DynamicObjectCollection supplierEntryCollection = (DynamicObjectCollection) bidInvitationDynamicObject
                .get(SUPPLIERENTRY);

        // Only the row whose id equals data's supplierentry value is changed. Both ids are
        // compared as text, so a Long id and its string form still match.
        for (int i = 0; i < supplierEntryCollection.size(); i++) {
            DynamicObject item = supplierEntryCollection.get(i);
            if (data.get(SUPPLIERENTRY).toString().equals(item.get("id").toString())) {
                // For simplified or traditional Chinese the row gets ACCEPTED; for every other
                // language it gets INVIATIONACCEPTED. The stored value depends on the caller's
                // language, not on the data.
                if (Lang.zh_CN.equals(lang) || Lang.zh_TW.equals(lang)) {
                    item.set(INVITATIONSTATUS, "ACCEPTED");
                } else {
                    item.set(INVITATIONSTATUS, "INVIATIONACCEPTED");
                }
                // The current user is recorded both as invitation user and as confirmer, and the
                // current time becomes the confirm date.
                item.set("invitationuser", RequestContext.get().getUserId());
                item.set("confirmman", RequestContext.get().getUserId());
                item.set("confirmdate", new Date());
            }
        }
        // 保存数据
        SaveServiceHelper.save(new DynamicObject[] {bidInvitationDynamicObject});
        BizLog.log("投标【acceptInvitation】供应商邀请函确认，保存邀请函成功");
        // 更新/生成投标单
        Object bidProjectID = data.get(BIDPROJECT);
        // The project is loaded with org, back-bid settings, sections, multi-section flag,
        // purchase model and currency, all of which are copied into a new tender.
        DynamicObject bidProject = BusinessDataServiceHelper.loadSingle(bidProjectID,
                "bid_project","org, backbidway, doctype, " +
                        "bidsection, bidsection.sectionname, enablemultisection, purmodel, currency");
        // The tender is looked up by project and supplier. Because loadSingle returns a single
        // bill, the code treats a supplier as having at most one tender per project.
        QFilter[] filter = {new QFilter(BIDPROJECT, "=", Long.parseLong(bidProjectID.toString())),
                new QFilter("supplier", "=", currentSupplier.getPkValue())};
        DynamicObject existingTender = BusinessDataServiceHelper.loadSingle(
                TenFormTypeConstants.getFormConstant("mytender", getClass()),
                "id,entry.projectSection,entry.sectionname,entry.sectionstatus", filter);

        // This metadata is used both to build a new tender and to get the entry type for its
        // section rows.
        MainEntityType mytenderType = EntityMetadataCache.getDataEntityType("ten_mytender");

        // With no tender yet, a complete new bill is built and saved; otherwise the existing bill
        // is reloaded and its section entries are merged.
        if (existingTender == null) {
            // 未生成过投标，生成新的投标单
            BizLog.log("投标【acceptInvitation】供应商邀请函确认，投标详情：" + existingTender);
            DynamicObject myTender = new DynamicObject(mytenderType);
            myTender.set("name", bidInvitationDynamicObject.getString("name"));
            // The new bill gets bill status C and tender status ACCEPT_INVITED. Its name, publish
            // date and invitation link are copied from the invitation bill.
            myTender.set("billstatus", "C");
            myTender.set("org", bidProject.getDynamicObject("org"));
            myTender.set("bidproject", bidProject);
            myTender.set("ispublicbid", Boolean.FALSE);
            myTender.set("tenderstatus", MyTenderStatus.ACCEPT_INVITED);
            myTender.set("publishdate", bidInvitationDynamicObject.getDate("publishdate"));
            myTender.set("invitation", bidInvitationDynamicObject);
            myTender.set("tenderer", RequestContext.get().getUserId());
            myTender.set("supplier", currentSupplier);
            myTender.set("createtime", new Date());
            myTender.set("currency", bidProject.get("currency"));
            myTender.set("entitytypeid", TenFormTypeConstants.getFormConstant("mytender", getClass()));
            // 设置回标方式、回标类型
            String backBidWay = bidProject.getString("backbidway");
            String docType = bidProject.getString("doctype");
            // BackBidWayUtil derives the back-bid type from the project's back-bid way and
            // document type; both values are stored on the tender.
            String backType = BackBidWayUtil.getBackBidType(backBidWay, docType);
            myTender.set("backbidway", backBidWay);
            myTender.set("backbidtype", backType);

            // 默认为第一轮投标
            myTender.set("rounds", 1);

            // 设置投标轮次的显示文本
            myTender.set("listrounds", String.format(ResManager.loadKDString("第%s次",
                    "TenInvitationServiceImpl_0", "scm-ten-business", new Object[0]),
                    CommonUtil.toChinese("1")));

            // 初始化分录信息
            EntityType myTenderEntryEntityType = (EntityType) mytenderType.getAllEntities().get("entry");

            // This collection is owned by myTender. It is filled below and assigned as the entry
            // set just before the save.
            DynamicObjectCollection myTenderEntryColl = new DynamicObjectCollection(myTenderEntryEntityType, myTender);

            // Adds one entry per chosen section, in list order, with seq equal to the list index.
            // For example, sectionList ["11", "12"] gives seq 0 for section 11 and seq 1 for
            // section 12, each with status APPLIED.
            for (int i = 0; i < sectionList.size(); i++) {
                DynamicObject myTenderEntry = new DynamicObject(myTenderEntryEntityType);
                // The id strings are parsed to long because the map keys are Long; an id that is
                // not numeric throws NumberFormatException.
                DynamicObject projectSection = projectSectionMap.get(Long.parseLong(sectionList.get(i)));
                myTenderEntry.set("projectSection", projectSection);
                myTenderEntry.set("seq", i);
                myTenderEntry.set("sectionname", projectSection.get("sectionname"));
                myTenderEntry.set("sectionstatus", MyTenderStatus.APPLIED);
                myTenderEntryColl.add(myTenderEntry);
            }

            // 未启用多标段或采购模式为 02 时，添加项目的第一个标段
            Boolean enablemultisection = bidProject.getBoolean("enablemultisection");
            String purmodel = bidProject.getString("purmodel");
            // When multi-section is off, or the purchase model is "02", the project's first
            // bidsection is also added with seq 0, on top of the sectionList entries. For example,
            // sectionList ["11"] then yields seq 0 for section 11 and another seq 0 for the first
            // bidsection. The project must have at least one bidsection here.
            if (!enablemultisection || "02".equals(purmodel)) {

                DynamicObject myTenderEntry = new DynamicObject(myTenderEntryEntityType);
                DynamicObject projectSection = bidProject.getDynamicObjectCollection("bidsection").get(0);
                myTenderEntry.set("projectSection", projectSection);
                myTenderEntry.set("seq", 0);
                myTenderEntry.set("sectionname", projectSection.get("sectionname"));
                myTenderEntry.set("sectionstatus", MyTenderStatus.APPLIED);
                myTenderEntryColl.add(myTenderEntry);
            }
            myTender.set("entry", myTenderEntryColl);
            // The new tender and all its entries are saved in this one call.
            SaveServiceHelper.save(new DynamicObject[] {myTender});
        } else {
            // 已有投标单，更新投标标段分录信息
            EntityType myTenderEntryEntityType = (EntityType) mytenderType.getAllEntities().get("entry");
            // The tender is reloaded in full by primary key, so that all its fields, not just the
            // four queried above, are present when it is saved.
            DynamicObject myTender = BusinessDataServiceHelper.loadSingle(existingTender.getPkValue(),
                    "ten_mytender");
            BizLog.log("投标【acceptInvitation】供应商邀请函确认，投标详情：" + myTender.getPkValue());

            // The tenderer is overwritten with the current user on every acceptance.
            myTender.set("tenderer", RequestContext.get().getUserId());
            DynamicObjectCollection entryColl = myTender.getDynamicObjectCollection("entry");
            Map <String, DynamicObject> entryMap = new HashMap<String, DynamicObject>();
            // entrySize starts at the current entry count, so entries touched below get seq values
            // after the existing ones. For example, with 3 existing entries and two chosen
            // sections, those sections get seq 3 and 4.
            int entrySize = entryColl.size();

            // Existing entries are indexed by section name. Entries with no project section are
            // left out, and if two entries share a name, the later one wins.
            if (!CollectionUtils.isEmpty(entryColl)) {
                for (DynamicObject entry : entryColl) {
                    DynamicObject projectSection = entry.getDynamicObject("projectsection");
                    if(projectSection != null) {
                        entryMap.put(projectSection.getString("sectionname"), entry);
                    }
                }
            }
            DynamicObject myTenderEntry = null;
            // 已有同名标段的分录则复用，否则新增分录
            for (int i = 0; i < sectionList.size(); i++) {
                DynamicObject projectSection = projectSectionMap.get(Long.parseLong(sectionList.get(i)));
                String sectionName = projectSection.getString("sectionname");

                // A chosen section whose name matches an existing entry reuses that entry;
                // otherwise a new entry is appended with addNew. Matching is by section name, not
                // by id.
                if (!CollectionUtils.isEmpty(entryMap)) {
                    DynamicObject oldEntry = entryMap.get(sectionName);
                    if (oldEntry != null) {
                        myTenderEntry = oldEntry;
                    } else {
                        myTenderEntry = entryColl.addNew();
                    }
                } else {
                    myTenderEntry = entryColl.addNew();
                }
                // A reused entry is overwritten as well: its seq is renumbered and its status is
                // reset to APPLIED.
                myTenderEntry.set("projectSection", projectSection);
                myTenderEntry.set("seq", entrySize++);
                myTenderEntry.set("sectionname", projectSection.get("sectionname"));
                myTenderEntry.set("sectionstatus", MyTenderStatus.APPLIED);
            }
            // All entry changes on the reloaded tender are saved in this one call.
            SaveServiceHelper.save(new DynamicObject[] {myTender});
            BizLog.log("投标【acceptInvitation】供应商邀请函确认，更新投标详情成功。");
        }
    }

    /**
     * 拒绝邀请时，更新立标信息
     * @param bidProjectId
     * @param supplierId
     * @param isRebm
     */
    protected void updateBidProjectByReject(Object bidProjectId, String supplierId, boolean isRebm) {
        // 将立项中该供应商的邀标状态置为拒绝
        String projectEntityName = (isRebm) ? "rebm_project" : "bid_project";
        // The project is loaded from rebm_project or bid_project according to isRebm. It must
        // exist, because its sections are read on the next line.
        DynamicObject bidProject = BusinessDataServiceHelper.loadSingle(bidProjectId, projectEntityName);
        DynamicObjectCollection sectionEntryColl = bidProject.getDynamicObjectCollection("bidrollsection");
        // Every supplier row, in every roll section, whose supplier primary key text equals
        // supplierId becomes REJECTED, whatever its previous status was. Rows with no supplier are
        // skipped.
        for(DynamicObject sectionEntry : sectionEntryColl) {
            DynamicObjectCollection supplierEntryColl = sectionEntry.getDynamicObjectCollection("supplierentry");
            for(DynamicObject supplierEntry : supplierEntryColl) {
                DynamicObject supplier = supplierEntry.getDynamicObject("supplier");
                if (null != supplier &&
                        supplier.getPkValue().toString().equals(supplierId)) {
                    supplierEntry.set(INVITATIONSTATUS, "REJECTED");
                }
            }
        }
        // The project is saved once, after all its sections have been scanned.
        SaveServiceHelper.save(new DynamicObject[]{bidProject});
    }

    /**
     * 拒绝邀请时，更新邀标信息
     * @param invitation
     * @param supplierId
     * @return
     */
    @Override
    public boolean rejectInvitation(DynamicObject invitation, String supplierId) {
        // The invitation's bidproject value is used both as the filter value and as the primary
        // key for the project lookup.
        Object bidProjectId = invitation.get("bidproject");
        QFilter[] bidProjectFilter = {new QFilter("bidproject", "=", bidProjectId)};
        // Only the entity type is loaded. Any type other than bid_project selects the rebm entity
        // names for all later steps, including the project update.
        DynamicObject bidProject = BusinessDataServiceHelper.loadSingle(bidProjectId, "bid_project","entitytypeid");
        String supplierInvitationEntityName = "";
        boolean isRebm = !("bid_project".equals(bidProject.getString("entitytypeid")));

        if (!isRebm){
            supplierInvitationEntityName = "bid_supplierinvitation";
        }else{
            supplierInvitationEntityName = "rebm_supplierinvitation";
        }

        //供应商邀标单
        DynamicObject[] bidSupplierInvitations = BusinessDataServiceHelper.load(supplierInvitationEntityName,
                "bidsection,supplierentry,supplierentry.invitationstatus"
                        + ",supplierentry.suppliercontact,supplierentry.isrecommend,"
                        + "supplierentry.supplier,supplierentry.contactphone,supplierentry.email"
                        + ",supplierentry.address,supplierentry.fax,supplierentry.invitation",
                bidProjectFilter);
        // The language is used only for the status text written to the invitation bill below.
        Lang lang = RequestContext.get().getLang();
        // Each supplier-invitation bill of the project is scanned. A row matches when its supplier
        // id equals supplierId and its invitation id equals the given invitation's id.
        for (DynamicObject bidSupplierInvitation : bidSupplierInvitations) {

            DynamicObjectCollection bidSectionColl = bidSupplierInvitation.getDynamicObjectCollection("bidsection");
            for (int i = 0; i < bidSectionColl.size(); i++) {
                DynamicObject bidSection = bidSectionColl.get(i);
                DynamicObjectCollection supplierEntryColl = bidSection.getDynamicObjectCollection(SUPPLIERENTRY);
                for(DynamicObject supplierEntry : supplierEntryColl) {
                    DynamicObject supplier = (DynamicObject) supplierEntry.get("supplier");
                    DynamicObject supplierEntryInvitation =
                            (DynamicObject) supplierEntry.get("invitation");
                    // Rows with no invitation are skipped before the supplier is read.
                    if (supplierEntryInvitation != null &&
                            supplierId.equals(supplier.getString("id")) &&
                            invitation.getString("id").equals(supplierEntryInvitation.getString("id"))) {
                        // A matched row that is not UNCONFIRM ends the method at once with false.
                        // Bills saved in earlier iterations stay saved, while the invitation bill
                        // and the project are not touched.
                        if (!"UNCONFIRM".equals(supplierEntry.get(INVITATIONSTATUS).toString())) {
                            return false;
                        }
                        // Matched rows become REJECTED and are no longer recommended. Here the
                        // status text is the same in every language, unlike on the invitation
                        // bill.
                        supplierEntry.set(INVITATIONSTATUS, "REJECTED");
                        supplierEntry.set("isrecommend", Boolean.FALSE);
                    }
                }
            }
            // Each bill is saved after its sections are scanned, even when no row in it matched.
            SaveServiceHelper.save(new DynamicObject[] { bidSupplierInvitation });
        }

        // The invitation's supplierentry.id selects the invitation bill that owns that supplier
        // row.
        QFilter[] supplierFilter = {new QFilter("supplierentry.id", "=",
                invitation.get("supplierentry.id"))};
        String invitationEntityName = "";
        if (!isRebm){
            invitationEntityName = "bid_invitation";
        }else{
            invitationEntityName = "rebm_invitation";
        }
        DynamicObject bidInvitation = BusinessDataServiceHelper.loadSingle(
                invitationEntityName,
                "id,supplierentry.invitationstatus," +
                        "confirmman,confirmdate",
                supplierFilter);
        // If no invitation bill is found, this step is skipped and the rejection still goes on to
        // the project.
        if (bidInvitation != null) {
            DynamicObjectCollection supplierEntryColl =
                    (DynamicObjectCollection) bidInvitation.get(SUPPLIERENTRY);
            for (int i = 0; i < supplierEntryColl.size(); i++) {
                DynamicObject item = supplierEntryColl.get(i);
                // The raw id values are compared with equals, so both must have the same Java type
                // (for example, both Long) for a row to match.
                if (invitation.get("supplierentry.id").equals(item.get("id"))) {
                    // This check runs after the supplier-invitation bills have already been saved,
                    // so returning false here leaves those changes in place.
                    if (!"UNCONFIRM".equals(item.get(INVITATIONSTATUS).toString())) {
                        // 已不是待确认状态，不允许拒绝
                        return false;
                    }
                    // For simplified or traditional Chinese the row gets REJECTED; for other
                    // languages it gets INVIATIONREJECTED.
                    if (Lang.zh_CN.equals(lang) || Lang.zh_TW.equals(lang)) {
                        item.set(INVITATIONSTATUS, "REJECTED");
                    } else {
                        item.set(INVITATIONSTATUS, "INVIATIONREJECTED");
                    }
                    // The current user and the current time are stored as confirmer and confirm
                    // date for the rejection.
                    item.set("confirmman", RequestContext.get().getUserId());
                    item.set("confirmdate", new Date());
                }
            }
            SaveServiceHelper.save(new DynamicObject[] {bidInvitation});
        }
        // The project is updated only if neither check returned false; true is returned once all
        // three updates have been saved.
        updateBidProjectByReject(bidProjectId, supplierId, isRebm);
        return true;
    }

    /**
     * 更新供应商邀标单中当前供应商的邀标状态及联系信息
     *
     * @param supplierId          供应商ID
     * @param data                投标邀标信息
     * @param sectionList         被选中的标段
     * @param projectSectionMap   招标项目标段信息
     */
    protected void updateSupplierInvitation(Long supplierId,
            DynamicObject data, List<String> sectionList,
            Map<Long, DynamicObject> projectSectionMap) {

        // Contact fields, note and instruction are read once and copied onto every accepted row.
        // invitationid must be present and numeric, because it is parsed for the attachment lookup
        // and compared as text below.
        Object contacts = data.get(CONTACTS);
        Object invitationId = data.get("invitationid");
        Object phone = data.get(PHONE);
        Object address = data.get(ADDRESS);
        Object fax = data.get(FAX);
        Object email = data.get(EMAIL);
        Object note = data.get(NOTE);
        Object instruction = data.get(INSTRUCTION);
        // The project id is kept as text and parsed to long in each filter that uses it.
        String projectId = data.get(BIDPROJECT).toString();

        BizLog.log("投标【updateSupplierInvitation】供应商邀请函确认，供应商id: " + supplierId);

        /*
         * 1、更新供应商的投标邀标单，
         */
        // 1.1、取出一个立标的全部供应商投标邀标单
        QFilter[] bidProjectFilter = {new QFilter(BIDPROJECT, "=", Long.parseLong(projectId)),
                new QFilter("billstatus", "!=", "XX")};
        // Only the bid_supplierinvitation entity is read, limited to bills of this project whose
        // billstatus is not XX.
        DynamicObject[] bidSupplierInvitations =
                BusinessDataServiceHelper.load("bid_supplierinvitation","entitytypeid,"
                        + "bidsection,supplierentry,supplierentry.invitationstatus,"
                        + "supplierentry.suppliercontact,supplierentry.contactphone,"
                        + "supplierentry.email,supplierentry.address,supplierentry.fax,"
                        + "supplierentry.supplier,supplierentry.invitation,"
                        + "supplierentry.invitationuser,supplierentry.instruction,"
                        + "supplierentry.note,supplierentry.inviteattachfile,"
                        + "supplierentry.isrecommend,bidsection.sectionname",
                        bidProjectFilter);

        // The chosen ids are turned into section names, and ids missing from the map are dropped.
        // A null or empty sectionList gives an empty name list, which below means every matching
        // row is accepted: for example, no chosen sections makes rows for sections A and B both
        // ACCEPTED.
        List<String> sectionNameList = new ArrayList<>();
        if (null != sectionList && sectionList.size() > 0) {
            for (String sectionId : sectionList) {
                DynamicObject projectSection = projectSectionMap.get(Long.valueOf(sectionId));
                if (null != projectSection) {
                    sectionNameList.add(projectSection.getString("sectionname"));
                }
            }
        }

        // With no supplier-invitation bills, nothing runs, not even the attachment lookup.
        if (bidSupplierInvitations != null && bidSupplierInvitations.length > 0) {
            BizLog.log("投标【updateSupplierInvitation】供应商邀请函确认，入围单id: " + bidSupplierInvitations);
            // The supplier's uploaded invitation files sit on a ten_register_invite_file record
            // keyed by type invitation, supplier, project and invitation. If no such record
            // exists, attachmentList stays empty and accepted rows end with no attachments.
            DynamicObject registerInviteFile =
                    BusinessDataServiceHelper.loadSingle("ten_register_invite_file", "id",
                            new QFilter[] {
                                    new QFilter("type", "=", "invitation"),
                                    new QFilter("supplierId", "=", supplierId),
                                    new QFilter("bidprojectid", "=",
                                            Long.parseLong(projectId)),
                                    new QFilter("invitationid", "=",
                                            Long.parseLong(invitationId.toString()))});
            List<Map<String, Object>> attachmentList =
                    new ArrayList<Map<String, Object>>();
            if (registerInviteFile != null) {
                attachmentList = AttachmentServiceHelper.getAttachments(
                        "ten_register_invite_file", registerInviteFile.getPkValue(),
                        "attachmentpanelap");
            }
            for (DynamicObject bidSupplierInvitation : bidSupplierInvitations) {
                DynamicObjectCollection bidSectionCollection =
                        bidSupplierInvitation.getDynamicObjectCollection("bidsection");
                for (int i = 0; i < bidSectionCollection.size(); i++) {
                    DynamicObject bidSectionDynamicObject =
                            bidSectionCollection.get(i);
                    DynamicObjectCollection supplierEntryCollection =
                            bidSectionDynamicObject.getDynamicObjectCollection(SUPPLIERENTRY);
                    for (int k = 0; k < supplierEntryCollection.size(); k++) {
                        DynamicObject supplierEntryDynamicObject =
                                supplierEntryCollection.get(k);
                        DynamicObject supplierItem =
                                (DynamicObject) supplierEntryDynamicObject.get("supplier");

                        DynamicObject invitation =
                                (DynamicObject) supplierEntryDynamicObject.get("invitation");
                        // A row matches when it links to an invitation whose id equals data's
                        // invitationid and its supplier id equals supplierId. Both are compared as
                        // text.
                        if (invitation != null &&
                                supplierId.toString().equals(supplierItem.getString("id")) &&
                                invitationId.toString().equals(invitation.getString("id"))) {
                            // Rows for sections outside the chosen names are rejected and
                            // unrecommended. Rows for chosen sections, or every matched row when
                            // no names were chosen, are accepted, recommended and given the new
                            // contact details.
                            if (sectionNameList.size() > 0 && !sectionNameList
                                    .contains(bidSectionDynamicObject.getString("sectionname"))) {
                                BizLog.log("投标【updateSupplierInvitation】供应商邀请函确认，拒绝标段名称: " +
                                        bidSectionDynamicObject.getString("sectionname"));
                                supplierEntryDynamicObject.set(INVITATIONSTATUS, "REJECTED");
                                supplierEntryDynamicObject.set("isrecommend", Boolean.FALSE);
                            } else {
                                BizLog.log("投标【updateSupplierInvitation】供应商邀请函确认，接受标段名称: " +
                                        bidSectionDynamicObject.getString("sectionname"));
                                supplierEntryDynamicObject.set(INVITATIONSTATUS, "ACCEPTED");
                                supplierEntryDynamicObject.set("isrecommend", Boolean.TRUE);
                                supplierEntryDynamicObject.set("suppliercontact", contacts);
                                supplierEntryDynamicObject.set("contactphone", phone);
                                supplierEntryDynamicObject.set("email", email);
                                supplierEntryDynamicObject.set("address", address);
                                supplierEntryDynamicObject.set("fax", fax);
                                supplierEntryDynamicObject.set("invitationuser",
                                        RequestContext.get().getUserId());
                                supplierEntryDynamicObject.set(NOTE, note);
                                supplierEntryDynamicObject.set(INSTRUCTION, instruction);

                                // Attachments are converted once per accepted row by
                                // AttachmentUtil. They replace the row's earlier files, because
                                // the list is cleared before each new base-data reference is
                                // added.
                                List<DynamicObject> attachments =
                                        AttachmentUtil.copyToEntryAttachment(attachmentList);
                                DynamicObjectCollection inviteAttachFiles =
                                        supplierEntryDynamicObject
                                                .getDynamicObjectCollection("inviteattachfile");
                                inviteAttachFiles.clear();
                                attachments.stream().forEach(item -> {
                                    DynamicObject inviteAttach = inviteAttachFiles.addNew();
                                    inviteAttach.set("fbasedataid", item);
                                });
                            }

                        }
                    }
                }
                // Each bill is saved after all its sections are processed, whether or not any row
                // in it matched.
                SaveServiceHelper.save(new DynamicObject[] {bidSupplierInvitation});
                BizLog.log("投标【updateSupplierInvitation】供应商邀请函确认，保存入围单成功。");
            }

        }
    }

    /**
     * 更新立项中当前供应商的邀标状态及联系信息
     * @param supplierId 供应商ID
     * @param data       投标邀标信息
     * @param sectionList 被选中的标段ID
     * @param projectSectionMap  招标项目标段信息
     */
    protected void updateBidProjectInvitation(Long supplierId,
                                              DynamicObject data, List<String> sectionList, Map<Long, DynamicObject> projectSectionMap) {
        // Only contacts, phone, address, fax and email are copied to project rows; note,
        // instruction and attachments are kept on the supplier-invitation bills only.
        Object contacts = data.get("contacts");
        Object phone = data.get("phone");
        Object address = data.get("address");
        Object fax = data.get("fax");
        Object email = data.get("email");
        // Chosen ids become section names the same way as in updateSupplierInvitation, but here
        // the names are compared with each roll section's rollsectionname.
        List<String> sectionNameList = new ArrayList<>();
        if (null != sectionList && sectionList.size() > 0) {
            for (String sectionId : sectionList) {
                DynamicObject projectSection = projectSectionMap.get(Long.valueOf(sectionId));
                if (null != projectSection) {
                    sectionNameList.add(projectSection.getString("sectionname"));
                }
            }
        }

        /*
         * 2、更新立标的投标邀标单信息，
         */
        BizLog.log("投标【updateBidProjectInvitation】供应商邀请函确认，供应商id: " + supplierId);
        // This step always loads the bid_project entity for the project id in data.
        DynamicObject bidProject = BusinessDataServiceHelper.loadSingle(data.get(BIDPROJECT), "bid_project");
        DynamicObjectCollection sectionEntryColl = bidProject.getDynamicObjectCollection("bidrollsection");
        for(DynamicObject sectionEntry : sectionEntryColl) {
            DynamicObjectCollection supplierEntryColl = sectionEntry.getDynamicObjectCollection("supplierentry");
            // Only rows whose supplier primary key text equals supplierId are changed; rows with
            // no supplier are skipped.
            for(DynamicObject supplierEntry : supplierEntryColl) {
                DynamicObject supplier = supplierEntry.getDynamicObject("supplier");
                if (null != supplier &&
                        supplier.getPkValue().toString().equals(supplierId.toString())) {
                    // A roll section outside the chosen names becomes REJECTED and keeps its old
                    // contact details. A chosen section, or every section when no names were
                    // chosen, becomes ACCEPTED and takes the new contacts.
                    if (sectionNameList.size() > 0 && !sectionNameList
                            .contains(sectionEntry.getString("rollsectionname"))) {
                        BizLog.log("投标【updateBidProjectInvitation】供应商邀请函确认，拒绝标段: " +
                                sectionEntry.getString("rollsectionname"));
                        supplierEntry.set(INVITATIONSTATUS, "REJECTED");
                        continue;
                    } else {
                        BizLog.log("投标【updateBidProjectInvitation】供应商邀请函确认，接受标段: " +
                                sectionEntry.getString("rollsectionname"));
                        supplierEntry.set(INVITATIONSTATUS, "ACCEPTED");
                        supplierEntry.set("suppliercontact", contacts);
                        supplierEntry.set("contactphone", phone);
                        supplierEntry.set("email", email);
                        supplierEntry.set("address", address);
                        supplierEntry.set("fax", fax);
                    }
                }
            }
        }
        // The project is saved once, after every roll section has been processed.
        SaveServiceHelper.save(new DynamicObject[]{bidProject});
        BizLog.log("投标【updateBidProjectInvitation】供应商邀请函确认，保存立项成功。");
    }
}
