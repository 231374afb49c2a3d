/*
 * An Alert carrying the DECODE_ERROR description with a caller-supplied message.
 */
package tls;

public final class DecodeErrorAlert extends Alert {
    public DecodeErrorAlert(String message) {
        super(message, AlertDescription.DECODE_ERROR);
    }
}
