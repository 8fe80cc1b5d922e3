package struct;

/**
 * Stand-in for JavaStruct's StructException: packing failed.
 */
public class StructException extends Exception {
    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
