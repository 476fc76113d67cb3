/*
 * The start (see README): runs the real MainActivity under Robolectric, the host. System
 * properties set what a phone's settings and its user would: start.permission and
 * start.bluetooth (true/false), start.adverts ("MAC,RSSI,HEX;..." that the host's BLE scanner
 * hears), start.taps ("text|text": texts or content descriptions tapped in turn), start.seconds
 * (main-looper time run at the start and after each tap) and start.png (where the screen goes).
 * It prints the texts on the screen. It adds no app logic and no tag data.
 */
package com.pelbetia.senseble.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelbetia.senseble.Host
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val compose = createEmptyComposeRule()

    private fun option(name: String, default: String) = System.getProperty("start.$name")?.takeIf { it.isNotBlank() } ?: default

    @Test fun run() {
        val seconds = option("seconds", "3").toLong()
        Host.prepare(option("permission", "true").toBoolean(), option("bluetooth", "true").toBoolean())
        val activity = Host.start().get()
        for (advert in option("adverts", "").split(';').filter { it.isNotBlank() }) {
            val (mac, rssi, hex) = advert.trim().split(',')
            Host.hear(mac, rssi.toInt(), hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray())
        }
        Host.run(seconds)
        for (tap in option("taps", "").split('|').filter { it.isNotBlank() }) {
            println("tap: $tap")
            compose.onAllNodes(hasText(tap) or hasContentDescription(tap))[0].performClick()
            Host.run(seconds)
        }
        val png = File(option("png", "target/start.png"))
        png.outputStream().use {
            compose.waitForIdle()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("screen saved to ${png.absolutePath}; texts on screen:")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [$it]") }
                node.children.forEach { walk(it) }
            }
            walk(root)
        }
    }
}
