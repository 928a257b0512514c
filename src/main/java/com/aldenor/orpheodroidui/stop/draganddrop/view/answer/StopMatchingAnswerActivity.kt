/*
 * Hosts a StopMatchingAnswerFragment for the current stop, which must already be set because of
 * the `!!` on stop.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.answer

import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFragment

class StopMatchingAnswerActivity : StopActivity() {
    override fun instantiateContentFragment(): StopFragment {
        return StopFragment.newInstance(StopMatchingAnswerFragment(), stop!!.id)
    }
}
