// Stand-in for DivKit ViewPagerFixedSizeLayout, not the real library.
package com.yandex.div.internal.widget.tabs

import android.content.Context
import android.widget.FrameLayout

open class ViewPagerFixedSizeLayout(context: Context) : FrameLayout(context)
