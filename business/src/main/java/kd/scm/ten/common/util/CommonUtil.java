/*
 * Spells a whole number held in a string in Chinese numerals. It walks the thousands, hundreds,
 * tens and units digits, putting a single 零 in place of any run of zeros that lies between
 * non-zero digits.
 */
package kd.scm.ten.common.util;

/**
 * @description 通用工具
 */
public class CommonUtil {

    private static final String DIGITS = "零一二三四五六七八九";
    private static final String UNITS = "千百十";

    /**
     * 整数（0 至 9999）转中文数字，如 12 为 十二，105 为 一百零五
     * @param number 整数
     * @return 中文数字
     */
    public static String toChinese(String number) {
        int value = Integer.parseInt(number.trim());
        if (value == 0) {
            return "零";
        }
        StringBuilder chinese = new StringBuilder();
        boolean zero = false;
        for (int unit = 1000, i = 0; unit > 0; unit /= 10, i++) {
            int digit = value / unit % 10;
            if (digit == 0) {
                // A zero only counts once some digit has been written, so leading and trailing
                // zeros add nothing. For 105: 一百 is written, the tens zero sets the flag, and 五
                // gets 零 in front, giving 一百零五.
                zero = chinese.length() > 0;
                continue;
            }
            if (zero) {
                chinese.append('零');
                zero = false;
            }
            // 十至十九省去“一”
            if (!(unit == 10 && digit == 1 && chinese.length() == 0)) {
                chinese.append(DIGITS.charAt(digit));
            }
            if (unit > 1) {
                chinese.append(UNITS.charAt(i));
            }
        }
        return chinese.toString();
    }
}
