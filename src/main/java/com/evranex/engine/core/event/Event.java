package com.evranex.engine.core.event;

/**
 * Something that happened to a nation, kept until its next report.
 */
public abstract class Event {

    /**
     * The line the report shows, worded when the report is made.
     */
    @Override
    public abstract String toString();
}
