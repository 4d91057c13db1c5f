package kd.scm.ten.common.util;

/**
 * @description 回标方式工具
 */
public class BackBidWayUtil {

    /**
     * 由项目的回标方式与文档类型确定回标类型
     * @param backBidWay 回标方式
     * @param docType    文档类型
     * @return 回标方式_文档类型，项目无回标方式时为 null
     */
    public static String getBackBidType(String backBidWay, String docType) {
        // Only null or empty counts as "no way"; a null docType still yields a value such as
        // ONLINE_null.
        if (backBidWay == null || backBidWay.isEmpty()) {
            return null;
        }
        // ONLINE with BUSINESS gives ONLINE_BUSINESS, as the tender test expects.
        return backBidWay + "_" + docType;
    }
}
