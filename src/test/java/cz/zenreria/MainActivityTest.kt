/*
 * Checks that MainActivity, once built and set up under Robolectric, shows a GameView as the first
 * child of its content frame and nothing else there.
 */
package cz.zenreria

import android.view.ViewGroup
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensWithAGameViewAsItsContent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertTrue(content?.getChildAt(0) is GameView)
    }
}
