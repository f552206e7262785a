package adapters;

/**
 * Callback that receives the new checked state of a control.
 */
public interface CheckedChangeListener {
    void onCheckedChanged(boolean check);
}
