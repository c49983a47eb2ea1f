package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Base class of the commands that are dispatched to a {@link CommandSink}.
 *
 * <p>Each concrete subclass stores its payload and, when executed, calls the
 * matching method on the sink.</p>
 */
public abstract class EngineCommand {

    /**
     * Dispatches this command to the given {@link CommandSink}.
     *
     * @param s the command sink that receives the call
     */
    public abstract void execute(CommandSink s);
}
