/*
 * An event type together with its JSON data, kept as given.
 */
package tv.belsario.screen.api.messages;

import org.json.JSONObject;

/**
 * An app-defined event that a phone sends to the TV app.
 */
public class CustomEvent {

    private final String eventType;
    /**
     * Held by reference, so changes made to the JSONObject after construction show through
     * getEventData.
     */
    private final JSONObject eventData;

    public CustomEvent(String eventType, JSONObject eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public String getEventType() {
        return eventType;
    }

    public JSONObject getEventData() {
        return eventData;
    }

    @Override
    public String toString() {
        return "CustomEvent(" + eventType + ", " + eventData + ")";
    }
}
