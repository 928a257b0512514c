// Stand-in for the output of the Kotlin Android Extensions Gradle plugin (synthetic view
// properties of layout activity_matching), which can't run beside Kotlin 2 here: the views of that
// layout that StopMatchingFragment uses, looked up by the id of the same name.
package kotlinx.android.synthetic.main.activity_matching

import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.OrpheoTextView
import com.aldenor.orpheodroidui.R

val Fragment.wrapperRelativeLayout: RelativeLayout get() = view!!.findViewById(R.id.wrapperRelativeLayout)
val Fragment.answersRelativeLayout: RelativeLayout get() = view!!.findViewById(R.id.answersRelativeLayout)
val Fragment.optionsRecyclerView: RecyclerView get() = view!!.findViewById(R.id.optionsRecyclerView)
val Fragment.answersRecyclerView: RecyclerView get() = view!!.findViewById(R.id.answersRecyclerView)
val Fragment.questionTextView: OrpheoTextView get() = view!!.findViewById(R.id.questionTextView)
val Fragment.progressBar: ProgressBar get() = view!!.findViewById(R.id.progressBar)
