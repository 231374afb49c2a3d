/*
 * Default behaviour for a handler that gets a ClientHello it does not expect: it always throws
 * UnexpectedMessageException, with the message in the text.
 */
package tls;

import kotlin.jvm.internal.Intrinsics;

public interface ClientHelloHandler extends HandshakeMessageHandler {

    public abstract class DefaultClientHelloHandler {
        public static void unexpectedClientHello(ClientHelloHandler clientHelloHandler, ClientHello clientHello) throws UnexpectedMessageException {
            Intrinsics.checkNotNullParameter(clientHello, "clientHello");
            throw new UnexpectedMessageException("no client hello expected " + clientHello);
        }
    }
}
