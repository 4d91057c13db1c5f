// Stand-in for the host platform's API, kept in memory: only what this project calls.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
