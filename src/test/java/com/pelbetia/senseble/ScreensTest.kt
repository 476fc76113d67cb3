/*
 * Drives whole screens through Host and the Compose rule: appearance choice and its persistence,
 * the no-BLE problem, demo mode, tag detail links and the settings list. Link taps are checked
 * through the ACTION_VIEW intent the activity starts, read back from Robolectric's shadow. Where
 * the test calls recreate, it shows that state held outside the Compose tree survives a new
 * activity. Host.run advances main-looper time so demo adverts and delayed updates land before
 * each assertion.
 */
package com.pelbetia.senseble

import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelbetia.senseble.ui.theme.AppearanceSettings
import com.pelbetia.senseble.ui.theme.DarkPalette
import com.pelbetia.senseble.ui.theme.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class ScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun close() = Host.close()

    /**
     * Takes the next started activity from the shadow's queue and returns its URL only if it is a
     * view intent. Otherwise it returns null, which fails the equality check.
     */
    private fun openedUrl(activity: MainActivity): String? =
        shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    /**
     * Native graphics are needed so the window really draws and getPixel returns a rendered
     * colour.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun appearanceChoicePersistsAndStaysSelected() {
        Host.prepare()
        val scenario = Host.start()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Dark").performScrollTo().performClick()
        Host.run(1)
        assertEquals(ThemeMode.DARK, AppearanceSettings(Host.app).mode)
        compose.waitForIdle()
        val screen = Host.screen(Host.activity(scenario))
        // Reads a pixel two columns in from the left at mid-height, where the screen background
        // shows rather than any card.
        assertEquals(DarkPalette.background.toArgb(), screen.getPixel(2, screen.height / 2))
        // After recreate, the selection must come back from the stored setting, since the
        // composition is rebuilt from nothing.
        scenario.recreate()
        Host.run(1)
        compose.onNodeWithText("Dark").performScrollTo().assertIsSelected()
        compose.onNodeWithText("System").assertIsNotSelected()
    }

    @Test fun noBlePhoneShowsTheProblemWithoutAButton() {
        Host.prepare(ble = false)
        Host.start()
        compose.onNodeWithText("No BLE").assertExists()
        compose.onNodeWithText("This phone has no Bluetooth LE.").assertExists()
        // The message may be present, but no clickable Allow or Turn on exists, since fix has
        // nothing to do for NO_BLE.
        compose.onNode(hasClickAction() and hasText("Allow")).assertDoesNotExist()
        compose.onNode(hasClickAction() and hasText("Turn on")).assertDoesNotExist()
    }

    @Test fun demoLinkShowsFiveSimulatedTagsAndPersists() {
        Host.prepare()
        val scenario = Host.start()
        compose.onNodeWithText("No tag handy? Try the demo mode").performClick()
        // Three seconds of looper time let the demo emit adverts for all five tags.
        Host.run(3)
        compose.onNodeWithText("5 tags · simulated").assertExists()
        compose.onNodeWithText("Demo").assertExists()
        scenario.recreate()
        Host.run(3)
        compose.onNodeWithText("5 tags · simulated").assertExists()
    }

    @Test fun tappingATagOpensItsDetailAndLinks() {
        Host.prepare()
        val scenario = Host.start()
        // Switching demo on directly stops the real scanner, so only simulated tags fill the list.
        Host.activity(scenario).setDemo(true)
        Host.run(3)
        // The lazy list may not have composed the 53:05 row yet. Scrolling the scrollable node to
        // it makes it exist before the click.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("53:05"))
        compose.onNodeWithText("53:05").performClick()
        Host.run(1)
        compose.onNodeWithText("00:00:5E:00:53:05").performScrollTo().assertExists()
        compose.onNodeWithText("0x05").assertExists()
        compose.onNodeWithText("Datasheet").performScrollTo().performClick()
        assertEquals("https://www.northwind.example/datasheets/senseid-th.pdf", openedUrl(Host.activity(scenario)))
    }

    @Test fun settingsListsVersionTagsAndOpensLinks() {
        Host.prepare()
        val scenario = Host.start()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Version 1.0 (1)").assertExists()
        for (name in listOf("SenseID-TH", "SenseID-T", "SenseID-ACC", "SenseID-MAG", "SenseID-NTC")) {
            // performScrollTo fails when no node has the text, so each call also asserts that the
            // tag name is listed.
            compose.onNodeWithText(name).performScrollTo()
        }
        compose.onNodeWithText("Privacy policy").performScrollTo().performClick()
        assertEquals("https://www.northwind.example/apps/privacy_policy.html", openedUrl(Host.activity(scenario)))
    }
}
