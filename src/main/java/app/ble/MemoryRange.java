/*
 * Holds a start and end offset, both 0 by default, and an optional BlockList, with toString
 * formatting all three on one line.
 */
package app.ble;

public class MemoryRange {

    public static Logger defaultInstance = new Logger();

    public enum OptimLevel { Basic, Optim1}

    public MemoryRange() {
        OptimLevel level = OptimLevel.Optim1;
    }

    @Override
    public String toString() {
        // blocks defaults to null, and toString then reports it as "null".
        return String.format("startOffset=%d, endOffset=%d, blocks=%s", startOffset, endOffset, String.valueOf(blocks));
    }

    public interface BlockList {

    }

    public BlockList blocks = null;
    public int startOffset = 0;
    public int endOffset = 0;

}
