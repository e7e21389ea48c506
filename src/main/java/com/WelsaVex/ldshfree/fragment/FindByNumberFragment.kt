/*
 * Provides a number pad that takes up to three digits, looks up hymns with that number, and opens
 * the chosen one in HymnActivity. The digit buttons feed append and the back button feeds
 * backspace. Both then call updateResult, which queries Hymn.getByNumber and switches the layout
 * between three states: no match, one match (a name plus an open button) or several matches (two
 * hymn buttons). The typed number survives a view rebuild because changeConfig copies it into the
 * companion's num before detaching and reattaching, and onCreateView reads it back. A
 * configuration change that arrives while paused is deferred to onResume through configChanged.
 */
package com.WelsaVex.ldshfree.fragment

import android.animation.LayoutTransition
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.utils.FlurryHelper
import com.WelsaVex.ldshfree.utils.Px
import com.WelsaVex.ldshfree.widgets.Arrow
import com.WelsaVex.ldshfree.widgets.HymnButton
import com.WelsaVex.ldshfree.widgets.color.ColorHelper

class FindByNumberFragment : Fragment() {
    lateinit var numText: TextView
    lateinit var hName: TextView
    lateinit var btnBack: ImageView
    lateinit var llNumberHolder: LinearLayout
    lateinit var hbHolder: LinearLayout
    lateinit var arrow: Arrow
    lateinit var rootView: View
    lateinit var mContainer: ViewGroup
    lateinit var openButton: RelativeLayout
    lateinit var openButtonText: TextView
    /**
     * Set when a configuration change arrives while paused; onResume checks it and runs the
     * rebuild it deferred.
     */
    var configChanged = false
    /**
     * True between onPause and onResume; onConfigurationChanged reads it to decide whether to
     * rebuild now or later.
     */
    var paused = false
    lateinit var colorHelper: ColorHelper
    lateinit var hb1: HymnButton
    lateinit var hb2: HymnButton

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater!!.inflate(R.layout.fragment_find_by_number, container, false)
        // The !! throws if the fragment is inflated without a parent container, so it must be
        // added into a view container.
        mContainer = container!!

        numText = rootView.findViewById(R.id.numText) as TextView
        hName = rootView.findViewById(R.id.hName) as TextView
        btnBack = rootView.findViewById(R.id.btnBack) as ImageView
        llNumberHolder = rootView.findViewById(R.id.llNumberHolder) as LinearLayout
        arrow = rootView.findViewById(R.id.arrowOpen) as Arrow
        openButtonText = rootView.findViewById(R.id.btnOpenText) as TextView
        openButton = rootView.findViewById(R.id.btnOpen) as RelativeLayout
        hb1 = rootView.findViewById(R.id.hb1) as HymnButton
        hb2 = rootView.findViewById(R.id.hb2) as HymnButton
        hbHolder = rootView.findViewById(R.id.hbHolder) as LinearLayout

        // Zero start delays let the digits and the neighbouring views animate at once instead of
        // waiting for the default delay.
        val lt = LayoutTransition()
        lt.setStartDelay(LayoutTransition.APPEARING, 0)
        lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        llNumberHolder.layoutTransition = lt

        val lt1 = LayoutTransition()
        lt1.setDuration(150)
        lt1.setStartDelay(LayoutTransition.APPEARING, 0)
        openButton.layoutTransition = lt1

        val views = arrayOf(
                rootView.findViewById(R.id.button0) as TextView,
                rootView.findViewById(R.id.button1) as TextView,
                rootView.findViewById(R.id.button2) as TextView,
                rootView.findViewById(R.id.button3) as TextView,
                rootView.findViewById(R.id.button4) as TextView,
                rootView.findViewById(R.id.button5) as TextView,
                rootView.findViewById(R.id.button6) as TextView,
                rootView.findViewById(R.id.button7) as TextView,
                rootView.findViewById(R.id.button8) as TextView,
                rootView.findViewById(R.id.button9) as TextView
        )
        // One shared listener appends the tapped button's own label, so each button's text must be
        // exactly its digit.
        val numberClicker = View.OnClickListener { v -> append((v as TextView).text) }
        for (btn in views) {
            btn.setOnClickListener(numberClicker)
        }
        btnBack.setOnClickListener({ backspace() })
        // Restores the number saved in num, then updateResult brings the hint, name and buttons in
        // line with it.
        numText.text = num
        updateResult()

        colorHelper = ColorHelper(null, object : ColorHelper.ColorChangeListener {
            override fun onColorChange(color: Int) {
                // Keeps the theme color's RGB at alpha 55 of 255 (about 22 percent), so 0xFF3366CC
                // becomes 0x373366CC.
                val newColor = Color.argb(55, Color.red(color), Color.green(color), Color.blue(color))
                val cd = ColorDrawable()
                cd.color = newColor
                val bg = StateListDrawable()
                // Only the pressed state gets a drawable, so the buttons show no background until
                // touched.
                bg.addState(intArrayOf(android.R.attr.state_pressed), cd)
                for (btn in views) {
                    // newDrawable gives each view its own drawable built from the shared constant
                    // state, rather than one instance shared by several views.
                    btn.setBackgroundDrawable(bg.constantState.newDrawable())
                }
                btnBack.setBackgroundDrawable(bg.constantState.newDrawable())
            }

            override fun onSecondaryColorChange(color: Int) {

            }
        })
        // Registration happens on every onCreateView, which also runs after each detach/attach
        // rebuild, so each view's helper is unregistered when that view is destroyed.
        colorHelper.register()

