package app.model;

public interface GameListener {

    /** An event from the player with id from (the host's id is 1), on the main thread. */
    void onMessage(ModelEvent event, int from);

    void onStateChange(int state);
}
