package utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The layout inflated for this parent, not attached to it.
 */
fun ViewGroup.inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)
