/*
 * Listens for banner ad events and makes the given layout visible once an ad finishes loading.
 */
package com.Selrato.bookaudiohorrorespaniol

import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener

/** Displays ad after load */
class AdLoadedListener(private val rlLayout: RelativeLayout) : AdListener() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        rlLayout.visibility = View.VISIBLE
    }
}
