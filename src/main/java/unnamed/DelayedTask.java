/*
 * A TimerTask that calls Engine.flush with the Engine it was built with each time the timer fires;
 * the public constructor ignores its WebImage argument.
 */
package unnamed;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    private final Engine manager;

    public DelayedTask(Engine manager, WebImage unused) {
        this(manager);
    }

    private DelayedTask(Engine manager) {
        this.manager = manager;
    }

    public final void run() {
        Engine.flush(this.manager);
    }
}
