package app.queue;

import java.util.ArrayDeque;

/**
 * Runs queued commands one at a time. A command whose execute() starts an operation (a GATT read
 * or write) holds the queue until onCommandComplete(); a Callback runs in its turn and completes
 * at once.
 */
public abstract class CommandQueue
{
    public enum CommandStatus { SUCCEEDED, FAILED, QUEUE_ACCEPTED, QUEUE_REJECTED }

    public enum Event { COMPLETED, FAILED }

    public abstract static class Command
    {
        /** @return true when the command was started (or done) */
        public abstract boolean execute();

        public void reportStatus(CommandStatus status) {}

        public void onEvent(Event event) {}
    }

    /** A step run in order with the queued commands, not waiting for a device's answer. */
    public abstract static class Callback extends Command {}

    private final ArrayDeque<Command> pending = new ArrayDeque<>();
    private Command current;

    public synchronized void enqueue(Command command)
    {
        pending.add(command);
        command.reportStatus(CommandStatus.QUEUE_ACCEPTED);
        if (current == null)
            runNext();
    }

    public synchronized void onCommandComplete()
    {
        if (current != null)
            current.onEvent(Event.COMPLETED);
        current = null;
        runNext();
    }

    public synchronized void clear()
    {
        pending.clear();
        current = null;
    }

    public synchronized int size()
    {
        return pending.size() + (current == null ? 0 : 1);
    }

    private void runNext()
    {
        while (current == null && !pending.isEmpty())
        {
            Command command = pending.poll();
            boolean started = command.execute();
            command.reportStatus(started ? CommandStatus.SUCCEEDED : CommandStatus.FAILED);
            if (started && !(command instanceof Callback))
                current = command;
            else
                command.onEvent(started ? Event.COMPLETED : Event.FAILED);
        }
    }
}
