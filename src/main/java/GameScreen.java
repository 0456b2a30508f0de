/**
 * Type of GameCanvas.screen.
 */
interface GameScreen {
}
