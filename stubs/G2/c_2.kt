// Stand-in for an R8-renamed Play services App Set ID client (G2.c), not the real library: it holds its executor holder in executorHolder.
package G2

class c_2(@JvmField val executorHolder: Any?)
