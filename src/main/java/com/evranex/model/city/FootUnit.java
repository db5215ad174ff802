/*
 * An abstract MovableUnit subtype with no members of its own, which several unit classes extend.
 */
package com.evranex.model.city;

public abstract class FootUnit extends MovableUnit {
}
