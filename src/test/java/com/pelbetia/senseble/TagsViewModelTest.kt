/*
 * Feeds TagsViewModel directly, with no activity. The first test runs twenty DemoTags steps and
 * checks the decoded values against tolerances. The second uses Host.run to advance main-looper
 * time and watches one silent tag become lost, then disappear.
 */
package com.pelbetia.senseble

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelbetia.senseble.model.DemoTags
import com.pelbetia.senseble.viewmodel.TagsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TagsViewModelTest {
    /**
     * single throws unless exactly one tag has the MAC and exactly one of its values has the short
     * name, and !! fails on a value that did not decode.
     */
    private fun value(vm: TagsViewModel, mac: String, short: String) =
        vm.state.value.tags.single { it.mac == mac }.values.single { it.def.magnitudeShort == short }.value!!

    @Test fun demoAdvertsDecodeWithTheShippedDefinitions() {
        val vm = TagsViewModel(Host.app)
        val demo = DemoTags()
        // The step times run from 0.1 to 2.0 in tenths, each step's adverts going straight into
        // the view model.
        for (t in 1..20) demo.step(t / 10.0).forEach { vm.onAdvertisement(it.mac, it.rssi, it.bytes) }
        vm.select(null)
        assertEquals(5, vm.state.value.tags.size)
        // The third argument is the allowed difference. For example, 23.4 ± 0.7 accepts anything
        // from 22.7 to 24.1 as the demo values drift.
        assertEquals(23.4, value(vm, "00:00:5E:00:53:05", "T"), 0.7)
        assertEquals(46.0, value(vm, "00:00:5E:00:53:05", "RH"), 4.1)
        assertEquals(21.8, value(vm, "00:00:5E:00:53:01", "T"), 0.35)
        assertEquals(1.0, vm.state.value.tags.single { it.mac == "00:00:5E:00:53:02" }.norm!!, 0.02)
        assertEquals(-0.38, value(vm, "00:00:5E:00:53:03", "Z"), 0.002)
        assertEquals(36.6, value(vm, "00:00:5E:00:53:06", "T"), 0.3)
        assertEquals(5, vm.definitions.types.size)
    }

    @Test fun silentTagIsLostAfterFiveSecondsAndGoneAfterFiveMinutes() {
        val vm = TagsViewModel(Host.app)
        vm.onAdvertisement("00:00:5E:00:53:01", -60, DemoTags.advertising(0x01, byteArrayOf(0x0A, 0xE6.toByte())))
        Host.run(1)
        assertFalse(vm.state.value.tags.single().lost)
        // One plus five seconds have now passed without an advert, so the tag must be marked lost.
        // After another 300 seconds it must have been removed from the list.
        Host.run(5)
        assertTrue(vm.state.value.tags.single().lost)
        Host.run(300)
        assertTrue(vm.state.value.tags.isEmpty())
    }
}
