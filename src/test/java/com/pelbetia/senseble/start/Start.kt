/*
 * The start (see README): runs the real MainActivity under Robolectric, the host. System
 * properties set what a phone's settings and its user would: start.permission and
 * start.bluetooth (true/false), start.adverts ("MAC,RSSI,HEX;..." that the host's BLE scanner
 * hears), start.taps ("text|text": texts or content descriptions tapped in turn), start.seconds
 * (main-looper time run at the start and after each tap) and start.png (where the screen goes).
 * After each tap it prints what the app asked of the phone (activities started, permissions
 * requested); at the end, the texts on the screen. It adds no app logic and no tag data.
 */
package com.pelbetia.senseble.start

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelbetia.senseble.Host
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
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
        var permissionRequest = shadowOf(activity).lastRequestedPermission
        for (tap in option("taps", "").split('|').filter { it.isNotBlank() }) {
            println("tap: $tap")
            // As a user does: a node that takes the click, else the switch beside the text,
            // scrolled into view first where it has a scrolling parent.
            val named = hasText(tap) or hasContentDescription(tap)
            val clickable = compose.onAllNodes(named and hasClickAction())
            val node = if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable[0]
                else compose.onAllNodes(isToggleable() and hasAnySibling(named))[0]
            if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) {
                node.performScrollTo()
                Host.run(1) // the scroll settles: a tap on a moving list only stops it
            }
            node.performClick()
            Host.run(seconds)
            // What the app asked of the phone, as the host saw it.
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach {
                println("  started activity: ${it.action}${it.dataString?.let { data -> " $data" } ?: ""}")
            }
            shadowOf(activity).lastRequestedPermission?.takeIf { it !== permissionRequest }?.let {
                println("  requested permission: ${it.requestedPermissions.joinToString()}")
                permissionRequest = it
            }
        }
        val png = File(option("png", "target/start.png"))
        png.outputStream().use {
            compose.waitForIdle()
            Host.screen(activity).compress(Bitmap.CompressFormat.PNG, 100, it)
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
