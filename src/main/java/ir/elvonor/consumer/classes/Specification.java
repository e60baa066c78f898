/*
 * Holds one profile-menu row's title. The constructor stores it once and getTitle returns it;
 * there is no setter, so a row never changes after it is built.
 */
package ir.elvonor.consumer.classes;

/**
 * One row of the profile menu. Only the title is shown; the type, value and extra text passed to
 * the constructor are not read back by anything, so they are not kept.
 */
public class Specification {
    private String title;

    public Specification(int typeId, String title, String value, String extra) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
