// Stand-in for the Aliyun player SDK's error codes (com.aliyun.player.bean.ErrorCode, not on Maven
// Central): only the codes the app and the stand-in player use; the values are the stand-in's own.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_UNKNOWN(0x20000000),
    ERROR_SERVER_POP_UNKNOWN(0x20060000);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
