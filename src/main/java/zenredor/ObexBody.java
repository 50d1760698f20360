package zenredor;

/**
 * The body of an OBEX packet, as ObexTransport.getBody() returns it.
 */
public class ObexBody {
}
