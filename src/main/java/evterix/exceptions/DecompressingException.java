/*
 * Checked error with code 1007 and a fixed message for data that couldn't be decompressed;
 * constructors forward both to BridgeException.
 */
package evterix.exceptions;

public class DecompressingException extends BridgeException {

    private static final int code = 1007;
    private static final String message ="Couldn't decompress data!";

    /**
     * This constructor also stores details, through BridgeException's five-argument constructor.
     */
    public DecompressingException(final String text,final String details, final Exception cause){
        super(text, details, cause,code, message);
    }

    public DecompressingException(final String text, final Exception cause){
        super(text, cause, code, message);
    }

    public DecompressingException(final String text){
        super(text, code, message);
    }

    public DecompressingException(){
        super(code, message);
    }

}