        return rootView
    }

    /**
     * Pairs with the register call in onCreateView, so each rebuilt view has exactly one active
     * helper.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        colorHelper.unregister()
    }

    private fun changeConfig() {
        // The text must be copied into num before detach, because detach destroys this view and
        // attach reruns onCreateView, which reads num.
        num = numText.text.toString()
        fragmentManager.beginTransaction().detach(this).attach(this).commit()
        configChanged = false

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (paused) {
            configChanged = true
        } else {
            changeConfig()
        }
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onResume() {
        paused = false
        if (configChanged) {
            changeConfig()
        }
        super.onResume()
    }

    /**
     * A "0" on an empty field is dropped, so typing 0 then 5 gives "5". Any digit after the third
     * is ignored, so "123" stays "123".
     */
    protected fun append(c: CharSequence) {
        // no leading zero
        if (c == "0") {
            if (numText.length() < 1) {
                return
            }
        }
        // at most three digits
        if (numText.length() < 3) {
            numText.append(c)
            updateResult()
        }
    }

    /**
     * Removes the last character, so "12" becomes "1". It does nothing when the field is empty.
     */
    protected fun backspace() {
        if (numText.length() > 0) {
            var delete = numText.text.toString()
            delete = delete.substring(0, delete.length - 1)
            numText.text = delete
            updateResult()
        }
    }

    private fun clear() {
        // Clears num as well as the text, so a later rebuild does not bring back the number of a
        // hymn already opened.
        num = ""
        numText.text = ""
        updateResult()
    }

    /**
     * Runs after every edit. The lookup also runs with an empty string, and with no results that
     * takes the no-match branch.
     */
    private fun updateResult() {
        if (numText.length() > 0) {
            numText.visibility = View.VISIBLE
            hName.setHint(R.string.instructions_by_number)
        } else {
            hName.setHint(R.string.enter_a_hymn_number)
            numText.visibility = View.GONE
        }
        val results = Hymn.getByNumber(numText.text.toString())
        if (results.isEmpty() == false) {
            // Full opacity marks a number that matches at least one hymn; the no-match branch dims
            // it to half.
            numText.setTextColor(Px.setColorAlpha(1f, numText.currentTextColor))
            if (results.size == 1) {
                val result = results[0]

                openButtonText.visibility = View.VISIBLE
                arrow.visibility = View.VISIBLE
                hbHolder.visibility = View.GONE
                hName.visibility = View.VISIBLE
                hName.text = result.name
                val resultId = result.id
                // The listener captures this result's id, and each call replaces it. Both the
                // number row and the open button trigger it, and it clears the input after
                // starting HymnActivity.
                val openListener = object: View.OnClickListener {
                    override fun onClick(it: View) {
                        FlurryHelper.recordHymnSelected(FlurryHelper.HymnSelectionSource.select_by_number, result)
                        val intent = Intent(activity, HymnActivity::class.java)
                        intent.putExtra("hymn_id", resultId)
                        startActivity(intent)
                        clear()
                    }
                }

                llNumberHolder.setOnClickListener(openListener)
                openButton.setOnClickListener(openListener)
                openButton.isClickable = true
            } else {
                // For two or more results only the first two are shown, as hb1 and hb2; any
                // further results are not displayed.
                val resultA = results[0]
                hb1.setHymn(resultA)
                hb1.setOnClickListener({
                    FlurryHelper.recordHymnSelected(FlurryHelper.HymnSelectionSource.select_by_number, resultA)
                    val intent = Intent(activity, HymnActivity::class.java)
                    intent.putExtra("hymn_id", resultA.id)
                    startActivity(intent)
                    clear()
                })
                val resultB = results[1]
                hb2.setHymn(resultB)
                hb2.setOnClickListener({
                    FlurryHelper.recordHymnSelected(FlurryHelper.HymnSelectionSource.select_by_number, resultB)
                    val intent = Intent(activity, HymnActivity::class.java)
                    intent.putExtra("hymn_id", resultB.id)
                    startActivity(intent)
                    clear()
                })

                arrow.visibility = View.GONE
                openButtonText.visibility = View.GONE
                hName.visibility = View.GONE
                hbHolder.visibility = View.VISIBLE
                // Removing the single-match listeners stops a stale listener from opening an
                // earlier hymn.
                llNumberHolder.setOnClickListener(null)
                openButton.setOnClickListener(null)
                openButton.isClickable = false
            }
        } else {
            // Half alpha dims a number with no hymn. The listeners are cleared for the same reason
            // as in the multi-result branch.
            numText.setTextColor(Px.setColorAlpha(0.5f,numText.currentTextColor))
            arrow.visibility = View.GONE
            openButtonText.visibility = View.GONE
            hbHolder.visibility = View.GONE
            hName.visibility = View.VISIBLE
            hName.text = ""
            llNumberHolder.setOnClickListener(null)
            openButton.setOnClickListener(null)
            openButton.isClickable = false
        }
    }

    companion object {
        /**
         * Kept in the companion, so it outlives both the view and this fragment instance and is
         * shared by every instance.
         */
        private var num = ""
    }
}
