@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.ktor.network.tls.certificates

import io.ktor.util.toCharArray
import io.ktor.utils.io.core.use
import java.io.File
import java.io.FileOutputStream
import java.security.KeyStore

public fun buildKeyStore(block: KeyStoreBuilder.() -> Unit): KeyStore {
    val builder = KeyStoreBuilder()
    builder.block()
    return builder.build()
}

public fun KeyStore.saveToFile(output: File, password: String) {
    // Creates missing parent folders so the stream can be opened; a bare file name has no parent
    // and skips this.
    output.parentFile?.mkdirs()
    // The stream is closed after storing, even if store throws.
    FileOutputStream(output).use {
        store(it, password.toCharArray())
    }
}
