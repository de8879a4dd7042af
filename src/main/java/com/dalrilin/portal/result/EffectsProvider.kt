/*
 * Supplies the fixed catalogue of overlay effects shown on the save screen, each pairing a display
 * title with a drawable resource id.
 */
package com.dalrilin.portal.result

import com.dalrilin.portal.R

class EffectsProvider {

    /**
     * Builds a new list of 29 entries on each call, and the adapter shows them in this order.
     * Because Effect is a data class, a selection taken from one call still equals the matching
     * entry from another call. Titles and ids must both match for the selected item to be
     * highlighted, so renaming an entry's title does not break selection within a list. Adding an
     * entry only needs a drawable with the given id.
     */
    fun provide(): List<Effect> = listOf(
            Effect("Bokeh dust", R.drawable.bokeh_dust),
            Effect("Bokeh rays", R.drawable.bokeh_rays),
            Effect("Cool bokeh beams", R.drawable.cool_bokeh_beams),
            Effect("Soft rays", R.drawable.soft_rays),
            Effect("Light rays", R.drawable.light_rays),
            Effect("Hazy sun", R.drawable.hazy_sun),
            Effect("Cloud burst", R.drawable.cloud_burst),
            Effect("Cloud burst 2", R.drawable.cloud_burst_2),
            Effect("Overhead beams", R.drawable.overhead_beams),
            Effect("Divine sunbeams", R.drawable.divine_sunbeams),
            Effect("Halo beams", R.drawable.halo_beams),
            Effect("Sunny beam", R.drawable.sunny_beam),
            Effect("Warm sun rays", R.drawable.warm_sun_rays),
            Effect("Divine light", R.drawable.divine_light),
            Effect("lightleak2", R.drawable.lightleak2),
            Effect("lightleak6", R.drawable.lightleak6),
            Effect("lightleak8", R.drawable.lightleak8),
            Effect("lightleak29", R.drawable.lightleak29),
            Effect("lightleak11", R.drawable.lightleak11),
            Effect("lightleak19", R.drawable.lightleak19),
            Effect("lightleak22", R.drawable.lightleak22),
            Effect("lightleak24", R.drawable.lightleak24),
            Effect("lightleak25", R.drawable.lightleak25),
            Effect("lightleak26", R.drawable.lightleak26),
            Effect("lightleak30", R.drawable.lightleak30),
            Effect("lightleak3", R.drawable.lightleak3),
            Effect("lightleak38", R.drawable.lightleak38),
            Effect("lightleak40", R.drawable.lightleak40),
            Effect("lightleak7", R.drawable.lightleak7)
    )
}
