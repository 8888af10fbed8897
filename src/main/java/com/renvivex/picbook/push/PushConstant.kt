/*
 * Holds the JSON key names that push payloads use for their command section and their extra-data
 * section.
 */
package com.renvivex.picbook.push

class PushConstant {
    companion object {
        /**
         * 推送信息中 指令区字段
         */
        const val COMMAND = "command"

        /**
         * 推送信息中 附加信息区字段
         */
        const val EXTRAS = "extras"
    }
}
