package evterix.apdu.exceptions;

/**
 * Base for the unchecked errors of a card command; each subclass fixes a numeric code, and the
 * message is the text given at construction.
 */
public abstract class APDUException extends RuntimeException {

    protected int code;

    /**
     * Each subclass passes its own fixed code, for example 2001 for StatusWordError.
     */
    public APDUException(final String text, final int code) {
        super(text);
        this.code = code;
    }

    public int getCode(){ return this.code; }
}
