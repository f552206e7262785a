package app.ble;

public class MemoryRange {

    public static Logger defaultInstance = new Logger();

    public enum OptimLevel { Basic, Optim1}

    public MemoryRange() {
        OptimLevel level = OptimLevel.Optim1;
    }

    @Override
    public String toString() {
        // blocks defaults to null, and toString then throws NullPointerException. Set blocks
        // first.
        return String.format("startOffset=%d, endOffset=%d, blocks=%s", startOffset, endOffset, blocks.toString());
    }

    public interface BlockList {

    }

    public BlockList blocks = null;
    public int startOffset = 0;
    public int endOffset = 0;

}
