/*
 * Chooses the soft-key commands for a screen, using a set of shared static Command objects built
 * once from string table entries. When selected is true, both getters return the fixed leftCommand
 * and startCommand pair. Otherwise they defer to the delegate page if there is one, else to the
 * commands stored at creation. The three factories fix the combination: ofDelegate hands
 * everything to a page, ofDefault starts selected with menuCommand stored on the left, and
 * ofTarget binds a list with menuCommand and camCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class SoftKeys {
    public static final Command leftCommand = new Command(ListItem.getString(11), Command.CANCEL, 10);
    public static final Command startCommand = new Command(ListItem.getString(131), Command.OK, 10);
    public static final Command camCommand = new Command(ListItem.getString(69), Command.OK, 10);
    public static final Command cameraCommand = new Command(ListItem.getString(4), Command.BACK, 15);
    public static final Command closeCommand = new Command(ListItem.getString(89), Command.OK, 5);
    public static final Command closeCommand2 = new Command(ListItem.getString(1), Command.OK, 5);
    public static final Command infoCommand = new Command(ListItem.getString(21), Command.EXIT, 5);
    public static final Command backCommand = new Command(ListItem.getString(43), Command.OK, 5);
    public static final Command menuCommand = new Command(ListItem.getString(175), Command.CANCEL, 1);
    public static final Command nextCommand = new Command(ListItem.getString(165), Command.OK, 1);
    /**
     * Uses the same string entry, type and priority as nextCommand but is a separate object, so
     * identity comparisons tell the two apart.
     */
    public static final Command optionsCommand = new Command(ListItem.getString(165), Command.OK, 1);

    private final Command rightCommand;
    private final Command defaultLeftCommand;

    public final boolean enabled;
    public final Page delegate;
    private boolean pressed;
    public ScrollableList target;
    public boolean selected;

    /**
     * Sets both flags together, so after setActive(false) the getters fall back to the delegate or
     * stored commands, and isPressed turns false.
     */
    public final void setActive(boolean active) {
        this.pressed = active;
        this.selected = active;
    }

    private SoftKeys(boolean enabled, ScrollableList target, boolean selected, boolean pressed, Page delegate, final Command defaultLeftCommand, Command rightCommand) {
        this.enabled = enabled;
        this.target = target;
        this.selected = selected;
        this.pressed = pressed;
        this.defaultLeftCommand = defaultLeftCommand;
        this.rightCommand = rightCommand;
        this.delegate = delegate;
    }

    public final Command getRightCommand() {
        return !this.selected ? ((this.delegate != null) ? this.delegate.getRightCommand() : this.rightCommand) : startCommand;
    }

    public final Command getLeftCommand() {
        return !this.selected ? ((this.delegate != null) ? this.delegate.getLeftCommand() : this.defaultLeftCommand) : leftCommand;
    }

    /**
     * Can only be true when a list is bound, which ofTarget does; instances from ofDelegate and
     * ofDefault stay false unless target is assigned afterwards.
     */
    public final boolean isPressed() {
        return this.target != null && this.pressed;
    }

    private SoftKeys(final boolean enabled, final ScrollableList target, final boolean selected, final Command defaultLeftCommand, final Command rightCommand) {
        this(enabled, target, selected, false, null, defaultLeftCommand, rightCommand);
    }

    public static SoftKeys ofDelegate(final Page page) {
        return new SoftKeys(false, null, false, false, page, null, null);
    }

    public static SoftKeys ofDefault() {
        return new SoftKeys(true, null, true, menuCommand, null);
    }

    public static SoftKeys ofTarget(final ScrollableList list) {
        return new SoftKeys(true, list, false, menuCommand, camCommand);
    }
}
