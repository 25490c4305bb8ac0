package cz.zenreria

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class Road {
    private var width = 0
    private var height = 0
    
    // Paint for road and lanes
    private val roadPaint = Paint().apply {
        color = Color.DKGRAY
        style = Paint.Style.FILL
    }
    
    private val linePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        strokeWidth = 8f
    }
    
    // Road dimensions
    private val roadWidthRatio = 0.6f // Road width is 60% of screen width
    /**
     * Distance in pixels between the tops of consecutive center dashes; each dash is 40 px long,
     * leaving 60 px gaps.
     */
    private val lineSpacing = 100f // Spacing between dividing lines
    
    fun setDimensions(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
    
    fun getRoadLeft(): Float {
        // For a 1000 px wide screen the road is 600 px wide, spanning x = 200 to 800.
        val roadWidth = width * roadWidthRatio
        return (width - roadWidth) / 2f
    }
    
    fun getRoadRight(): Float {
        val roadWidth = width * roadWidthRatio
        return getRoadLeft() + roadWidth
    }
    
    fun getRoadWidth(): Float {
        return width * roadWidthRatio
    }
    
    fun draw(canvas: Canvas) {
        val roadWidth = width * roadWidthRatio
        val left = getRoadLeft()
        val right = left + roadWidth
        val centerX = width / 2f
        
        // Draw road
        canvas.drawRect(left, 0f, right, height.toFloat(), roadPaint)
        
        // Draw center dashed line
        val dashHeight = 40f
        
        var y = lineSpacing
        // The first dash starts at one spacing down, not at the top edge.
        while (y < height) {
            canvas.drawLine(centerX, y, centerX, y + dashHeight, linePaint)
            y += lineSpacing
        }
    }
    
    // Method to get the center X coordinate of the right lane (for cars going up)
    fun getRightLaneCenterX(): Float {
        val roadWidth = width * roadWidthRatio
        val left = getRoadLeft()
        // For a 1000 px screen: left lane center 350, right lane center 650, lane width 300, so
        // the lanes meet at the dashed center line at 500.
        return left + (roadWidth * 0.75f) // 75% of the way from left edge
    }
    
    // Method to get the center X coordinate of the left lane (for cars going down)
    fun getLeftLaneCenterX(): Float {
        val roadWidth = width * roadWidthRatio
        val left = getRoadLeft()
        return left + (roadWidth * 0.25f) // 25% of the way from left edge
    }
    
    // Calculate the width of each lane
    fun getLaneWidth(): Float {
        return (width * roadWidthRatio) / 2f
    }
}
