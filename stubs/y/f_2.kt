// Stand-in for a Compose foundation internal bring-into-view request (no public API), not the real library: it holds the waiting continuation in continuation.
package y

import kotlinx.coroutines.CancellableContinuation

class f_2(@JvmField val continuation: CancellableContinuation<Unit>)
