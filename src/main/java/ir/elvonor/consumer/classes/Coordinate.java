package ir.elvonor.consumer.classes;

/**
 * Element of Address's coordinate list (a place-search result). Nothing reads a member of it, so it
 * declares none.
 */
public class Coordinate {
}
