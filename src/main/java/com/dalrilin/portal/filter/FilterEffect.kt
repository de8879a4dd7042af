/*
 * Holds one filter choice: a display title, its GPUImageFilterTools filter type and an integer
 * degree.
 */
package com.dalrilin.portal.filter

data class FilterEffect(
    val title: String,
    val type: GPUImageFilterTools.FilterType,
    val degree: Int
)
