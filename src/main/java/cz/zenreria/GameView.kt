package cz.zenreria

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

class GameView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
    
    private var gameThread: GameThread? = null
    private val road = Road()
    private val character = Character()
    private val cars = mutableListOf<Car>()
    
    private var nextRightLaneCarSpawnTime: Long = 0
    private var nextLeftLaneCarSpawnTime: Long = 0
    
    // Base configuration values (for difficulty calculations)
    private val baseMinCarSpawnInterval = 3000L // Base minimum 3 seconds
    private val baseMaxCarSpawnInterval = 6000L // Base maximum 6 seconds
    
    // Current configuration values (can be modified during difficulty increase)
    private var minCarSpawnInterval = baseMinCarSpawnInterval
    private var maxCarSpawnInterval = baseMaxCarSpawnInterval
    
    // Difficulty settings
    private var gameStartTime: Long = 0
    private var difficultyLevel = 0
    private val difficultyIncreaseInterval = 20000L // Increase difficulty every 20 seconds
    private val spawnIntervalDecrease = 150L // Reduce spawn interval by 150ms each level
    
    private var screenWidth = 0
    private var screenHeight = 0
    private val textPaint = Paint().apply {
        color = Color.BLACK
        textSize = 48f
        isAntiAlias = true
        textAlign = Paint.Align.LEFT
    }
    
    // Crash sound player
    private var crashSound: MediaPlayer? = null
    private var lastCrashTime: Long = 0 // To prevent multiple collisions

    init {
        holder.addCallback(this)
        isFocusable = true
        
        // Initialize sound resource
        try {
            // Use resources.getIdentifier to get the raw resource ID
            val resId = context.resources.getIdentifier("crash", "raw", context.packageName)
            if (resId != 0) {
                crashSound = MediaPlayer.create(context, resId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The timers are reset before the game thread is started, so its first frames see this
     * session's start time and spawn times.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // surfaceDestroyed releases the crash sound, so a surface created again makes a new one
        if (crashSound == null) {
            val resId = context.resources.getIdentifier("crash", "raw", context.packageName)
            if (resId != 0) crashSound = MediaPlayer.create(context, resId)
        }
        
        // Record game start time for difficulty calculations
        gameStartTime = System.currentTimeMillis()
        
        // Reset spawn intervals to base values and difficulty
        minCarSpawnInterval = baseMinCarSpawnInterval
        maxCarSpawnInterval = baseMaxCarSpawnInterval
        difficultyLevel = 0
        
        // Initialize spawn times
        val currentTime = System.currentTimeMillis()
        // Each lane draws its own delay in the inclusive range, so with base values the first cars
        // appear 3000 to 6000 ms after the surface is created, independently per lane.
        nextRightLaneCarSpawnTime = currentTime + (minCarSpawnInterval..maxCarSpawnInterval).random()
        nextLeftLaneCarSpawnTime = currentTime + (minCarSpawnInterval..maxCarSpawnInterval).random()
        
        // Start the game loop
        gameThread = GameThread(holder, this).apply {
            setRunning(true)
            start()
        }
    }

    /**
     * Positions and sizes depend on the surface size, so the character is re-centred and every
     * live car is re-anchored to its lane on each size change.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        screenWidth = width
        screenHeight = height
        
        // Initialize road
        road.setDimensions(width, height)
        
        // Initialize character at the center of the road
        val roadCenterX = width / 2f
        character.setInitialPosition(roadCenterX, height * 0.5f)
        character.setRoadBounds(road.getRoadLeft(), road.getRoadRight(), height.toFloat())
        
        // Get lane width from road and calculate car width for character sizing
        val laneWidth = road.getLaneWidth()
        val carWidth = laneWidth * 0.9f
        character.setSizeBasedOnCar(carWidth)
        
        // Update car dimensions, holding the lock that the game thread updates the cars under
        synchronized(holder) {
            for (car in cars) {
                // Cars going up belong to the right lane and cars going down to the left lane; this
                // mapping must match the spawn methods.
                if (car.goingUp) {
                    car.setRoadDimensions(road.getRightLaneCenterX(), height.toFloat(), road.getLaneWidth())
                } else {
                    car.setRoadDimensions(road.getLeftLaneCenterX(), height.toFloat(), road.getLaneWidth())
                }
            }
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Stop the game loop
        var retry = true
        gameThread?.setRunning(false)
        // The join is retried until it succeeds, because the surface must not be touched after
        // this returns while the loop could still be drawing.
        while (retry) {
            try {
                gameThread?.join()
                retry = false
            } catch (e: InterruptedException) {
                // Try again if interrupted
                e.printStackTrace()
            }
        }
        gameThread = null
        
        // Release sound resources
        crashSound?.release()
        crashSound = null
    }

    fun update() {
        // Update game objects
        character.update()
        
        // Check and update difficulty
        val currentTime = System.currentTimeMillis()
        // Captured before the update so a level change can be detected in this frame.
        val previousDifficultyLevel = difficultyLevel // Store current difficulty level
        updateDifficulty(currentTime)
        
        // If difficulty changed, recalculate next spawn times based on new difficulty
        if (previousDifficultyLevel != difficultyLevel) {
            // One new random interval based on updated difficulty, shared by both lanes
            val newInterval = (minCarSpawnInterval..maxCarSpawnInterval).random()
            
            // Only adjust if spawn times are in the future
            if (currentTime < nextRightLaneCarSpawnTime) {
                nextRightLaneCarSpawnTime = currentTime + newInterval
            }
            
            if (currentTime < nextLeftLaneCarSpawnTime) {
                nextLeftLaneCarSpawnTime = currentTime + newInterval
            }
        }
        
        // Spawn cars in right lane (going up)
        if (currentTime >= nextRightLaneCarSpawnTime) {
            spawnRightLaneCar()
            // Set next spawn time
            nextRightLaneCarSpawnTime = currentTime + (minCarSpawnInterval..maxCarSpawnInterval).random()
        }
        
        // Spawn cars in left lane (going down)
        if (currentTime >= nextLeftLaneCarSpawnTime) {
            spawnLeftLaneCar()
            // Set next spawn time
            nextLeftLaneCarSpawnTime = currentTime + (minCarSpawnInterval..maxCarSpawnInterval).random()
        }
        
        // Update all cars
        for (car in cars) {
            car.update()
        }
        
        // Remove off-screen cars
        cars.removeAll { it.isOffScreen() }
        
        // Check for collisions
        checkCollisions()
    }
    
    private fun updateDifficulty(currentTime: Long) {
        // Calculate elapsed game time
        val gameDuration = currentTime - gameStartTime
        
        // Calculate difficulty level based on elapsed time
        val newDifficultyLevel = (gameDuration / difficultyIncreaseInterval).toInt()
        
        // If difficulty has increased, update spawn intervals
        if (newDifficultyLevel != difficultyLevel) {
            difficultyLevel = newDifficultyLevel
            
            // Calculate new min/max intervals, but don't go below minimum thresholds
            val newMinInterval = (baseMinCarSpawnInterval - (difficultyLevel * spawnIntervalDecrease))
                .coerceAtLeast(1000L) // Set minimum to 1 second
            
            val newMaxInterval = (baseMaxCarSpawnInterval - (difficultyLevel * spawnIntervalDecrease))
                .coerceAtLeast(2000L) // Set maximum to 2 seconds
            
            // Update current configuration values, not base values
            minCarSpawnInterval = newMinInterval
            maxCarSpawnInterval = newMaxInterval
        }
    }
    
    /**
     * Only the first overlapping car is handled each frame. For 500 ms after a crash, further
     * overlaps are ignored, so a car still touching the character does not keep retriggering.
     */
    private fun checkCollisions() {
        val characterBounds = character.getBounds()
        val currentTime = System.currentTimeMillis()
        
        for (car in cars) {
            val carBounds = car.getBounds()
            
            if (RectF.intersects(characterBounds, carBounds)) {
                // Only play sound if it's been at least 500ms since last crash
                if (currentTime - lastCrashTime > 500) {
                    playCrashSound()
                    
                    // Move character off the road
                    character.moveOffRoad(road.getRoadLeft(), road.getRoadRight(), screenWidth.toFloat())
                    lastCrashTime = currentTime
                }
                break
            }
        }
    }
    
    private fun playCrashSound() {
        try {
            crashSound?.let {
                // Restarting a sound that is already playing rewinds it instead of stacking
                // another playback.
                if (it.isPlaying) {
                    it.seekTo(0)
                } else {
                    it.start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    private fun spawnRightLaneCar() {
        // Create a new car in the right lane (going up)
        val newCar = Car()
        
        // Set road dimensions for the car with the center of the right lane
        val rightLaneCenterX = road.getRightLaneCenterX()
        newCar.setRoadDimensions(rightLaneCenterX, screenHeight.toFloat(), road.getLaneWidth())
        
        // Spawn the car in the right lane
        newCar.spawnRightLane()
        
        // Add the car to the list of cars
        cars.add(newCar)
        
        // Update character size based on car dimensions
        updateCharacterSize(newCar.width)
    }
    
    private fun spawnLeftLaneCar() {
        // Create a new car in the left lane (going down)
        val newCar = Car()
        
        // Set road dimensions for the car with the center of the left lane
        val leftLaneCenterX = road.getLeftLaneCenterX()
        newCar.setRoadDimensions(leftLaneCenterX, screenHeight.toFloat(), road.getLaneWidth())
        
        // Spawn the car in the left lane
        newCar.spawnLeftLane()
        
        // Add the car to the list of cars
        cars.add(newCar)
        
        // Update character size based on car dimensions
        updateCharacterSize(newCar.width)
    }
    
    /**
     * The character is resized from the width of the most recently spawned car, replacing the
     * lane-based size set when the surface changed.
     */
    private fun updateCharacterSize(carWidth: Float) {
        // Update character size based on car width
        character.setSizeBasedOnCar(carWidth)
    }

    fun render(canvas: Canvas?) {
        if (canvas == null) return
        
        // Clear the canvas
        canvas.drawColor(Color.LTGRAY)
        
        // Draw the road
        road.draw(canvas)
        
        // Draw all cars
        for (car in cars) {
            car.draw(canvas)
        }
        
        // Draw the character
        character.draw(canvas)
        
        // Show current difficulty level
        canvas.drawText("Difficulty: $difficultyLevel", 20f, 60f, textPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Down and move both relocate the character, so dragging moves it continuously. Other
            // actions go to the default handling.
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                character.moveTo(event.x, event.y)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Stops the loop for good: once run returns the thread ends, and resume only sets the flag on
     * a finished thread, so frames do not restart until the surface is created again.
     */
    fun pause() {
        gameThread?.setRunning(false)
    }

    fun resume() {
        gameThread?.setRunning(true)
    }

    private class GameThread(
        private val surfaceHolder: SurfaceHolder,
        private val gameView: GameView
    ) : Thread() {
        @Volatile
        private var running = false
        
        fun setRunning(isRunning: Boolean) {
            running = isRunning
        }
        
        override fun run() {
            // Running is re-checked inside the lock so that a stop requested while waiting for the
            // canvas skips the update.
            while (running) {
                var canvas: Canvas? = null
                try {
                    // lockCanvas may return null, for example while the surface is being torn
                    // down; render ignores null, and posting is skipped.
                    canvas = surfaceHolder.lockCanvas()
                    synchronized(surfaceHolder) {
                        if (running) {
                            gameView.update()
                            gameView.render(canvas)
                        }
                    }
                } finally {
                    canvas?.let {
                        try {
                            surfaceHolder.unlockCanvasAndPost(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                
                try {
                    // Sleep to maintain approximately 60 frames per second
                    sleep(16)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    return
                }
            }
        }
    }
}
