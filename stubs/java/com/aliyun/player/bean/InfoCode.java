// Stand-in for the Aliyun player SDK (com.aliyun.player.bean.InfoCode, not on Maven Central):
// the info kinds the app reads.
package com.aliyun.player.bean;

public enum InfoCode {
    Unknown, LoopingStart, BufferedPosition, CurrentPosition, AutoPlayStart
}
