// Stand-in for androidx.emoji2 FontRequestEmojiCompatConfig.FontRequestMetadataLoader (package-private), not the real library.
package emoji

import android.content.Context
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat

abstract class FontMetadataLoader(@JvmField val context: Context) {
    @JvmField val lock = Any()
    @JvmField var callback: EmojiCompat.MetadataRepoLoaderCallback? = null

    abstract fun retrieveFontInfo(): FontsContractCompat.FontInfo

    /**
     * Emoji2 also unregisters its observer and stops its executor here.
     */
    open fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}
