package com.evranex.model.city;

/**
 * Base of mounted and vehicle units, the counterpart of FootUnit. Adds no members.
 */
public abstract class Legion extends MovableUnit {
}
