package com.renvivex.mobile.audio

/**
 * 录音配置, 由 H5 命令 30000 的 extras 经 Gson 解析而来; 未给出的字段取默认值
 */
class AudioGatherConfig {
    /** 文件名 */
    var fileName: String = ""
    /** 发给 H5 的切片大小 (字节), 不小于 AudioRecord 的最小缓冲 */
    var sliceSize: Int = 0
    /** 采样率 */
    var sampleRate: Int = 16000
    /** 声道数 1 或 2 */
    var numOfChannel: Int = 1
    /** wav 或 mp3 */
    var audioFileType: String = "wav"
}
