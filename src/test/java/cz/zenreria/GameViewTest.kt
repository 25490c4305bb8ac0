/*
 * Robolectric tests that drive the GameView shown by MainActivity through its surface callbacks,
 * touch events, update and render calls. They read and overwrite the view's private fields by
 * reflection to check its state. The setup step builds the activity and takes its GameView.
 * startGame then creates the surface, stops the loop thread and sets the size, so each test
 * advances frames itself and no background thread races it.
 */
package cz.zenreria

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The jobs of ../shared/JOBS.md, each run through MainActivity and the GameView it shows. The
 * surface is 1000 x 2000: the road spans x = 200 to 800, the lanes are 300 wide with centres at
 * 350 (left, going down) and 650 (right, going up), cars are 270 x 432 and the figure's size is 216.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameViewTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var view: GameView

    @Before
    fun openTheActivity() {
        // Gives every media source a 300 ms duration and no preparation delay, so the crash sound
        // can be prepared and played under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The GameView must be the first child of the content frame, or this cast throws.
        view = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GameView
    }

    /** Creates and lays out the surface, then stops the loop so that the test steps the frames. */
    private fun startGame() {
        view.surfaceCreated(view.holder)
        // Pausing the activity ends the game loop. The join waits up to a second so that later
        // update calls run alone.
        controller.pause()
        field<Thread>("gameThread").join(1000)
        // The size is set only after the loop has stopped, so no frame is drawn at a stale size.
        view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, 1000, 2000)
    }

    /**
     * The cast is unchecked, so a wrong type argument fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(name: String): T =
        GameView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(view) as T

    private fun setField(name: String, value: Any) =
        GameView::class.java.getDeclaredField(name).apply { isAccessible = true }.set(view, value)

    /**
     * These getters re-read the field on every access, so they follow any reassignment by the
     * view.
     */
    private val cars get() = field<MutableList<Car>>("cars")
    private val character get() = field<Character>("character")
    private val sound get() = field<MediaPlayer?>("crashSound")

    /** Both lanes' next spawns lie min..max ms after since, allowing for the time the test took. */
    private fun assertSpawnsAhead(since: Long, min: Long, max: Long) {
        for (lane in listOf("nextRightLaneCarSpawnTime", "nextLeftLaneCarSpawnTime")) {
            val ahead = field<Long>(lane) - since
            // The upper bound is widened by the time elapsed since `since`, because the view reads
            // the clock later. For example, with max 6000 and a test that took 50 ms, anything up
            // to 6050 passes.
            assertTrue("$lane is $ahead ms ahead", ahead in min..max + (System.currentTimeMillis() - since))
        }
    }

    /**
     * Zero spawn times lie in the past, so the next update spawns one car in each lane and
     * reschedules both lanes.
     */
    private fun spawnBothLanes() {
        setField("nextRightLaneCarSpawnTime", 0L)
        setField("nextLeftLaneCarSpawnTime", 0L)
        view.update()
    }

    private fun touch(action: Int, x: Float, y: Float) =
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun frame(): Bitmap =
        Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888).also { view.render(Canvas(it)) }

    @Test
    fun surfaceCreatedStartsTheLoopAndSurfaceDestroyedStopsItAndReleasesTheSound() {
        // Read before surfaceCreated, so the spawn times it sets can be measured from this value.
        val before = System.currentTimeMillis()
        view.surfaceCreated(view.holder)
        val thread = field<Thread>("gameThread")
        assertTrue(thread.isAlive)
        assertEquals(0, field<Int>("difficultyLevel"))
        assertSpawnsAhead(before, 3000L, 6000L)

        assertNotNull(sound)
        view.surfaceDestroyed(view.holder)
        // The thread is already dead here, so surfaceDestroyed waits for it before returning.
        assertFalse(thread.isAlive)
        assertNull(field<Thread?>("gameThread"))
        assertNull(sound)

        // Created again, as on a return from the background, the surface gets its sound back.
        view.surfaceCreated(view.holder)
        assertNotNull(sound)
        view.surfaceDestroyed(view.holder)
    }

    @Test
    fun surfaceChangedCentresAndSizesTheFigureAndResizesLiveCars() {
        startGame()
        assertEquals(500f, character.x)
        assertEquals(1000f, character.y)
        // The figure starts centred on the 1000 x 2000 surface, at (500, 1000).
        assertEquals(108f, character.getBounds().width())

        spawnBothLanes()
        // Halving the surface halves the figure's x and each live car's width, from 270 to 135.
        view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, 500, 1000)
        assertEquals(250f, character.x)
        assertEquals(listOf(135f, 135f), cars.map { it.width })
    }

    @Test
    fun renderDrawsGroundRoadCentreLineCarsFacingTheirWayFigureAndLevel() {
        startGame()
        spawnBothLanes()
        val (up, down) = cars.partition { it.goingUp }
        up.single().y = 1500f
        down.single().y = 500f
        val bitmap = frame()

        assertEquals(Color.LTGRAY, bitmap.getPixel(50, 1000))
        assertEquals(Color.DKGRAY, bitmap.getPixel(210, 1900))
        // The centre line is dashed: white at y = 120 and road grey at y = 160.
        assertEquals(Color.WHITE, bitmap.getPixel(500, 120))
        assertEquals(Color.DKGRAY, bitmap.getPixel(500, 160))
        // Headlights are at the front: the top of a car going up, the bottom of one going down.
        val headlight = Color.rgb(255, 255, 200)
        // The up car is centred at (650, 1500), so it spans y 1284 to 1716 and x 515 to 785. Point
        // (569, 1338) lies 54 below its top edge, and (569, 1662) lies 54 above its bottom edge.
        // The down car at (350, 500) is checked the same way, mirrored.
        assertEquals(headlight, bitmap.getPixel(569, 1338))
        assertNotEquals(headlight, bitmap.getPixel(569, 1662))
        assertEquals(headlight, bitmap.getPixel(269, 662))
        assertNotEquals(headlight, bitmap.getPixel(269, 338))
        // The figure's colour at its own centre.
        assertEquals(Color.rgb(70, 130, 180), bitmap.getPixel(500, 1000))
        // The level text must put at least one black pixel inside the top-left box.
        assertTrue((20 until 300).any { x -> (25 until 62).any { y -> bitmap.getPixel(x, y) == Color.BLACK } })
    }

    @Test
    fun touchStepsTheFigureTowardItsTargetHeldOnTheRoadAndScreen() {
        startGame()
        assertTrue(touch(MotionEvent.ACTION_DOWN, 500f, 900f))
        view.update()
        // One update moves the figure 8 toward the touch point, from 1000 to 992.
        assertEquals(992f, character.y)

        assertTrue(touch(MotionEvent.ACTION_MOVE, 990f, 5000f))
        // 300 steps of 8 cover 2400, enough to reach both limits. x is held at the road's right
        // edge (800) and y at the screen's bottom (2000).
        repeat(300) { view.update() }
        assertEquals(800f, character.x)
        assertEquals(2000f, character.y)

        touch(MotionEvent.ACTION_UP, 300f, 0f)
        view.update()
        // Lifting the finger sets no new target, so x stays at 800.
        assertEquals(800f, character.x)
    }

    @Test
    fun trafficSpawnsEachLaneMovesCarsAndRemovesThemOffScreen() {
        startGame()
        val before = System.currentTimeMillis()
        spawnBothLanes()
        val up = cars.single { it.goingUp }
        val down = cars.single { !it.goingUp }
        assertEquals(650f, up.x)
        // These values match a start one car length (432) beyond the screen edge, followed by one
        // move of 4 in the same update.
        assertEquals(2000f + 432f - 4f, up.y)
        assertEquals(350f, down.x)
        assertEquals(-432f + 4f, down.y)
        assertSpawnsAhead(before, 3000L, 6000L)

        // One more move of 4 takes the up car to -433, past one car length above the top, so it is
        // removed.
        up.y = -429f
        view.update()
        assertEquals(listOf(down), cars)
    }

    @Test
    fun difficultyRisesEveryTwentySecondsShrinksIntervalsAndReschedules() {
        startGame()
        val levelZero = frame()
        val now = System.currentTimeMillis()
        // 60.1 s of play gives level 3. Each level takes 150 from both intervals: 3000 - 450 =
        // 2550 and 6000 - 450 = 5550.
        setField("gameStartTime", now - 3 * 20000L - 100)
        // Spawns are pushed far ahead, so the equal, nearer times asserted below can only come
        // from rescheduling at the level change.
        setField("nextRightLaneCarSpawnTime", now + 100000L)
        setField("nextLeftLaneCarSpawnTime", now + 100000L)
        view.update()
        assertEquals(3, field<Int>("difficultyLevel"))
        assertEquals(2550L, field<Long>("minCarSpawnInterval"))
        assertEquals(5550L, field<Long>("maxCarSpawnInterval"))
        assertEquals(field<Long>("nextRightLaneCarSpawnTime"), field<Long>("nextLeftLaneCarSpawnTime"))
        assertSpawnsAhead(now, 2550L, 5550L)
        assertTrue(cars.isEmpty())
        // The shown level changes, so the rendered frame must differ.
        assertFalse(levelZero.sameAs(frame()))

        // At level 40 the subtraction would give 0 or less, so the intervals rest at their floors
        // of 1000 and 2000.
        setField("gameStartTime", now - 40 * 20000L)
        view.update()
        assertEquals(1000L, field<Long>("minCarSpawnInterval"))
        assertEquals(2000L, field<Long>("maxCarSpawnInterval"))
    }

    @Test
    fun collisionPlaysTheCrashSoundAndPutsTheFigureBesideTheRoadOnItsSide() {
        startGame()
        spawnBothLanes()
        val down = cars.single { !it.goingUp }
        down.y = 1000f
        view.update()
        assertTrue(sound!!.isPlaying)
        // A hit at x = 500 puts the figure 50 right of the road's right edge (800). The hit at x =
        // 400 below puts it 50 left of the left edge (200), at 150.
        assertEquals(850f, character.x)

        // Within 500 ms another hit is ignored.
        sound!!.pause()
        down.x = 850f
        down.y = 1000f
        view.update()
        assertFalse(sound!!.isPlaying)

        // 600 ms ago is outside the 500 ms window, so this hit counts.
        setField("lastCrashTime", System.currentTimeMillis() - 600)
        character.setInitialPosition(400f, 1000f)
        down.x = 400f
        down.y = 1000f
        view.update()
        assertTrue(sound!!.isPlaying)
        assertEquals(150f, character.x)
    }

    @Test
    fun pauseStopsTheLoopUntilTheSurfaceIsCreatedAgain() {
        view.surfaceCreated(view.holder)
        val thread = field<Thread>("gameThread")
        controller.pause()
        thread.join(1000)
        assertFalse(thread.isAlive)
        controller.resume()
        // Resuming the activity does not restart the loop. Only a new surfaceCreated does, as the
        // next lines show.
        assertFalse(thread.isAlive)

        view.surfaceCreated(view.holder)
        assertTrue(field<Thread>("gameThread").isAlive)
        view.surfaceDestroyed(view.holder)
    }
}
