package com.autonavi.tbt;

/**
 * Thrown by TaskPool when a task cannot be handed to its threads.
 */
public class TaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskException(String message) {
        super(message);
    }
}
