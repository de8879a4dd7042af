/*
 * Builds the fixed catalogue of FilterEffect entries that callers pick from. Each entry pairs a
 * readable title with one GPUImageFilterTools.FilterType, and every entry here passes 0 as its
 * degree.
 */
package com.dalrilin.portal.filter

class FiltersProvider {

    /**
     * Each call returns a new read-only list of 19 entries, with NORMAL first. A new filter needs
     * an entry here to be offered, and the order it is placed in is the order callers receive.
     */
    fun provide() = listOf(
        FilterEffect("Normal", GPUImageFilterTools.FilterType.NORMAL, 0),
        FilterEffect("Ambiguous", GPUImageFilterTools.FilterType.ACV_AIMEI, 0),
        FilterEffect("Light blue", GPUImageFilterTools.FilterType.ACV_DANLAN, 0),
        FilterEffect("Egg", GPUImageFilterTools.FilterType.ACV_DANHUANG, 0),
        FilterEffect("Retro", GPUImageFilterTools.FilterType.ACV_FUGU, 0),
        FilterEffect("High cold", GPUImageFilterTools.FilterType.ACV_GAOLENG, 0),
        FilterEffect("Nostalgia", GPUImageFilterTools.FilterType.ACV_HUAIJIU, 0),
        FilterEffect("Film", GPUImageFilterTools.FilterType.ACV_JIAOPIAN, 0),
        FilterEffect("Cute", GPUImageFilterTools.FilterType.ACV_KEAI, 0),
        FilterEffect("Lonely", GPUImageFilterTools.FilterType.ACV_LOMO, 0),
        FilterEffect("Enhanced", GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG, 0),
        FilterEffect("Warm heart", GPUImageFilterTools.FilterType.ACV_NUANXIN, 0),
        FilterEffect("Fresh", GPUImageFilterTools.FilterType.ACV_QINGXIN, 0),
        FilterEffect("Japanese", GPUImageFilterTools.FilterType.ACV_RIXI, 0),
        FilterEffect("Warm", GPUImageFilterTools.FilterType.ACV_WENNUAN, 0),
        FilterEffect("Grayscale", GPUImageFilterTools.FilterType.GRAYSCALE, 0),
        FilterEffect("Sharpen", GPUImageFilterTools.FilterType.SHARPEN, 0),
        FilterEffect("Lookup", GPUImageFilterTools.FilterType.LOOKUP_AMATORKA, 0),
        FilterEffect("Contrast", GPUImageFilterTools.FilterType.CONTRAST, 0)
    )
}
