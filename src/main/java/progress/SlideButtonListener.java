package progress;

/** What a CustomDragSwitch runs when it is slid to either end (EventSlideButtonListener). */
public interface SlideButtonListener {
}
