package cz.zenreria

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Player figure. It moves toward a target point at a fixed step and is held to the road
 * horizontally only while its current x is on the road.
 */
class Character {
    var x = 0f
        private set
    var y = 0f
        private set
    /**
     * Replaced by setSizeBasedOnCar. With car width 90 it becomes 72.
     */
    private var size = 80f
    private var targetX = 0f
    private var targetY = 0f
    private val speed = 8f
    
    private var roadLeft = 0f  // Ľavý okraj cesty
    private var roadRight = 0f  // Pravý okraj cesty
    private var screenHeight = 0f
    
    private val headPaint = Paint().apply {
        color = Color.rgb(255, 220, 177)  // Farba tela
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    private val bodyPaint = Paint().apply {
        color = Color.rgb(70, 130, 180)  // Modré tričko
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    private val legPaint = Paint().apply {
        color = Color.rgb(50, 50, 50)  // Tmavé nohy
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    private val eyePaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    fun setInitialPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
        this.targetX = x
        this.targetY = y
    }
    
    fun setRoadBounds(roadLeft: Float, roadRight: Float, screenHeight: Float) {
        this.roadLeft = roadLeft
        this.roadRight = roadRight
        this.screenHeight = screenHeight
    }
    
    fun setSizeBasedOnCar(carWidth: Float) {
        // Proporčná veľkosť vzhľadom k veľkosti auta
        this.size = carWidth * 0.8f
    }
    
    /**
     * The on-road check uses the current x, not the new target. A player off the road may
     * therefore target any x, including points across the road.
     */
    fun moveTo(newX: Float, newY: Float) {
        // Ak je hráč mimo cesty, umožni pohyb smerom k cieľu
        val isOnRoad = this.x >= roadLeft && this.x <= roadRight
        
        if (isOnRoad) {
            // Hráč je na ceste - limituj na cestu
            targetX = newX.coerceIn(roadLeft, roadRight)
        } else {
            // Hráč je mimo cesty - umožni sa vrátiť na cestu
            targetX = newX
        }
        
        // Vertical target is always limited to the screen, both on and off the road.
        targetY = newY.coerceIn(0f, screenHeight)
    }
    
    /**
     * Advances one step of length speed toward the target. If both axes are within one step, it
     * snaps exactly to the target.
     */
    fun update() {
        // Plynulý pohyb k cieľu konštantnou rýchlosťou
        val isOnRoad = this.x >= roadLeft && this.x <= roadRight
        
        val dx = targetX - x
        val dy = targetY - y
        
        // A step is taken if either axis is more than 8 away. A diagonal step of length 8 then has
        // both components smaller than 8.
        if (abs(dx) > speed || abs(dy) > speed) {
            val distance = sqrt(dx * dx + dy * dy)
            if (distance > 0) {
                val moveX = (dx / distance) * speed
                val moveY = (dy / distance) * speed
                
                // Ak je hráč mimo cesty, nech sa môže slobodnejšie pohybovať
                var newX = x + moveX
                var newY = y + moveY
                
                if (isOnRoad) {
                    // Limituj na cestu iba ak sme na ceste
                    newX = newX.coerceIn(roadLeft, roadRight)
                }
                
                newY = newY.coerceIn(0f, screenHeight)
                
                x = newX
                y = newY
                
                // Snaps an axis that is already within one step. This stops it wobbling around the
                // target while the other axis keeps moving.
                if (abs(dx) < speed) x = targetX
                if (abs(dy) < speed) y = targetY
            }
        } else {
            // Cieľ je na dosah jedného kroku
            x = targetX
            y = targetY
        }
        
        // Finálny clamp
        if (isOnRoad) {
            x = x.coerceIn(roadLeft, roadRight)
        }
        y = y.coerceIn(0f, screenHeight)
    }
    
    fun draw(canvas: Canvas) {
        val headRadius = size * 0.25f
        val bodyWidth = size * 0.5f
        val bodyHeight = size * 0.4f
        val legWidth = size * 0.15f
        val legHeight = size * 0.3f
        val legSpacing = size * 0.2f
        
        // Y pozície všetkých častí tela
        val headY = y - size * 0.5f
        val bodyTop = headY + headRadius * 0.8f
        val bodyBottom = bodyTop + bodyHeight
        val legTop = bodyBottom
        val legBottom = legTop + legHeight
        
        // X pozície
        val bodyLeft = x - bodyWidth / 2
        val bodyRight = x + bodyWidth / 2
        val leftLegLeft = x - legSpacing / 2 - legWidth / 2
        val leftLegRight = leftLegLeft + legWidth
        val rightLegLeft = x + legSpacing / 2 - legWidth / 2
        val rightLegRight = rightLegLeft + legWidth
        
        // HLAVA (kruh)
        canvas.drawCircle(x, headY, headRadius, headPaint)
        
        // TELO (obdélník)
        canvas.drawRect(bodyLeft, bodyTop, bodyRight, bodyBottom, bodyPaint)
        
        // NOHY (dve obdélníky)
        canvas.drawRect(leftLegLeft, legTop, leftLegRight, legBottom, legPaint)
        canvas.drawRect(rightLegLeft, legTop, rightLegRight, legBottom, legPaint)
        
        // OČI
        val eyeRadius = headRadius * 0.15f
        val eyeY = headY - headRadius * 0.1f
        val eyeSpacing = headRadius * 0.4f
        canvas.drawCircle(x - eyeSpacing, eyeY, eyeRadius, eyePaint)
        canvas.drawCircle(x + eyeSpacing, eyeY, eyeRadius, eyePaint)
    }
    
    fun getBounds(): RectF {
        val headRadius = size * 0.25f
        val bodyHeight = size * 0.4f
        val legHeight = size * 0.3f
        // The box height is 0.5 + 0.4 + 0.3 = 1.2 × size, centred on y. The drawing actually spans
        // from y - 0.75·size to y + 0.62·size, so the box is only approximate.
        val totalHeight = headRadius * 2 + bodyHeight + legHeight
        val bodyWidth = size * 0.5f
        return RectF(
            x - bodyWidth / 2,
            y - totalHeight / 2,
            x + bodyWidth / 2,
            y + totalHeight / 2
        )
    }
    
    fun resetToCenter(screenWidth: Float, screenHeight: Float) {
        // Resetuj hráča do stredu obrazovky
        x = screenWidth / 2f
        y = screenHeight * 0.5f
        targetX = x
        targetY = y
    }
    
    /**
     * The side is chosen from the screen midpoint, not the road centre. After moving 50 px outside
     * the road edge, the player is off road, so later moves are not clamped to the road.
     */
    fun moveOffRoad(roadLeft: Float, roadRight: Float, screenWidth: Float) {
        // Presuň hráča mimo cesty, blízko okraja
        if (x < screenWidth / 2f) {
            // Ak je na ľavej strane, presuň ho naľavo od cesty
            x = roadLeft - 50f
        } else {
            // Ak je na pravej strane, presuň ho napravo od cesty
            x = roadRight + 50f
        }
        // Resetting the target stops update from pulling the player back to the previous target.
        targetX = x
        targetY = y
    }
}
