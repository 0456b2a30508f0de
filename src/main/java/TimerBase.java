/**
 * Base of PausableTimer.
 */
class TimerBase {
}
