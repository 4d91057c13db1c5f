package kd.scm.ten.common.constant;

/**
 * @description 表单标识
 */
public class TenFormTypeConstants {

    /**
     * 按调用方所属应用取表单标识
     * @param name   表单名，如 mytender
     * @param caller 调用方，其包名第三段为应用，如 kd.scm.ten.* 为 ten
     * @return 应用_表单名，如 ten_mytender
     */
    public static String getFormConstant(String name, Class<?> caller) {
        // Index 2 of kd.scm.ten.common.constant.X is ten; a class name with fewer than three
        // dot-separated parts throws ArrayIndexOutOfBoundsException.
        return caller.getName().split("\\.")[2] + "_" + name;
    }
}
