/*
 * Checked error with code 1002 and a fixed message for a smart card that wasn't found;
 * constructors forward both to BridgeException.
 */
package evterix.exceptions;

public class NoSmartCardException extends BridgeException {

    private static final int code = 1002;
    private static final String message ="Couldn't find Smartcard!";

    public NoSmartCardException(final String text, final Exception cause){
        super(text, cause, code, message);
    }

    public NoSmartCardException(final String text){
        super(text, code, message);
    }

    public NoSmartCardException(){
        super(code, message);
    }

}
