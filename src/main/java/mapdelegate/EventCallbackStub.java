package mapdelegate;

/**
 * Receives a map event (camera idle) from the renderer.
 */
public abstract class EventCallbackStub {

    public abstract void onEvent();
}
