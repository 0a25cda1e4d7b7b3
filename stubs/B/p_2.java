// Stand-in for B.p_2 (R8 name of foundation-layout's columnMeasurePolicy, Kotlin-internal @PublishedApi), not the real library: Java calls the real one.
package B;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

public final class p_2 {
    /** Measure policy of a Column with the default arrangement (Top) and alignment (Start). */
    public static MeasurePolicy columnMeasurePolicy(Composer composer) {
        return ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
    }
}
