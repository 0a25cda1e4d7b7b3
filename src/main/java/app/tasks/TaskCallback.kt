/*
 * Lets a height animation hand each step's height to its caller.
 */
package app.tasks

import android.view.View

/**
 * Sets the height of a view step by step while SelectionList.animateViewHeight runs.
 */
interface TaskCallback {
    fun setViewHeight(view: View?, height: Int)
}
