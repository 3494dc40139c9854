/*
 * Base checked exception that pairs a numeric code and a fixed user-facing message with the usual
 * text and cause. Subclasses pass their own constant code and message up through one of these
 * constructors. getMessage returns that fixed message, not the text given to super.
 */
package evterix.exceptions;

public abstract class BridgeException extends Exception {

    protected int code;
    protected String message;

    /**
     * Stays empty unless the five-argument constructor sets it.
     */
    private String details = "";

    public BridgeException(final String text, final String details, final Exception cause, final int code, final String message) {
        super(text, cause);
        this.code = code;
        this.message = message;
        this.details = details;
    }
    public BridgeException(final String text, final Exception cause, final int code, final String message) {
        super(text, cause);
        this.code = code;
        this.message = message;
    }

    public BridgeException(final String text, final int code, final String message) {
        super(text);
        this.code = code;
        this.message = message;
    }

    public BridgeException(final int code, final String message){
        this.code = code;
        this.message = message;
    }
    public int getCode(){ return this.code; }
    public String getMessage(){ return this.message; }
    public String getDetails() { return this.details; }
}
