/*
 * Shows the checkbox screen with an optional banner ad and a Done button that leads to
 * MainActivity. The banner is only created when the network is available, and its container stays
 * hidden until AdLoadedListener reports a loaded ad. Tapping Done disables the button, shows the
 * progress bar and runs a LoadTask. At task start an interstitial is requested through the shared
 * AdManager, and on completion the activity's showInterstitialAd runs before its callback hides
 * the progress bar, opens MainActivity and finishes this screen.
 */
package com.Selrato.bookaudiohorrorespaniol

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import unnamed.AdManager
import unnamed.DialogAction
import unnamed.LoadTask
import unnamed.NetworkUtils
import unnamed.TaskListener

class CheckBoxActivity : DBFragmentActivity() {

    //setup banner ad
    private fun setupBannerAd() {

        // findViewById gives null when the current layout has no rlAds view, and in that case no
        // banner is set up at all.
        var rlAds = findViewById<RelativeLayout>(R.id.rlAds)
        if (rlAds != null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                //setup adView
                var adView = AdView(this)
                // The AdView is added to rlAds here, but the container is hidden below until a
                // successful load.
                adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                adView.adSize = AdSize.SMART_BANNER
                rlAds.addView(adView)

                //load ad
                var request = AdRequest.Builder().build()
                // The listener must be attached before loadAd so that the load callback can turn
                // rlAds back to VISIBLE.
                adView.adListener = AdLoadedListener(rlAds)
                adView.loadAd(request)

                //hide it initially
                rlAds.visibility = View.GONE

            } else {
                // Offline, no AdView is created and the ad area takes no space.
                rlAds.visibility = View.GONE
            }
        }
    }

    private fun startLoading() {
        //run the load task, then open main
        var task = LoadTask(object : TaskListener {
            override fun runInBackground() {

            }

            override fun onTaskComplete() {
                // Main opens only from onAction, after the interstitial step finishes, not
                // directly when loading ends.
                showInterstitialAd(object : DialogAction
                {
                    override fun onAction()
                    {
                        //opne main
                        var progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        // This hides the progress bar that the Done click handler made visible.
                        progressBar.visibility = View.GONE
                        var intentMain = Intent(this@CheckBoxActivity,MainActivity::class.java)
                        startActivity(intentMain)
                        // Finishing removes this screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish()
                    }
                })

            }

            override fun onTaskStart() {
                // At task start this interstitial goes through the AdManager singleton, while the
                // one at completion uses the activity's own showInterstitialAd.
                AdManager.instance.showInterstitialAd(this@CheckBoxActivity)
            }
        })
        // Nothing runs until execute is called.
        task.execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //setup view
        setContentView(R.layout.activity_check_box)

        //setup ads
        setupBannerAd()

        //add listener
        var btnDone = findViewById<Button>(R.id.btnDone)
        // The first tap starts the LoadTask and turns the button off, so it runs once.
        btnDone.setOnClickListener {
            btnDone.isEnabled = false
            //show progress
            var progressBar = findViewById<ProgressBar>(R.id.progressBar)
            // The bar stays visible until onAction hides it right before MainActivity opens.
            progressBar.visibility = View.VISIBLE

            //start loading
            startLoading()
        }
    }

    /**
     * Other screens open this activity through the Launcher companion instead of building the
     * Intent themselves.
     */
    companion object Launcher
    {

        fun createIntent(context: Context):Intent
        {
            // This is an explicit Intent that targets CheckBoxActivity directly, and the caller
            // must start it.
            return Intent(context,CheckBoxActivity::class.java)
        }
    }
}
