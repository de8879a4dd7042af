/*
 * Maps each FilterType to a newly built GPUImage filter. Normal, grayscale, sharpen, contrast and
 * the lookup table get fixed filters. Every ACV_ type gets a tone curve read from an asset file.
 * Each call builds a new filter, so callers such as FilterAdapter never share one.
 */
package com.dalrilin.portal.filter

import android.content.Context
import android.graphics.BitmapFactory

import com.dalrilin.portal.R

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter

object GPUImageFilterTools {

    /**
     * Each ACV_* type reads the curve file named by its lowercased suffix, e.g. ACV_AIMEI -> aimei.acv.
     */
    fun createFilterForType(context: Context, type: FilterType): GPUImageFilter = when (type) {
        FilterType.NORMAL -> GPUImageFilter()
        FilterType.GRAYSCALE -> GPUImageGrayscaleFilter()
        FilterType.SHARPEN -> GPUImageSharpenFilter(2f)
        FilterType.CONTRAST -> GPUImageContrastFilter(2f)
        // The lookup filter reads its colour table from a drawable decoded on every call.
        FilterType.LOOKUP_AMATORKA -> GPUImageLookupFilter().apply {
            setBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.lookup_amatorka))
        }
        else -> GPUImageToneCurveFilter().apply {
            // use closes the asset stream once the curve is read, even if reading throws.
            context.assets.open(type.name.removePrefix("ACV_").lowercase() + ".acv").use {
                setFromCurveFileInputStream(it)
            }
        }
    }

    enum class FilterType {
        NORMAL, ACV_AIMEI, ACV_DANLAN, ACV_DANHUANG, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        GRAYSCALE, SHARPEN, LOOKUP_AMATORKA, CONTRAST
    }
}
