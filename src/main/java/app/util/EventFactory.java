/*
 * Creates a blank ModelEvent with only its kind set; the caller fills in that kind's fields.
 */
package app.util;

import app.model.ModelEvent;

public class EventFactory {

    public static ModelEvent obtainEvent(int kind) {
        ModelEvent event = new ModelEvent();
        event.type = kind;
        return event;
    }
}
