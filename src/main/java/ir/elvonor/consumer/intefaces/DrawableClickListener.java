/*
 * One callback method and a four-value position enum; an implementer switches on the position to
 * handle each side.
 */
package ir.elvonor.consumer.intefaces;

/**
 * Called by CustomEditText when one of its compound drawables is tapped; target tells which one.
 */
public interface DrawableClickListener {

    enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

    void onClick(DrawablePosition target);
}
