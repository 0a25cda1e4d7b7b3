// Stand-in for an unidentified library work item (its executor runs SwitchRunnable kind 9; no served class matches), not the real library.
package work

class WorkItem(@JvmField val executor: Any?)
