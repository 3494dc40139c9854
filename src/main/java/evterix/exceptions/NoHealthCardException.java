/*
 * Checked error with code 1003 and a fixed message for a health card that wasn't found;
 * constructors forward both to BridgeException.
 */
package evterix.exceptions;

public class NoHealthCardException extends BridgeException {

    private static final int code = 1003;
    private static final String message ="Couldn't find Healthcard!";

    public NoHealthCardException(final String text, final Exception cause){
        super(text, cause, code, message);
    }

    public NoHealthCardException(final String text){
        super(text, code, message);
    }

    public NoHealthCardException(){
        super(code, message);
    }

}
