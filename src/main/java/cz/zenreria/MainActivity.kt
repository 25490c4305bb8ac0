/*
 * Shows a GameView as the whole screen and passes the activity's pause and resume on to it, so the
 * game thread's running flag follows the activity lifecycle.
 */
package cz.zenreria

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private lateinit var gameView: GameView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Create and set the game view
        gameView = GameView(this)
        setContentView(gameView)
    }
    
    override fun onPause() {
        super.onPause()
        // The check skips the call if onCreate never assigned the view.
        if (::gameView.isInitialized) {
            gameView.pause()
        }
    }
    
    override fun onResume() {
        super.onResume()
        if (::gameView.isInitialized) {
            gameView.resume()
        }
    }
}
