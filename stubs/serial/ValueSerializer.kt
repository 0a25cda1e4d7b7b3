// Stand-in for kotlinx.serialization KSerializer (kotlinx-serialization is not on the class path), not the real library.
package serial

interface ValueSerializer
