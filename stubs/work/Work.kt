// Stand-in for androidx.work internals (Processor, WorkGenerationalId, WorkItem; work-runtime is not on the class path), not the real library.
package work

class WorkProcessor

class WorkSpecId(@JvmField val workSpecId: String)

class WorkItem(@JvmField val executor: Any?)
