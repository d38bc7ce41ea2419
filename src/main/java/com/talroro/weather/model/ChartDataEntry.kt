package com.talroro.weather.model

/**
 * @param x x轴上的值
 * @param y y轴上的值
 * @param displayValue 需要显示的文字
 */
class ChartDataEntry(var x: Float, var y: Float, var displayValue: String)
