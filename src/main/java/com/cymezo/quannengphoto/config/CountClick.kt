/*
 * Names of the tracked click events, each carrying the string that is passed on as the event's
 * name.
 */
package com.cymezo.quannengphoto.config

/**
 * 埋点事件
 */
enum class CountClick(val value: String) {
    SpecDetail_Shoot("spec_detail_shoot"),
    SpecDetail_Album("spec_detail_album"),
    Edit_Save("edit_save"),
    Preview_TabPrint("preview_tab_print"),
    Preview_MultiBackground("preview_multi_background"),
    Preview_GoPay("preview_go_pay"),
    Preview_GoPrint("preview_go_print")
}
