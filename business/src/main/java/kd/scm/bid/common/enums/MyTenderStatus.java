package kd.scm.bid.common.enums;

/**
 * @description 投标单及其标段分录的状态
 */
public class MyTenderStatus {

    /** 已接受邀请 */
    public static final String ACCEPT_INVITED = "ACCEPT_INVITED";

    /** 已报名 */
    public static final String APPLIED = "APPLIED";
}
