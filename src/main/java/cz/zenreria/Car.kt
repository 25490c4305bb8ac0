package cz.zenreria

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/**
 * Car sprite for one lane: it moves vertically at a fixed speed, and x stays at the lane centre
 * from spawn onwards.
 */
class Car {
    var x = 0f
    var y = 0f
    /**
     * Default size only; setRoadDimensions overwrites it. Collision code reads width through
     * getBounds.
     */
    var width = 90f  // Šírka auta
        private set
    private var height = 144f  // Výška auta (1.6:1 pomer)
    private val speed = 4f
    private var laneWidth = 0f
    
    // Pozícia jazdného pruhu
    private var laneX = 0f
    private var screenHeight = 0f
    
    // Smer je pridelený pri spawnu, nemení sa počas života
    var goingUp = true  // true = hore, false = dole
    
    // Detailnejšie paints pre realistickejší vzhľad
    private val carBodyPaint = Paint().apply {
        isAntiAlias = true
    }
    
    private val windowPaint = Paint().apply {
        color = Color.rgb(180, 220, 255)  // Svetlo modré sklá
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    private val wheelPaint = Paint().apply {
        color = Color.rgb(20, 20, 20)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    private val wheelRimPaint = Paint().apply {
        color = Color.rgb(100, 100, 100)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    private val headlightPaint = Paint().apply {
        color = Color.rgb(255, 255, 200)  // Žltkastý
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    /**
     * Call before spawning, because the spawn Y positions use height. Example: laneWidth 100 gives
     * width 90 and height 144.
     */
    fun setRoadDimensions(laneX: Float, screenHeight: Float, laneWidth: Float) {
        this.laneX = laneX
        this.screenHeight = screenHeight
        this.laneWidth = laneWidth
        // Proporčná šírka auta 90% šírky pruhu
        this.width = laneWidth * 0.9f
        this.height = this.width * 1.6f
    }
    
    // NPC v pravom pruhu ide hore
    fun spawnRightLane() {
        goingUp = true  // Na pravo ide hore
        // x is the horizontal centre, since draw and getBounds extend width/2 to each side of it.
        x = laneX
        // Začína dole za obrazovkou
        y = screenHeight + height
        // Farba auta - náhodná
        carBodyPaint.color = getRandomCarColor()
    }
    
    // NPC v ľavom pruhu ide dole
    fun spawnLeftLane() {
        goingUp = false  // Naľavo ide dole
        x = laneX
        // Začína hore za obrazovkou
        y = -height
        // Farba auta - náhodná
        carBodyPaint.color = getRandomCarColor()
    }
    
    /**
     * Moves by a fixed 4 pixels per call, so the speed depends on how often the game loop calls
     * it.
     */
    fun update() {
        // Smer je pridelený pri spawne, nemení sa
        if (goingUp) {
            y -= speed
        } else {
            y += speed
        }
    }
    
    /**
     * Uses a full height rather than half, so the car is removed only after it is height/2 past
     * the edge. An upward car spawned below the screen is not reported off screen at spawn time.
     */
    fun isOffScreen(): Boolean {
        return if (goingUp) {
            // Ak ide hore, zmizne keď prejde vrch obrazovky
            y + height < 0
        } else {
            // Ak ide dole, zmizne keď prejde dole obrazovky
            y - height > screenHeight
        }
    }
    
    fun draw(canvas: Canvas) {
        val left = x - width / 2
        val right = x + width / 2
        val top = y - height / 2
        val bottom = y + height / 2
        
        // The body is split 25% front, 50% cabin and 25% rear. Example: height 144 gives 36, 72
        // and 36.
        val topSection = height * 0.25f
        val middleSection = height * 0.5f
        
        // Rozdeliť auto na 3 sekcie podľa smeru
        val frontTop: Float
        val frontBottom: Float
        val cabinTop: Float
        val cabinBottom: Float
        val rearTop: Float
        val rearBottom: Float
        
        // The front section always faces the direction of travel, so the same fractions are
        // assigned in reverse order for cars going down.
        if (goingUp) {
            // Ak ide hore: predná sekcia je hore, zadná je dole
            frontTop = top
            frontBottom = frontTop + topSection
            cabinTop = frontBottom
            cabinBottom = cabinTop + middleSection
            rearTop = cabinBottom
            rearBottom = bottom
        } else {
            // Ak ide dole: zadná sekcia je hore, predná je dole
            rearTop = top
            rearBottom = rearTop + topSection
            cabinTop = rearBottom
            cabinBottom = cabinTop + middleSection
            frontTop = cabinBottom
            frontBottom = bottom
        }
        
        // AUTO TEL - lichobežníkový tvar
        val frontWidth = width * 0.9f
        val cabinWidth = width
        val rearWidth = width * 0.85f
        
        // Vytvoriť auto body (lichobežník)
        val path = Path()
        
        if (goingUp) {
            // Predná sekcia je hore - opačný lichobežník (širšie hore)
            path.moveTo(left + (width - frontWidth) / 2, frontTop)
            path.lineTo(right - (width - frontWidth) / 2, frontTop)
            path.lineTo(right, frontBottom)
            path.lineTo(right, cabinBottom)
            path.lineTo(right - (width - rearWidth) / 2, rearBottom)
            path.lineTo(left + (width - rearWidth) / 2, rearBottom)
            path.lineTo(left, cabinBottom)
            path.lineTo(left, frontBottom)
        } else {
            // Predná sekcia je dole - normálny lichobežník
            path.moveTo(left + (width - rearWidth) / 2, rearTop)
            path.lineTo(right - (width - rearWidth) / 2, rearTop)
            path.lineTo(right, rearBottom)
            path.lineTo(right, cabinBottom)
            path.lineTo(right - (width - frontWidth) / 2, frontBottom)
            path.lineTo(left + (width - frontWidth) / 2, frontBottom)
            path.lineTo(left, cabinBottom)
            path.lineTo(left, rearBottom)
        }
        path.close()
        canvas.drawPath(path, carBodyPaint)
        
        // VETRNÉ SKLO
        val windshieldTop = cabinTop + middleSection * 0.1f
        val windshieldBottom = cabinTop + middleSection * 0.45f
        val windshieldWidth = cabinWidth * 0.85f
        val windshieldLeft = x - windshieldWidth / 2
        val windshieldRight = x + windshieldWidth / 2
        canvas.drawRect(windshieldLeft, windshieldTop, windshieldRight, windshieldBottom, windowPaint)
        
        // Zadné okno
        val rearWindowTop = cabinTop + middleSection * 0.55f
        val rearWindowBottom = cabinTop + middleSection * 0.9f
        val rearWindowWidth = cabinWidth * 0.75f
        val rearWindowLeft = x - rearWindowWidth / 2
        val rearWindowRight = x + rearWindowWidth / 2
        canvas.drawRect(rearWindowLeft, rearWindowTop, rearWindowRight, rearWindowBottom, windowPaint)
        
        // KOLESÁ
        val wheelRadius = width * 0.12f
        val wheelOffsetX = width * 0.25f
        
        val wheelY1: Float
        val wheelY2: Float
        
        if (goingUp) {
            // Predné kolesá sú hore
            wheelY1 = frontBottom - wheelRadius * 0.5f
            wheelY2 = rearTop + wheelRadius * 0.5f
        } else {
            // Predné kolesá sú dole
            wheelY1 = rearBottom - wheelRadius * 0.5f
            wheelY2 = frontTop + wheelRadius * 0.5f
        }
        
        val wheelLeft = left + wheelOffsetX
        val wheelRight = right - wheelOffsetX
        
        // Nakresliť kolesá
        canvas.drawCircle(wheelLeft, wheelY1, wheelRadius, wheelPaint)
        canvas.drawCircle(wheelRight, wheelY1, wheelRadius, wheelPaint)
        canvas.drawCircle(wheelLeft, wheelY2, wheelRadius, wheelPaint)
        canvas.drawCircle(wheelRight, wheelY2, wheelRadius, wheelPaint)
        
        // Vnitorný disk kolies
        val rimRadius = wheelRadius * 0.6f
        canvas.drawCircle(wheelLeft, wheelY1, rimRadius, wheelRimPaint)
        canvas.drawCircle(wheelRight, wheelY1, rimRadius, wheelRimPaint)
        canvas.drawCircle(wheelLeft, wheelY2, rimRadius, wheelRimPaint)
        canvas.drawCircle(wheelRight, wheelY2, rimRadius, wheelRimPaint)
        
        // SVETLOMETY
        val headlightRadius = width * 0.15f
        // Predné svetlomety sú v strede prednej sekcie, hore aj dole
        val headlightY = frontTop + topSection * 0.5f
        
        canvas.drawCircle(left + width * 0.2f, headlightY, headlightRadius, headlightPaint)
        canvas.drawCircle(right - width * 0.2f, headlightY, headlightRadius, headlightPaint)
    }
    
    /**
     * The list is rebuilt on each call. The result sets the body colour, which persists until the
     * next spawn.
     */
    private fun getRandomCarColor(): Int {
        // Rôzne pastelové/jasné farby
        val colors = listOf(
            Color.RED,
            Color.rgb(255, 140, 0),  // Dark orange
            Color.rgb(50, 205, 50),   // Lime green
            Color.rgb(255, 20, 147),  // Deep pink
            Color.rgb(0, 191, 255),   // Deep sky blue
            Color.rgb(255, 215, 0),   // Gold
            Color.rgb(138, 43, 226),  // Blue violet
            Color.rgb(192, 192, 192), // Silver
            Color.rgb(139, 69, 19)    // Saddle brown
        )
        
        return colors.random()
    }
    
    /**
     * Axis-aligned box over the full width and height. It ignores the narrower front and rear of
     * the drawn outline.
     */
    fun getBounds(): RectF {
        return RectF(
            x - width / 2,
            y - height / 2,
            x + width / 2,
            y + height / 2
        )
    }
}
