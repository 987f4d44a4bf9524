/*
 * Adapts a GoogleMap.EventCallback to EventCallbackStub, so each onEvent call on the stub goes
 * straight to the stored callback.
 */
package camera;

import mapdelegate.EventCallbackStub;

final class ActionAdapter extends EventCallbackStub {
    final GoogleMap.EventCallback action;

    ActionAdapter(GoogleMap map, GoogleMap.EventCallback action) {
        this.action = action;
    }

    /**
     * Forwards the event to the registered callback.
     */
    @Override
    public final void onEvent() {
        this.action.onEvent();
    }
}
