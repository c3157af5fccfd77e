package app.coroutine;

/**
 * Marks context elements; MARKER is set once by initMarker to 0.
 */
public interface CoroutineElementMarker extends ContextElement {
    int MARKER = initMarker();

    static int initMarker() {
        return 0;
    }
}
