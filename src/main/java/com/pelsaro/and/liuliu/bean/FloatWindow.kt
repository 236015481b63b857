/*
 * Holds one process-wide set of floating-window settings as mutable singleton fields, with display
 * switches grouped in the nested Show object; fields start as empty strings or zeros until
 * assigned.
 */
package com.pelsaro.and.liuliu.bean

object FloatWindow {

    var name = ""
    /**
     * 图标1
     */
    var floatimg1 = ""
    /**
     * 图标2
     */
    var floatimg2 = ""
    /**
     * 切换间隔时间
     */
    var switchtime = 0

    var floattype = 0
    var layertype = 0
    /**
     * 切换字体颜色
     */
    var switchcolor = ""
    /**
     * 背景色
     */
    var bgcolor = ""
    /**
     * 生效开始时间
     */
    var starttime = 0L
    /**
     * 生效结束时间
     */
    var endtime = 0L

    /**
     * 状态
     */
    var status = 0
    var flag = 0

    /**
     * Being lateinit, reading show before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var show: Show
    var url = ""


    object Show {
        var index = 0
        var user = 0
        var student = 0
        var news = 0
    }
}
