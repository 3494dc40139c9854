/*
 * Checked error with code 1006 and a fixed message for an unreadable data segment; each
 * constructor forwards both to BridgeException.
 */
package evterix.exceptions;

public class DataReadException extends BridgeException{

    private static final int code = 1006;
    private static final String message ="Couldn't read data segment!";

    public DataReadException(final String text, final Exception cause){
        super(text, cause, code, message);
    }

    public DataReadException(final String text){
        super(text, code, message);
    }

    public DataReadException(){
        super(code, message);
    }

}
